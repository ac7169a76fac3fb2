/*
 * Lets the user pick font size, font style, print font and default receipt method, each as an
 * exclusive choice preset from the midlet's current values. Save writes the four selected indexes
 * back to the midlet and asks it to store them. Save and Back both end by calling goBack on the
 * target given at construction.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsForm2 extends Form implements CommandListener {
    private Command saveCommand = null;
    private Command backCommand = null;
    private ChoiceGroup firstGroup = null;
    private ChoiceGroup secondGroup = null;
    private ChoiceGroup thirdGroup = null;
    private ChoiceGroup fourthGroup = null;
    private S88 midlet = null;
    private BackListener backTarget = null;

    public SettingsForm2(S88 midlet, BackListener backTarget, String title) {
        super(title);

        this.midlet = midlet;
        this.backTarget = backTarget;

        try {
            // creates new choiceGroup. Those groups wont have any new
            // alternatives thats why we will use it as a simple choice.
            this.firstGroup = new ChoiceGroup(Strings.fontSizeLabel[midlet.languageIndex], ChoiceGroup.EXCLUSIVE);
            this.firstGroup.append(Strings.fontSizeMedium[midlet.languageIndex], null);
            this.firstGroup.append(Strings.fontSizeLarge[midlet.languageIndex], null);

            this.secondGroup = new ChoiceGroup(Strings.fontStyleLabel[midlet.languageIndex], ChoiceGroup.EXCLUSIVE);
            this.secondGroup.append(Strings.fontStylePlain[midlet.languageIndex], null);
            this.secondGroup.append(Strings.fontStyleBold[midlet.languageIndex], null);

            this.thirdGroup = new ChoiceGroup(Strings.printFontLabel[midlet.languageIndex], ChoiceGroup.EXCLUSIVE);
            this.thirdGroup.append(Strings.printFontNormal[midlet.languageIndex], null);
            this.thirdGroup.append(Strings.printFontWide[midlet.languageIndex], null);
            // Three entries whose indexes 0, 1 and 2 match the print modes BluetoothPrintForm
            // branches on after reading getPrintFont.
            this.thirdGroup.append(Strings.printFontBold[midlet.languageIndex], null);
            
            this.fourthGroup = new ChoiceGroup(Strings.receiptDefaultLabel[midlet.languageIndex], ChoiceGroup.EXCLUSIVE);
            this.fourthGroup.append(Strings.receiptDefaultSms[midlet.languageIndex], null);
            this.fourthGroup.append(Strings.receiptDefaultPrint[midlet.languageIndex], null);

            // Stored values are used directly as indexes, so each must fit its group: 0 or 1 for
            // size, style and receipt, 0 to 2 for print font. A value out of range makes
            // setSelectedIndex throw, and the catch then leaves the later groups and the commands
            // off the form.
            this.firstGroup.setSelectedIndex(midlet.getFontSize(), true);
            this.secondGroup.setSelectedIndex(midlet.getFontStyle(), true);
            this.thirdGroup.setSelectedIndex(midlet.getPrintFont(), true);
            this.fourthGroup.setSelectedIndex(midlet.getReceiptDefault(), true);

            // Adds commands
            this.saveCommand = new Command(Strings.saveLabel[midlet.languageIndex], Command.ITEM, 1);
            this.backCommand = new Command(Strings.backLabel[midlet.languageIndex], Command.EXIT, 1);

            // Adds all components to Form.
            // The order which the components are added
            // defines their position on the screen from top to bottom
            this.append(this.firstGroup);
            this.append(this.secondGroup);
            
            this.append(this.thirdGroup);
            this.append(this.fourthGroup);
            this.addCommand(this.saveCommand);
            this.addCommand(this.backCommand);
            this.setCommandListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the save command stores settings; any other command, here Back, leaves the midlet
     * unchanged, and both paths then go back.
     */
    public final void commandAction(Command cmd, Displayable currentScreen) {
        if (cmd == this.saveCommand) {
            // The selected index is passed as is, so setting value and list position are the same
            // number; for example Large at index 1 is stored as font size 1.
            this.midlet.setFontSize(this.firstGroup.getSelectedIndex());
            this.midlet.setFontStyle(this.secondGroup.getSelectedIndex());
            this.midlet.setPrintFont(this.thirdGroup.getSelectedIndex());
            this.midlet.setReceiptDefault(this.fourthGroup.getSelectedIndex());
            // Runs after all four setters, so it sees every new value.
            this.midlet.saveSettings();
        }

        this.thirdGroup = null;
        this.saveCommand = null;
        this.backCommand = null;

        this.backTarget.goBack();
    }
}
