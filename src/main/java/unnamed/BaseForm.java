/*
 * Abstract Form holding the midlet, the current account and the AppState singleton for its
 * subclasses; goBack redisplays this same form, so any subclass can act as a back target.
 */
package unnamed;

import javax.microedition.lcdui.Form;

public abstract class BaseForm extends Form implements OrderAware {
    protected AppState settings;
    protected S88 midlet;
    protected Account account;

    public BaseForm(S88 midlet, Account account, String title) {
        super(title);
        this.settings = AppState.getInstance();
        this.midlet = midlet;
        this.account = account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    final public void goBack() {
        midlet.showForm(this);
    }
}
