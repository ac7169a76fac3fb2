package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;
import static unnamed.StartMenuTest.shown;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import printer.PrinterStandIn;
import server.BettingServer;

/** The real S88 with its devices: SMS of a receipt, the Bluetooth printer found, bound and printed to. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DevicesTest {
    /**
     * Index into each Strings label array; commands and entries are found by label text, so every
     * lookup here depends on this language.
     */
    static final int EN = 1;
    static BettingServer server;
    static PrinterStandIn printer;
    /**
     * Set by placeOnBetScreen from the latest receipt and read by later assertions, so it always
     * refers to the last bet placed.
     */
    static String ticket;

    @BeforeClass
    public static void up() throws Exception {
        // member A001 (mobile 0161111111) with a name outside ASCII, so receipts carry multi-byte text
        Path data = Paths.get("target", "devices-data.txt");
        // The default data is copied under target and changed there, so the default file itself is
        // never modified.
        String d = new String(Files.readAllBytes(Paths.get(BettingServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
        // Replaces only an exact "member|A001|Ali|" line; if the default data differs, the name
        // stays plain ASCII and the receipt assertions fail.
        d = d.replace("member|A001|Ali|", "member|A001|Ali 陈|");
        Files.write(data, d.getBytes(StandardCharsets.UTF_8));
        server = BettingServer.start(0, data.toString());
        PrinterStandIn.startEmuServer("0"); // before start(): the emulated air reads the printer's name once
        // Deletes the record stores before start(), so no printer saved by an earlier run is
        // bound; c_ relies on that.
        wipeRms();
        start("unnamed.S88");
        // Started after start(), whose bluetooth() call made the emulator stack the default of
        // every thread.
        printer = PrinterStandIn.start();
        LoginTest.enter(server, "demo", "1234");
    }

    @AfterClass
    public static void down() throws Exception {
        stop();
        // Null checks because up() may have failed before these were assigned, and j_ sets printer
        // to null after stopping it.
        if (printer != null) printer.stop();
        if (server != null) server.stop();
    }

    @Test
    public void a_betReplyWithMobileTextsReceiptAndServerKeepsIt() throws Exception {
        String receipt = bet("1234#5", "Ali 陈");
        assertTrue(receipt, receipt.contains("A001 Ali 陈"));
        // Connection.sent() holds one {number, body} pair per text sent, in order.
        waitUntil("SMS of the receipt", () -> Connection.sent().size() == 1);
        assertArrayEquals(new String[] {"0161111111", receipt}, Connection.sent().get(0));
        waitUntil("SMS record on the server", () -> server.smsRecords().size() == 1);
        BettingServer.SmsRecord r = server.smsRecords().get(0);
        // The three fields are joined into one string so that a failure shows all of them at once.
        assertEquals("0161111111 " + ticket + " A001", r.number + " " + r.orderId + " " + r.pid);
    }

    @Test
    public void b_confirmTextsResultToTypedNumberAndSmsHistoryShowsIt() {
        // Starts on the result screen a_ left; after the number is typed, the same SmsScreen
        // object must come back.
        SmsScreen result = (SmsScreen) current();
        fire(Strings.phoneLabel[EN]);
        waitFor(InputForm.class);
        type(Strings.phoneLabel[EN], "0129998888");
        fire(Strings.okLabel[EN]);
        assertSame(result, waitFor(SmsScreen.class));
        fire(Strings.confirmLabel[EN]);
        // Confirm sends a second text, so two are sent and two are logged on the server.
        assertSame(result, settled(2));
        assertArrayEquals(new String[] {"0129998888", result.getText()}, Connection.sent().get(1));
        assertEquals(ticket, server.smsRecords().get(1).orderId);

        toStartScreen();
        // The tenth start-screen entry opens the search by phone number.
        select(Strings.serverMenu[EN][9][0]);
        waitFor(SearchScreen.class);
        type(Strings.phoneLabel[EN], "0129998888");
        fire(Strings.okLabel[EN]);
        waitUntil("SMS history", () -> current() instanceof StatusScreen && shown().contains("ticket " + ticket));
        assertTrue(shown(), shown().startsWith("SMS to 0129998888\n"));
    }

    @Test
    public void c_printWithNoPrinterBoundSaysSo() throws Exception {
        fire(Strings.printLabel[EN]);
        assertEquals(Strings.printerMissingError[EN], waitFor(Alert.class).getString());
        // Null means no bytes reached the printer within one second.
        assertNull(printer.awaitJob(1000));
        fire("OK");
    }

    @Test
    public void d_scanFindsPrinterAndConnectBindsIt() throws Exception {
        BluetoothScanForm scan = printerForm();
        assertTrue(text(), text().contains(Strings.noDeviceText[EN]));
        assertFalse(hasCommand(Strings.unbindLabel[EN]));
        fire(Strings.scanLabel[EN]);
        waitForText(PrinterStandIn.NAME);
        waitUntil("end of the inquiry", () -> !hasCommand(Strings.cancelLabel[EN]));
        // A new scan clears the list first, so the name is missing right after firing and then
        // shows up again.
        fire(Strings.scanLabel[EN]); // a second scan lists the printer again
        assertFalse(text(), text().contains(PrinterStandIn.NAME));
        waitForText(PrinterStandIn.NAME);
        waitUntil("end of the second inquiry", () -> !hasCommand(Strings.cancelLabel[EN]));
        // Connect binds the listed printer; the next lines check its address in the MIDlet and in
        // the session record.
        fire(Strings.connectLabel[EN]);
        assertEquals(Strings.deviceSavedText[EN], waitFor(Alert.class).getString());
        S88 app = (S88) midlet();
        assertEquals(PrinterStandIn.ADDRESS, app.getPrinterAddress());
        assertArrayEquals(new String[] {PrinterStandIn.ADDRESS, PrinterStandIn.NAME}, savedPrinter());
        fire(Strings.backLabel[EN]);
        assertSame(scan, waitFor(BluetoothScanForm.class));
        // Leaving and reopening the form checks that it reads the bound printer back: the device
        // item shows its name and Unbind is offered.
        fire(Strings.backLabel[EN]);
        waitFor(MenuList.class);
        select(0);
        waitFor(BluetoothScanForm.class);
        assertEquals(PrinterStandIn.NAME, text(item(Strings.deviceLabel[EN])).trim());
        assertTrue(hasCommand(Strings.unbindLabel[EN]));
        fire(Strings.backLabel[EN]);
    }

    @Test
    public void e_printSendsResultToBoundPrinterAfterEscPos() throws Exception {
        toStartScreen();
        String receipt = bet("2345#6", "Ali 陈");
        // The new receipt is the third text.
        settled(3); // the receipt texted to A001
        fire(Strings.printLabel[EN]);
        // Waits up to 15 s for a job and returns null if none arrives.
        byte[] job = printer.awaitJob(15000);
        assertNotNull("no print job", job);
        // 0x00, ESC @, size setting 0 (GS ! 1), the text as getBytes() gives it, three line feeds
        assertArrayEquals(bytes(new byte[] {0, 0x1B, 0x40, 0x1D, 0x21, 0x01}, receipt.getBytes(), new byte[] {10, 10, 10}), job);
        assertTrue(PrinterStandIn.text(job), PrinterStandIn.text(job).contains("Ticket " + ticket + "\n"));
    }

    @Test
    public void f_autoPrintPrintsPlacedBet() throws Exception {
        settled(3);
        // From the e_ result screen, Back leads to the bet rows, where the auto-print command
        // switches its label to Off.
        fire(Strings.backLabel[EN]);
        waitFor(BetScreen.class);
        fire(Strings.autoPrintOnLabel[EN]);
        assertTrue(hasCommand(Strings.autoPrintOffLabel[EN]));
        String receipt = placeOnBetScreen("3456#7");
        byte[] job = printer.awaitJob(15000);
        assertNotNull("placed bet not printed", job);
        assertEquals(receipt + "\n\n\n", PrinterStandIn.text(job));
        // Placing the bet also texts the receipt, which makes four texts.
        settled(4);
    }

    @Test
    public void g_unbindClearsSavedPrinter() throws Exception {
        printerForm();
        fire(Strings.unbindLabel[EN]);
        assertEquals(Strings.deviceRemovedText[EN], waitFor(Alert.class).getString());
        // After unbinding, the address is the empty string, both in the MIDlet and in both fields
        // of the session record.
        assertEquals("", ((S88) midlet()).getPrinterAddress());
        assertArrayEquals(new String[] {"", ""}, savedPrinter());
        fire("OK");
        waitFor(BluetoothScanForm.class);
        assertTrue(text(), text().contains(Strings.noDeviceText[EN]));
        assertFalse(hasCommand(Strings.unbindLabel[EN]));
    }

    @Test
    public void h_cancelStopsTheInquirySoScanRunsAgain() {
        printerForm();
        fire(Strings.scanLabel[EN]);
        fire(Strings.cancelLabel[EN]);
        sleep(4000); // past the 3 s inquiry
        // Exactly one Scan command must be present, so the end of the cancelled inquiry does not
        // add a second one.
        assertEquals(1, commands().stream().filter(c -> Strings.scanLabel[EN].equals(c.getLabel())).count());
        fire(Strings.scanLabel[EN]);
        waitForText(PrinterStandIn.NAME);
        waitUntil("end of the inquiry", () -> !hasCommand(Strings.cancelLabel[EN]));
        fire(Strings.connectLabel[EN]); // bound again, for j_
        assertEquals(Strings.deviceSavedText[EN], waitFor(Alert.class).getString());
    }

    @Test
    public void i_scanWhileTheRadioIsBusySaysSo() throws Exception {
        printerForm();
        // On the test thread this gets the default stack that bluetooth() set up; an inquiry
        // started here keeps the radio busy for the app.
        DiscoveryAgent other = LocalDevice.getLocalDevice().getDiscoveryAgent();
        // A listener whose methods all do nothing, since only the running inquiry matters.
        DiscoveryListener idle = (DiscoveryListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DiscoveryListener.class}, (p, m, a) -> null);
        assertTrue(other.startInquiry(DiscoveryAgent.GIAC, idle));
        try {
            fire(Strings.scanLabel[EN]);
            assertTrue(text(), text().contains(Strings.requestFailedText[EN]));
            assertTrue(hasCommand(Strings.scanLabel[EN]));
            assertFalse(hasCommand(Strings.cancelLabel[EN]));
        } finally {
            // Cancelled in finally so that later scans, in j_, are not blocked.
            other.cancelInquiry(idle);
        }
    }

    @Test
    public void j_printFailureStaysOnScreenUntilBack() throws Exception {
        printer.stop(); // the bound printer is gone
        // Cleared so that down() does not stop it a second time.
        printer = null;
        toStartScreen();
        toBetScreen("Ali 陈");
        fire(Strings.autoPrintOffLabel[EN]); // on since f_
        placeOnBetScreen("4567#8");
        // The fifth text; the result screen is kept to check that Back returns to it.
        SmsScreen result = settled(5);
        fire(Strings.printLabel[EN]);
        waitForText(Strings.printFailedText[EN]);
        // A short wait, so the assertion shows the failure stays on screen instead of moving on by
        // itself.
        sleep(300);
        assertTrue(text(), current() instanceof BluetoothPrintForm && text().contains(Strings.printFailedText[EN]));
        fire(Strings.backLabel[EN]);
        assertSame(result, waitFor(SmsScreen.class));
    }

    /** From the start screen: a bet in MYR of one row for the member of that name; returns the receipt. */
    static String bet(String row, String member) throws InterruptedException {
        toBetScreen(member);
        return placeOnBetScreen(row);
    }

    static void toBetScreen(String member) {
        select(0);
        ChannelList accounts = waitFor(ChannelList.class);
        // Walks the accounts from last to first and stops once a select has left the list; if no
        // entry matches, waitFor times out.
        for (int i = accounts.size() - 1; i >= 0 && current() == accounts; i--) {
            if (accounts.getString(i).contains(" - " + member + "\n")) select(i);
        }
        waitFor(BetScreen.class);
    }

    static String placeOnBetScreen(String row) throws InterruptedException {
        BettingTest.enter(row); // on the first empty row, below D and #
        fire(Strings.submitLabel[EN]);
        // The receipt's first line is "Ticket <id>".
        waitUntil("receipt", () -> current() instanceof SmsScreen && shown().startsWith("Ticket "));
        String receipt = shown();
        // Index 7 skips "Ticket " (seven characters), so "Ticket 42\n..." gives "42"; with no
        // newline in the receipt, indexOf returns -1 and substring throws.
        ticket = receipt.substring(7, receipt.indexOf('\n'));
        return receipt;
    }

    /** Once n texts are sent and logged and the SMS and print workers have handed the screen back. */
    static SmsScreen settled(int n) {
        // Both counts must reach n: texts handed to the SMS connection and records logged on the
        // server.
        waitUntil(n + " texts logged", () -> Connection.sent().size() == n && server.smsRecords().size() == n);
        // Gives the workers time to queue their setCurrent; sync() then lets it run before
        // waitFor.
        sleep(300);
        sync();
        return waitFor(SmsScreen.class);
    }

    /** Back (Exit on the bet rows) until the start screen. */
    static void toStartScreen() {
        // Has no step limit; it ends only when a screen lacks Back or Exit, in which case
        // command() fails the test.
        while (!(current() instanceof ServerListScreen)) {
            fire(current() instanceof BetScreen ? Strings.exitLabel[EN] : Strings.backLabel[EN]);
            sleep(100);
        }
    }

    /** Menu (the start screen's last entry), then its first entry. */
    static BluetoothScanForm printerForm() {
        toStartScreen();
        // The eleventh entry, which the javadoc calls the start screen's last.
        select(Strings.serverMenu[EN][10][0]);
        waitFor(MenuList.class);
        select(0);
        return waitFor(BluetoothScanForm.class);
    }

    static boolean hasCommand(String label) {
        // Matches the short label only, unlike command(), which also accepts the long label.
        return commands().stream().anyMatch(c -> label.equals(c.getLabel()));
    }

    /** Printer address and name as the session record holds them. */
    static String[] savedPrinter() throws Exception {
        // The store name is a private static field, read by reflection.
        Field f = S88.class.getDeclaredField("sessionStoreName");
        f.setAccessible(true);
        RecordStore rs = RecordStore.openRecordStore((String) f.get(null), false);
        try {
            // Record 1 holds three strings and a short before the printer address and name, and
            // they are read in that order.
            RecordStringReader r = new RecordStringReader((S88) midlet(), rs, 1);
            r.readString();
            r.readString();
            r.readString();
            r.readShort();
            return new String[] {r.readString(), r.readString()};
        } finally {
            // Closed in finally, so a failed read does not leave the store open.
            rs.closeRecordStore();
        }
    }

    static byte[] bytes(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Concatenates the parts in argument order.
        for (byte[] p : parts) b.write(p, 0, p.length);
        return b.toByteArray();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked, so tests can call sleep without declaring InterruptedException.
            throw new RuntimeException(e);
        }
    }
}
