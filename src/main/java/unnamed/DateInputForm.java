/*
 * Shows a form with a date field, pre-filled from the shared AppState expiry date, and a numeric
 * field of up to 10 digits. OK formats the chosen date with HttpUtil.formatDate and passes that
 * string and the trimmed number to midlet.openDateNumberScreen, with this form as the back target.
 * Cancel drops the form's item and command references and returns to the start screen.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class DateInputForm extends Form implements BackListener, CommandListener {
	private DateField dateField;
	private TextField textField;
	private Command okCommand = null;
	private Command cancelCommand = null;
	
	private S88 midlet = null;
	
	public DateInputForm(S88 midlet, String title) {
		super(title);
		this.midlet = midlet;
			// Any exception while building is swallowed, so the form keeps only the items and
			// commands added before the failure.
			try {
			AppState appState = AppState.getInstance();
			
			Date cDate = appState.getExpiryDate();	
			
			dateField = new DateField(Strings.dateLabel[midlet.languageIndex], DateField.DATE);
			
			// A null expiry date leaves the DateField uninitialized, so getDate can later return
			// null.
			dateField.setDate(cDate);
			
			textField = new TextField(Strings.numbersLabel[midlet.languageIndex], "", 10, TextField.NUMERIC);
			
			okCommand = new Command(Strings.okLabel[midlet.languageIndex], Command.ITEM, 1);
			cancelCommand = new Command(Strings.cancelLabel[midlet.languageIndex], Command.BACK, 1);
			
			append(dateField);
		
			append(textField);
			
			addCommand(okCommand);
			addCommand(cancelCommand);
			
			setCommandListener(this);						
			
		} catch (Exception ex) {
		}
	}

	/**
	 * Redisplays this same instance, so entered values survive a round trip to a screen given this
	 * form as its BackListener.
	 */
	public final void goBack() {
		midlet.showForm(this);
	}

	public final void commandAction(Command label, Displayable screen) {
		String stext = "";
		
		if (label == okCommand) {
			stext = textField.getString().trim();
			String tmpdate = "";
			tmpdate = HttpUtil.formatDate(dateField.getDate());				
			System.out.println("tmpdate:" + tmpdate);
			
			midlet.openDateNumberScreen(this, tmpdate, stext);
		} else if (label == cancelCommand) {	
			dateField = null;
			textField = null;
			okCommand = null;
			cancelCommand = null;					
			
			midlet.showStartScreen();
		}
	}	
}
