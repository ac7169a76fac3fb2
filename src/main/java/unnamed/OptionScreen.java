/*
 * Adds keyed selection to SmsScreen: each list line can carry a hidden value, and the selected
 * value is checked as a number before moving on. setItems splits entries into displayed keys and a
 * values array aligned by index. selectedValue reads that array at the list's selected index.
 * submitSelection releases this screen and opens an order screen with the current account, order
 * id and chosen number.
 */
package unnamed;

public abstract class OptionScreen extends SmsScreen implements BackListener
{

    private String[] values = null;

    public OptionScreen(S88 app, BackListener listener, Account account,
            String title)
    {
        super(app, listener, account, title);
    }

    protected final String selectedKey()
    {
        return itemList.getSelectedLine();
    }

    protected final String selectedValue()
    {
        if (values != null)
        {
            return values[itemList.getSelectedIndex()];
        }
        else
        {
            HttpUtil.showError(app, Strings.noSelectionError[S88.languageIndex]);
            return null;
        }
    }

    /**
     * Accepts only non-null strings starting with "0": "0812" passes, while "812" shows an error
     * and returns false. Null returns false without a second error, covering both a missing values
     * array and a line that had no value part.
     */
    protected final boolean isValidNumber(String number)
    {
        if (number != null)
        {
          if (number.startsWith("0"))
          {
            return true;
          }
          else
          {
            HttpUtil.showError(app, Strings.invalidNumberError[S88.languageIndex]);
          }
        }

        return false;
    }

    protected final void submitSelection()
    {
        String number = selectedValue();

        if (isValidNumber(number))
        {
          // Release this screen and open the next step,
          // handing over the parent of this screen.

          BackListener next = listener;
          release();
          app.openOrderScreen(next, account, orderId, number);
        }
    }

    public final void setItems(String[] items)
    {
        String[] keys = new String[items.length];
        String[] values = new String[items.length];

        for (int i = 0; i < items.length; i++)
        {
            String item = items[i];
            String key = null;
            String value = null;
            int pos;

            // Each item is "key^value"; the value part is optional.
            if ((pos = item.indexOf("^")) > 0)
            {
                key = item.substring(0, pos);
                value = item.substring(pos + 1);
            }
            else
            {
                key = item;
                value = null;
            }

            String[] pairs = new String[] { key, value };

            keys[i] = pairs[0];
            values[i] = pairs[1];
        }

        // values[i] belongs to keys[i]; selectedValue relies on that index pairing with the list
        // shown by super.setItems.
        this.values = values;
        super.setItems(keys);
    }

}
