package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Form implements Runnable, CommandListener
{
    private StringItem statusItem = null;
    
    private String phoneNumber = "";
    private String message = "";
    Account context = null;
    private String type = "";
    private String orderId = "";
    
    private Displayable returnScreen = null;
    private Thread worker = null;
    private S88 midlet = null;
    
    public SmsSender(S88 vapp, String num, String text, Displayable vcaller, Account vc, String vType, String vOrder)
    {
        super(Strings.smsTitle[S88.languageIndex]);
        
        System.out.println("SMS Message: " + text);

        midlet = vapp;
        phoneNumber = num;
        message = text;
        returnScreen = vcaller;
        context = vc;
        type = vType;
        orderId = vOrder;
        
        System.out.println("Init SMSSender, orderId=" + orderId);
        
        try
        {
            statusItem = new StringItem(null, Strings.smsSendingText[S88.languageIndex], StringItem.PLAIN);
            append(statusItem);
            
            Command cancel = new Command(Strings.cancelLabel[S88.languageIndex], Command.ITEM, 1);
            setCommandListener(this);
            
            // Sending begins as soon as the object is built, whether or not the form has been
            // displayed yet.
            worker = new Thread(this);
            worker.start();
        }
        catch (Exception e)
        {
        }
    }


    public void commandAction(Command c, Displayable arg1)
    {
        // The status item and worker are dropped before control returns to the calling screen.
        reset();
        midlet.showDisplayable(returnScreen);
    }
    
    public void run()
    {
        boolean result = true;
        String addr = "sms://" + phoneNumber;

        // This is the maximum number of characters in one message part.
        int end = 450;
        Vector msgVector = new Vector();
        int count = 0;
        
        MessageConnection conn = null;
        TextMessage msg = null;                
        
        try
        {
            int len = message.length();

            // split the text into parts of at most 450 characters
            while ((len - count) > end)
            {
                // A 1000-character text gives parts 0–450 and 450–900, then the loop stops with
                // 100 left, and the line after it adds 900–1000. A text of exactly 450 characters
                // skips the loop and goes as one part.
                msgVector.addElement(message.substring(count, count + end));
                count += end;
                
                if (count == len)
                    break;
            }
            
            // The remainder is always added, so an empty message still sends one empty part.
            msgVector.addElement(message.substring(count));
            
            for (int i = 0; i < msgVector.size(); ++i)
            {
                // A new connection is opened and closed for each part; a failed send aborts the
                // remaining parts, and its connection is closed below.
                conn = (MessageConnection)Connector.open(addr);
                msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
                
                msg.setAddress(addr);
                msg.setPayloadText((String)msgVector.elementAt(i));
                
                conn.send(msg);
                
                if (conn != null)
                {
                    try
                    {
                        conn.close();
                        conn = null;
                    }
                    catch (IOException ioe)
                    {
                        System.out.println("Closing connection caught: ");
                        ioe.printStackTrace();
                    }
                }
            }            
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            result = false;

            try
            {
                if (conn != null)
                    conn.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
        
        if (result == true)
        {
            statusItem.setText(Strings.smsSentText[S88.languageIndex]);
            
            // An empty or null type sends the text without reporting it; the bet screen passes
            // "ORDER".
            if (type != null && !type.equals(""))
            {
                SmsRecordInserter sris = new SmsRecordInserter(this, phoneNumber, type, message, orderId);
                Thread t = new Thread(sris);
                
                try
                {
                    t.start();
                }
                catch (Exception e)
                {                	
                         
                }
            }
        }
        else
        {
            statusItem.setText(Strings.smsFailedText[S88.languageIndex]);
        }
        
        // Both paths end by returning to the calling screen, after success or failure.
        worker = null;
        reset();
        midlet.showDisplayable(returnScreen);
    }

    private void reset()
    {
        worker = null;
        statusItem = null;
    }

    /**
     * Package-level access to the private midlet, so SmsRecordInserter can read the server host.
     */
    static S88 getMidlet(SmsSender sender)
    {
        return sender.midlet;
    }
}
