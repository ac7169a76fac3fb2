/*
 * Prints a text over a Bluetooth serial link while showing a status screen. The constructor shows
 * a connecting message and starts a worker thread on run. That thread opens the link, sends setup
 * bytes and the chosen font sequence, streams the text in timed chunks and closes the link. On
 * success it returns to the screen given by the caller. On failure it leaves an error message with
 * a Back command, and commandAction, taken for any command, returns to that same screen.
 */
package unnamed;

import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class BluetoothPrintForm extends Form implements Runnable, CommandListener {
    private StringItem statusItem = null;
    private String address = "";
    private String message = "";
    private Displayable returnScreen = null;
    private Thread worker = null;
    private S88 midlet = null;

    // printer commands
    // font mode for size setting 0
    private static final byte[] fontModeNormal = {(byte) 0x1D, (byte) 0x21, (byte) 0x01};
    // font mode for size setting 1
    private static final byte[] fontModeWide = {(byte) 0x1B, (byte) 0x21, (byte) 0x20};
    // font mode for size setting 2
    private static final byte[] fontModeBold = {(byte) 0x1B, (byte) 0x21, (byte) 0x30};
    /**
     * A single zero byte, sent on its own before any other data.
     */
    private static final byte[] nullByte = new byte[1];

    public BluetoothPrintForm(S88 midlet, String address,
                              String message, Displayable returnScreen) {

        super(Strings.printTitle[midlet.languageIndex]);
        this.midlet = midlet;
        this.address = address;
        this.message = message;
        this.returnScreen = returnScreen;

        try {
            this.statusItem = new StringItem(null, Strings.connectingText[midlet.languageIndex], Item.PLAIN);
            this.append(this.statusItem);
            this.setCommandListener(this);
            this.worker = new Thread(this);
            this.worker.start();
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command cmd, Displayable displayable) {
        cleanup();
        midlet.showDisplayable(this.returnScreen);
    }

    public final void run() {
        boolean printed = true;

        int printMode = midlet.getPrintFont();

        StreamConnection con = null;
        DataOutputStream dataOutStream = null;

        // connect to printer
        try {
            // The address is joined into a btspp URL on channel 1, with authentication, encryption
            // and master role all turned off; the link is opened write-only since nothing is read
            // back.
            con = (StreamConnection) Connector.open(
                    "btspp://" + this.address +
                    ":1;authenticate=false;encrypt=false;master=false",
                    Connector.WRITE);
            dataOutStream = con.openDataOutputStream();

            // send an empty byte first
            dataOutStream.write(nullByte);
            dataOutStream.flush();
            // Short pause after the first flush, before the next bytes go out.
            try {Thread.sleep(20);} catch (InterruptedException e) {}

            // reset to default ESC @
            dataOutStream.write(new byte[]{(byte) 0x1B, (byte) 0x40});

            // set font size
            if (printMode == 0) {
                dataOutStream.write(fontModeNormal);
            }
            else if (printMode == 1) {
                dataOutStream.write(fontModeWide);
            }
            else if (printMode == 2) {
                dataOutStream.write(fontModeBold);
            }

            // send the string in chunks of 512 with a pause after each
            int messageLength = this.message.getBytes().length;
            // Example: a 1200-byte message writes 512 bytes at offset 0, 512 at offset 512, then
            // the remaining 176 at offset 1024. It flushes and pauses 500 ms after each, about 1.5
            // s in all. An empty message skips the loop.
            for (int i = 0; i < messageLength; i += 512) {
                if ((messageLength - i) >= 512) {
                    dataOutStream.write(this.message.getBytes(), i, 512);
                } else {
                    dataOutStream.write(this.message.getBytes(), i, (messageLength - i));
                }
                dataOutStream.flush();
                // An interruption here throws InterruptedException, which the outer catch treats
                // as a failed print.
                Thread.sleep(500);
            }

            dataOutStream.write(new byte[]{(byte) 0x0A, (byte) 0x0A, (byte) 0x0A});

            dataOutStream.flush();

            // clean up
            dataOutStream.close();
            con.close();
        } catch (Exception e) {
            printed = false;
            // release the link that a failed write left open
            if (dataOutStream != null) try {dataOutStream.close();} catch (Exception f) {}
            if (con != null) try {con.close();} catch (Exception f) {}
        }

        // error handling: the failure stays on screen until the user goes back (commandAction)
        if (!printed) {
            this.statusItem.setText(Strings.printFailedText[midlet.languageIndex]);
            this.addCommand(new Command(Strings.backLabel[midlet.languageIndex], Command.BACK, 1));
            return;
        }

        this.worker = null;

        cleanup();

        midlet.showDisplayable(this.returnScreen);
    }

    private void cleanup() {
        this.worker = null;
        this.statusItem = null;
    }
}
