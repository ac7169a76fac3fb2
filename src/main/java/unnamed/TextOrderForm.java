package unnamed;

import javax.microedition.lcdui.StringItem;

public abstract class TextOrderForm extends BaseForm {
    private StringItem orderText = null;

    public TextOrderForm(S88 midlet, Account order, String title) {
        super(midlet, order, title);

        if (!this.settings.hasSelectedAccount()) {
            orderText = new StringItem("", order == null ? "" : order.getFullLabel());
            this.append(orderText);
        } else {
            this.order = this.settings.getSelectedAccount();
        }
    }

    final public void setOrder(Account order) {
        this.order = order;
        if (orderText != null) {
            orderText.setText(order.getFullLabel());
        }
    }

    protected void clearText() {
        this.orderText = null;
    }
}
