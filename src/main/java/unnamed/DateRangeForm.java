package unnamed;

import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * This class is used by the form that lets you select a frame of
 * dates for query filtering purposes.
 */
public final class DateRangeForm extends Form implements BackListener, CommandListener {
	/** The command to confirm the selection and proceed. */
	private Command okCommand = null;
	 
	/** The back command indicating you wish to go back to the previous form. */
	private Command backCommand = null;
	 
	/** The date field where you provide a starting date. */
	private DateField startDateField;
	 
	/** The date field where you provide an ending date. */
	private DateField endDateField;

	/** The choice group with the query options. */
	private ChoiceGroup optionGroup = null;

	/** The midlet that authorized this form. */
	private S88 midlet = null;

	/**
	 * The default constructor that generates a form that asks for starting
	 * date, ending date, and an option.
	 * @param mMain The midlet that authorized this form.
	 * @param title The title of this form.
	 */
	public DateRangeForm(S88 mMain, String title) {
		// The title is set before any item is added.
		super(title);
		 
		// Set the midlet.
		midlet = mMain;

		// Any exception while building the form is dropped silently, so fields may stay null and
		// the ok command then fails on use.
		try {
			// Get the application state.
			AppState.getInstance();
			
			// Create the option choice group.
			optionGroup = HttpUtil.createChoiceGroup(S88.languageIndex);

			// Both fields start at the application state's date.
			Date signInDate = AppState.getInstance().getExpiryDate();

			// Both fields hold dates only, with no time of day.
			startDateField = new DateField(Strings.startDateLabel[S88.languageIndex], DateField.DATE);
			startDateField.setDate(signInDate);

			endDateField = new DateField(Strings.endDateLabel[S88.languageIndex], DateField.DATE);
			endDateField.setDate(signInDate);

			// Create the ok and back commands.
			okCommand = new Command(Strings.okLabel[S88.languageIndex], Command.ITEM, 1);
			backCommand = new Command(Strings.backLabel[S88.languageIndex], Command.EXIT, 1);

			// Add the fields to the form.
			append(startDateField);
			append(endDateField);
			// The option group comes after the dates, so form item order is start, end, option.
			append(optionGroup);

			// Add the commands to the form.
			addCommand(okCommand);
			addCommand(backCommand);
			// Without the listener neither command would react.
			setCommandListener(this);
		}
		catch (Exception e) {}
	}

	/**
	 * This method is used by child forms in order to let the
	 * parent form know that it needs to navigate to this form.
	 */
	public final void goBack() {
		// Show this form.
		midlet.showForm(this);
	}

	/**
	 * This refers to all commands that are navigated by the user
	 * in this form.
	 * @param cmd The command that was invoked.
	 * @param disp The current displayable.
	 */
	public final void commandAction(Command cmd, Displayable disp) {
		// Check if we are going back.
		if (cmd == backCommand) {
			// Release any resources acquired by this object.
			okCommand = null;
			// Fields are cleared on back, so the form can't be reused afterwards.
			backCommand = null;
			optionGroup = null;
			startDateField = null;
			endDateField = null;

			// Show the start screen.
			midlet.showStartScreen();
		}
		else {
			// Get the starting date.
			String startDate = HttpUtil.formatDate(startDateField.getDate());

			// Debug output of the formatted start date.
			System.out.println("tmpdate:" + startDate);

			// Get the ending date.
			String endDate = HttpUtil.formatDate(endDateField.getDate());

			// Debug output of the formatted end date.
			System.out.println("tmpdate2:" + endDate);

			// Get the currently selected text.
			String currency = HttpUtil.getSelectedText(optionGroup);

			// Show the results.
			midlet.openReportScreen(this, startDate, endDate, currency);
		}
	}
}
