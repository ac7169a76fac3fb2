// Stand-in for the phone's SMS: MicroEmulator's Connector opens "sms://<number>" through this class
// (ConnectorImpl loads org.microemu.cldc.<protocol>.Connection). Nothing is sent anywhere: each
// message is recorded as {number, text} in sent() and appended as "number<TAB>text" (newlines as \n)
// to the file named by system property sms.log (default target/sms.log).
package org.microemu.cldc.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private static final List<String[]> SENT = new ArrayList<String[]>();

    /** Copy of every message sent so far, each {number, text}, oldest first. */
    public static synchronized List<String[]> sent() {
        return new ArrayList<String[]>(SENT);
    }

    public static synchronized void clear() {
        SENT.clear();
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    /**
     * The type is ignored and the address starts empty, unlike JSR-120, which rejects unknown
     * types and presets a client connection's address.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        Text m = (Text) msg;
        String number = m.address.startsWith("sms://") ? m.address.substring(6) : m.address;
        String line = number + "\t" + m.text.replace("\r", "\\r").replace("\n", "\\n") + "\n";
        System.out.print("SMS to " + line);
        synchronized (Connection.class) {
            SENT.add(new String[] {number, m.text});
            File log = new File(System.getProperty("sms.log", "target/sms.log"));
            if (log.getAbsoluteFile().getParentFile() != null) log.getAbsoluteFile().getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(log, true);
            try {
                out.write(line.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    public void close() {
    }

    static final class Text implements TextMessage {
        String address = "";
        String text = "";

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
