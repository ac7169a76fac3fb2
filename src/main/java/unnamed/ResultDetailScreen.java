/*
 * Shows a wait text until run() posts the day, numbers and currency to the result path, then shows
 * the text that comes back. The reply follows the ';' convention: a first field of "1" shows field
 * 2, "0" maps the code in field 1 through lookupText, and anything else is shown as received. An
 * empty reply shows the connection error; an exception shows the result error text.
 */
package unnamed;

import java.util.Vector;

/**
 * Screen that asks the server for results of a given day and numbers and shows the reply text.
 */
public final class ResultDetailScreen extends SmsComposer implements BackListener, Runnable
{
    private String day = "";
    private String numbers = "";
    private String currency = "";

    public ResultDetailScreen(S88 application, BackListener caller, Account account, String title, String currency, String vday, String numbers)
    {
        super(application, caller, account, title);

        this.currency = currency;
        day = vday;
        this.numbers = numbers;
        
        try
        {
            setLines(Strings.waitText[S88.languageIndex]);
        }
        catch (Exception e)
        {
        }
    }

    public void run()
    {
        // This default holds if an exception comes before the request returns.
        String result = Strings.resultErrorText[S88.languageIndex];
        
        try {    
            // Day and numbers are encoded but the currency is sent raw.
            String data = "dd=" + TextUtil.urlEncode(day) + "&dt=" + TextUtil.urlEncode(numbers) + "&crc=" + currency;
            StringBuffer url = new StringBuffer("https://");
            url.append(S88.getServerHost());
            url.append(Config.resultPath);

            result = HttpUtil.sendRequest(url.toString(), account, data);

            if (result == null || result.equals("")) {
                result = Strings.connectionErrorText[S88.languageIndex];
            }
            else
            {
                // There is no field-count check here, so a one-field reply such as "OK" is not "0"
                // or "1" and is shown unchanged.
                Vector vSlices = new StringList(result.trim(), ';');
                String output = (String)vSlices.elementAt(0);
                if ("0".equals(output) || "1".equals(output))
                {
                    if (output.equals("1"))
                    {
                        result = (String)vSlices.elementAt(2);
                    }
                    else
                    {
                        result = TextUtil.lookupText((String)vSlices.elementAt(1), S88.languageIndex);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            result = Strings.resultErrorText[S88.languageIndex];
        }
        
        // Whichever text was chosen above replaces the wait text.
        setLines(result);
    }

    protected void release()
    {
        super.release();
    }
}
