package unnamed;

import javax.microedition.lcdui.Form;

public abstract class BaseForm extends Form implements OrderAware {
    protected AppState settings;
    protected MainMidlet midlet;
    protected Account order;

    public BaseForm(MainMidlet midlet, Account order, String title) {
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
