/*
 * Receives text entered on a sub-form and a request to return to the screen that opened it.
 */
package unnamed;

public interface TextListener
{
    void setText(String text);

    void goBack();
}
