/*
 * Base form that shows the account's full label only when AppState has no selected account.
 * Otherwise it takes AppState's selected account, ignoring the one passed in, and adds no label.
 */
package unnamed;

import javax.microedition.lcdui.StringItem;

public abstract class TextOrderForm extends BaseForm {
    private StringItem orderText = null;

    public TextOrderForm(S88 midlet, Account account, String title) {
        super(midlet, account, title);

        if (!this.settings.hasSelectedAccount()) {
            orderText = new StringItem("", account == null ? "" : account.getFullLabel());
            this.append(orderText);
        } else {
            this.account = this.settings.getSelectedAccount();
        }
    }

    final public void setAccount(Account account) {
        this.account = account;
        // Once clearText has run, or when no label was added, setAccount only stores the account.
        if (orderText != null) {
            orderText.setText(account.getFullLabel());
        }
    }

    protected void clearText() {
        this.orderText = null;
    }
}
