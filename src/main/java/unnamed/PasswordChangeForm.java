/*
 * Collects the current password and a new password typed twice, validates them locally, and passes
 * the new password to the controller's password result screen. No request is made here. The checks
 * run in commandAction when save is pressed, and only input that passes all of them moves on.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PasswordChangeForm extends Form implements CommandListener {
	private S88 controller = null;
	private BackListener backTarget = null;
	private Command backCommand = null;
	private Command saveCommand = null;

	private TextField phoneField;

	private TextField currentPasswordField = null;

	/**
	 * Creates a new instance of PasswordChangeForm
	 */
	public PasswordChangeForm(S88 controller, BackListener backTarget,
			String title) {
		super(title);
		this.controller = controller;
		this.backTarget = backTarget;
		try {
			phoneField = new TextField(
					Strings.userIdLabel[S88.languageIndex], "", 40,
					TextField.UNEDITABLE);
			// The user id field is read-only and is filled from the controller's username.
			phoneField.setString(controller.getUsername());
			this.currentPasswordField = new TextField(
					Strings.currentPasswordLabel[S88.languageIndex], "",
					40, TextField.PASSWORD);
			this.newPasswordField = new TextField(
					Strings.newPasswordLabel[S88.languageIndex], "", 40,
					TextField.PASSWORD);
			this.confirmPasswordField = new TextField(
					Strings.confirmPasswordLabel[S88.languageIndex], "",
					40, TextField.PASSWORD);
			this.saveCommand = new Command(
					Strings.saveLabel[S88.languageIndex], Command.ITEM, 1);
			this.backCommand = new Command(
					Strings.backLabel[S88.languageIndex], Command.EXIT,
					1);
			this.append(phoneField);
			this.append(this.currentPasswordField);
			this.append(this.newPasswordField);
			this.append(this.confirmPasswordField);
			this.addCommand(saveCommand);
			this.addCommand(backCommand);
			this.setCommandListener(this);
			// Display.setCurrentItem also makes this form the current screen and puts focus on the
			// current-password field.
			controller.getDisplay().setCurrentItem(currentPasswordField);
		} catch (Exception e) {
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			this.backCommand = null;
			this.saveCommand = null;
			this.currentPasswordField = null;
			this.newPasswordField = null;
			this.confirmPasswordField = null;
			backTarget.goBack();

		} else if (c == saveCommand) {
			// Checks run in order and stop at the first failure, each showing one error. The
			// current password must equal the stored one, the new one must be non-empty, and it
			// must equal the confirmation. For example, with the current password correct, new
			// "abc" and confirm "abd", only the last check fails.
			boolean isCurrentPasswordComplete = true;
			if (!(this.controller.getPassword()).equals(this.currentPasswordField.getString())){
				HttpUtil.showError(controller, Strings.wrongPasswordText[S88.languageIndex]);
				isCurrentPasswordComplete = false;
			}else if(this.newPasswordField.getString().equals("")){
				HttpUtil.showError(controller, Strings.passwordMismatchText[S88.languageIndex]);
				isCurrentPasswordComplete = false;
			}
			boolean isPasswordMatch = isCurrentPasswordComplete;
			if (!isCurrentPasswordComplete) {
				isPasswordMatch = false;
			} else if (!this.newPasswordField.getString().equals(
					this.confirmPasswordField.getString())) {
				HttpUtil.showError(controller, Strings.passwordMismatchText[S88.languageIndex]);
				isPasswordMatch = false;
			} 
			if (isPasswordMatch) {
				// This form never updates the stored password; PasswordResultForm does that only
				// after the server reports success.
				controller.openPasswordResultForm(newPasswordField.getString());
			}
		}
	}

	private TextField newPasswordField;

	private TextField confirmPasswordField;
}
