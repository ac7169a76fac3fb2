/*
 * Runs on its own thread after an SMS has been sent and posts "so=<phone>&oi=<order id>" to the
 * SMS record path. It adds "&pid=<account code>" when the sender has an account. The response is
 * only printed.
 */
package unnamed;

/**
 * Reports a sent text to the server as the phone number plus order id; phone type and text are
 * accepted but not sent.
 */
final class SmsRecordInserter implements Runnable
{
    private SmsSender sender = null;
    private String phoneNumber = "";
    private String orderId = "";
    
    public SmsRecordInserter(SmsSender sender, String phone, String type, String text, String orderid)
    {
        this.sender = sender;
        phoneNumber = phone;
        orderId = orderid;
        System.out.println("InsertSMSRecords, orderId=" + orderId);
    }


    public void run()
    {
        try
        {
            String query = "so=" + phoneNumber + "&oi=" + orderId;
            
            // Without an account on the sender, the pid parameter is left out of the query.
            if (sender.context != null)
                query += "&pid=" + sender.context.getCode();                

            // The host comes from the sender's midlet, which is private to SmsSender and reached
            // through its static accessor.
            String url = "https://" + SmsSender.getMidlet(sender).getServerHost() + Config.smsRecordPath;

            String response = HttpUtil.sendRequest(url, sender.context, query);
            System.out.println("Send SMS Result: " + response);
            
        }
        catch (ClassCastException e)
        {
            // Failures are only logged; nothing is shown to the user or retried.
            e.printStackTrace();
        }
        catch (Exception e) {
            System.err.println(e.toString());
        }
    }
}
