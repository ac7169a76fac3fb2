/*
 * An Account subclass that carries display strings and a status code for list rows. The
 * constructor forwards only the code and name to Account. Detail, status and subtitle stay null
 * until their setters are called. The label methods join the name with the subtitle or the detail,
 * and getStatusImage picks one of three app icons from the status.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class UserListItem extends Account {

    private String detail;
    private String status;
    private String subtitle;

    public UserListItem(String code, String title, String name, String details) {
        super(code, null, name, null);
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final String getDetail() {
        return detail;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * If no subtitle was set, StringBuffer appends the text "null", giving "name - null".
     * getDetailLabel behaves the same way for detail.
     */
    public final String getListLabel() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getName());
        buffer.append(" - ");
        buffer.append(subtitle);

        return buffer.toString();
    }

    public final String getDetailLabel() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getName());
        buffer.append(" - ");
        buffer.append(detail);

        return buffer.toString();
    }

    /**
     * "-1" maps to the deleted icon and "0" to the locked icon. Any other value, including null,
     * gets the active icon.
     */
    public final Image getStatusImage(S88 app) {
        if ("-1".equals(status)) {
            return app.deletedIcon;
        } else if ("0".equals(status)) {
            return app.lockedIcon;
        }
        return app.activeIcon;
    }
}
