/*
 * Fetches the list of bets from the server on a background thread and hands the parsed records to
 * the controller to show as a list. The constructor shows a loading screen and starts the worker.
 * run posts the request, parses the reply through parseBets into the bets Vector, and then either
 * opens the customized list or shows an error text in place of the loading message. The back
 * command doubles as a flag: commandAction clears it, and run checks it before touching the
 * screen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class BetListForm extends Form implements Runnable,
		CommandListener {
	private S88 controller = null;

	private BackListener backTarget = null;

	private Command backCommand = null;

	private StringItem resultItem = null;

	private Vector bets = null;

	private Thread worker = null;

	/**
	 * Creates a new instance of BetListForm
	 */
	public BetListForm(S88 controller, BackListener backTarget,
			String title) {
		super(title);
		this.controller = controller;
		this.backTarget = backTarget;
		try {
			this.resultItem = new StringItem(null,
					Strings.loadingText[S88.languageIndex],
					StringItem.PLAIN);
			this.backCommand = new Command(
					Strings.backLabel[S88.languageIndex], Command.EXIT,
					1);
			this.append(resultItem);
			this.addCommand(backCommand);
			this.setCommandListener(this);
			// The form is made current before the worker starts, so the loading text is visible
			// while the request runs.
			controller.showDisplayable(this);
			this.worker = new Thread(this);
			this.worker.start();
		} catch (Exception e) {
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			this.backCommand = null;
			resultItem = null;
			backTarget.goBack();
		}
	}

	/**
	 * Payload records are separated by '@' and fields by ','. A record is kept only if it has
	 * exactly seven fields, which are trimmed and stored in that order. For example
	 * "c1,u1,f1,m1,b1,l1,x1@bad" yields one RecordEntry with code c1 and login u1, while "bad" is
	 * logged and dropped. bets is replaced with a new Vector even when no record survives.
	 */
	private void parseBets(String resultString) {
		Vector lines = new StringList(resultString, '@');
		this.bets = new Vector();
		for (int i = 0; i < lines.size(); i++) {
			Vector subRecord = new StringList((String) lines.elementAt(i), ',');
			if (subRecord.size() != 7) {
				System.err.println("Invalid Subrecord: "
						+ lines.elementAt(i));
			} else {
				RecordEntry bet = new RecordEntry();
				bet.setCode(subRecord.elementAt(0).toString().trim());
				bet.setLogin(subRecord.elementAt(1).toString().trim());
				bet.setBuyFormat(subRecord.elementAt(2).toString().trim());
				bet.setBetMethod(subRecord.elementAt(3).toString().trim());
				bet.setBetFormat(subRecord.elementAt(4).toString().trim());
				bet.setLn(subRecord.elementAt(5).toString().trim());
				bet.setBoxFormat(subRecord.elementAt(6).toString().trim());
				this.bets.addElement(bet);
			}
		}
	}

	public final void run() {
		boolean error = true;
		String displayText = Strings.betLoadErrorText[S88.languageIndex];
		try {
			String body = "bet=1";
			StringBuffer buffer = new StringBuffer();
			buffer.append("https://");
			buffer.append(this.controller.getServerHost());
			buffer.append(Config.betListPath);
			String result = HttpUtil.sendRequest(buffer
					.toString(), null, body);
			displayText = result;
			System.out.println("[ACTUAL] result : "+ result.trim());
			if (result != null && !result.equals("")) {
				Vector vResult = new StringList(result.trim(), ';');
				System.out.println("vResult : "+ vResult);
				String status = (String) vResult.elementAt(0);
				// The reply is ';'-separated with a status first. "1" carries the bet payload in
				// the second field, and "0" carries a message key that is translated for the
				// current language. Any other status leaves the raw reply as the error text.
				if ("0".equals(status) || "1".equals(status)) {
					if (status.equals("1")) {
						displayText = (String) vResult.elementAt(1);
						parseBets(displayText);
						error = false;
					} else {
						displayText = TextUtil
								.lookupText(
										(String) vResult.elementAt(1),
										S88.languageIndex);
					}
				}
			} else {
				displayText = Strings.betLoadErrorText[S88.languageIndex];
			}
		} catch (Exception e) {
			e.printStackTrace();
			displayText = Strings.betLoadErrorText[S88.languageIndex];
		}
		System.out.println("error : "+ error);
		// Back was pressed while the request ran: the user has left this form
		if (backCommand == null) {
			return;
		}
		if (error) {
			deleteAll();
			append(resultItem);
			resultItem.setText(displayText.trim());
		}
		// bets is set only by parseBets, so the list opens after any status "1" reply, even one
		// with no valid records.
		if(this.bets != null){
			controller.openCustomizedListFor(this.bets, backTarget);
		}
	}
}
