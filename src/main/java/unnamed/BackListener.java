/*
 * Callback that a sub-screen calls to hand the display back to the screen that opened it.
 */
package unnamed;

public interface BackListener
{
    void goBack();
}
