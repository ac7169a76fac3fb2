/*
 * Receives an accepted password and handles commands forwarded from the password form.
 */
package unnamed;

import javax.microedition.lcdui.CommandListener;

public interface SecretListener
    extends CommandListener
{
    void onSecretEntered(String secret);

    void goBack();
}
