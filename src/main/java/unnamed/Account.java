/*
 * Holds one account entry, built either from four fields or by splitting a dash-separated string,
 * and renders it as a "title - name" label or a "code: name" label.
 */
package unnamed;

// account entry with code, title, name and details
public class Account {

    private String code;
    private String title;
    private String name;
    private String details;

    // parse format: "CODE - TITLE (name) - details"
    public Account(String serialized) {
        // Part 0 is the code and part 1 holds "title (name)". Every part from index 2 on is joined
        // again with '-' below, so details may contain dashes themselves.
        StringList parts = new StringList(serialized, '-');

        this.code = parts.getItem(0).trim();
        this.name = parts.getItem(1).trim();

        // Example: part 1 trimmed to "Main (Bob)" gives splitPos 6, title "Main " (everything
        // before '(' including the space) and name "Bob", with the last character dropped as the
        // closing parenthesis. Without a '(' the substring call throws.
        int splitPos = this.name.indexOf("(") + 1;
        this.title = this.name.substring(0, splitPos - 1);
        this.name = this.name.substring(splitPos, this.name.length() - 1);

        StringBuffer sb = new StringBuffer();
        for (int i = 2; i < parts.size(); i++) {
            if (i != 2) {
                sb.append("-");
            }
            sb.append(parts.elementAt(i));
        }
        this.details = sb.toString().trim();
    }

    // direct constructor
    public Account(String code, String title, String name, String details) {
        this.code = code;
        this.title = title;
        this.name = name;
        this.details = details;
    }

    public final String getCode() {
        return code;
    }

    public final String getName() {
        return name;
    }

    public final String getDetails() {
        return details;
    }

    public final String getFullLabel() {
        // build full display: "title - name"
        StringBuffer sb = new StringBuffer(String.valueOf(title));
        sb.append(" - ").append(name);
        return sb.toString();
    }

    public String toString() {
        // format: "CODE: Name"
        StringBuffer sb = new StringBuffer(String.valueOf(code));
        sb.append(": ").append(name);
        return sb.toString();
    }
}
