package unnamed;

import javax.microedition.lcdui.Form;

public abstract class BaseForm extends Form implements OrderAware {
    protected AppState settings;
    protected S88 midlet;
    protected Account order;

    public BaseForm(S88 midlet, Account order, String title) {
        super(title);
        this.settings = AppState.getInstance();
        this.midlet = midlet;
        this.order = order;
    }

    public void setOrder(Account order) {
        this.order = order;
    }

    final public void goBack() {
        midlet.showForm(this);
    }
}
