/*
 * Drives the real app through the emulator against a BettingServer with its default data, logging
 * in once as demo before every test. The tests share that one session and run in name order, a_ to
 * i_, each starting on the screen the previous one left, so reordering or renaming a test breaks
 * the ones after it. Commands are fired by their index-1 (English) Strings labels, and results are
 * checked against the server's tickets() and smsRecords().
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.BettingServer;

/** Betting jobs through the real screens against the stand-in: rows, submit, receipt, void, pay. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BettingTest {
    static BettingServer server;

    @BeforeClass
    public static void up() throws Exception {
        // Every run gets its own server with the default data, and down() stops it.
        server = BettingServer.start(0, BettingServer.DEFAULT_DATA);
        wipeRms();
        start("unnamed.S88");
        // Tests e to g type this same password to void and pay.
        LoginTest.enter(server, "demo", "1234");
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** From the start screen: currency entry, then the account in the picker; the bet screen. */
    static BetScreen openBets(int currency, int account) {
        // In the default data, currency entry 0 yields MYR tickets and entry 1 SGD, as tests b and
        // e assert.
        waitFor(ServerListScreen.class);
        select(currency);
        waitFor(ChannelList.class);
        select(account);
        return waitFor(BetScreen.class);
    }

    static void press(int gameAction) {
        // The key code belongs to the current Canvas and is read on the UI thread; the one-element
        // array carries it out of the lambda, which cannot assign a local variable.
        int[] k = new int[1];
        onUi(() -> k[0] = ((Canvas) current()).getKeyCode(gameAction));
        key(k[0]);
    }

    /**
     * Shared across calls, so the first key of a later row, or of a later call, is compared with
     * the last key typed before it.
     */
    static char lastKey;

    /** Each row on a new row (Down first); the same key again waits out the editor's 50 ms repeat time, as a thumb does. */
    static void enter(String... rows) throws InterruptedException {
        for (String r : rows) {
            press(Canvas.DOWN);
            for (char c : r.toCharArray()) {
                if (c == lastKey) {
                    // 150 ms is three times the 50 ms repeat window. In test e, "1357#2" ends with
                    // '2' and "2468#1#1" starts with '2', so the sleep runs even though a Down
                    // press lies between them.
                    Thread.sleep(150);
                }
                key(lastKey = c);
            }
        }
    }

    static void down(int n) {
        for (int i = 0; i < n; i++) {
            press(Canvas.DOWN);
        }
    }

    static List<String> rows(BetScreen b) {
        // Only the first five rows are compared; slots never filled read as null.
        return Arrays.asList(b.rows).subList(0, 5);
    }

    /** Submits and waits for the receipt (or refusal) of a result screen of this type. */
    static <T> T submit(Class<T> type) {
        fire(Strings.submitLabel[1]);
        T r = waitFor(type);
        // The screen type can appear while the wait text still shows, so this also waits for that
        // text to change.
        waitUntil("the reply", () -> current() == r && !shown(r).equals(Strings.waitText[1]));
        return r;
    }

    /** The text of a result screen, wrapped rows joined again. */
    static String shown(Object r) {
        // Line breaks become spaces so that a wrapped text compares equal to its one-line Strings
        // entry.
        return (r instanceof SmsScreen ? ((SmsScreen) r).getText() : ((SmsComposer) r).getText()).replace('\n', ' ');
    }

    static BetResultScreen2 receipt() {
        // Counted before submitting, so that only an SMS sent for this bet ends the wait.
        int sms = server.smsRecords().size();
        BetResultScreen2 r = submit(BetResultScreen2.class);
        // the member's mobile came back: SmsSender texts the receipt, records it, then shows the receipt again
        waitUntil("the SMS record", () -> server.smsRecords().size() > sms);
        sync();
        return r;
    }

    static BettingServer.Ticket last() {
        List<BettingServer.Ticket> t = server.tickets();
        // Throws if there is no ticket yet; tests use it with assertSame to prove a refused submit
        // stored nothing.
        return t.get(t.size() - 1);
    }

    @Test
    public void a_rowEditorKeepsDRowAndDownStopsOnEmptyRow() throws Exception {
        BetScreen b = openBets(0, 0);
        assertEquals(Arrays.asList("D", "#", null, null, null), rows(b));
        press(Canvas.UP);
        fire(Strings.backspaceLabel[1]);
        key(-8);
        assertEquals("D", b.rows[0]);
        down(3);
        // Three Down presses from the start stop at row 2, the first empty row.
        assertEquals(2, b.rowIndex);
        keys("12");
        press(Canvas.DOWN);
        keys("34");
        press(Canvas.UP);
        // Up returns to "12", and the inserted empty row takes its place, pushing "12" and "34"
        // down.
        fire(Strings.insertRowLabel[1]);
        assertEquals(Arrays.asList("D", "#", "", "12", "34"), rows(b));
        fire(Strings.deleteRowLabel[1]);
        assertEquals(Arrays.asList("D", "#", "12", "34", null), rows(b));
        fire(Strings.clearAllLabel[1]);
        assertEquals(Arrays.asList("D", "#", null, null, null), rows(b));
    }

    @Test
    public void b_submitShowsReceiptWithTicketIdAndSameRowsAgainInOtherCurrencyAreNotSent() throws Exception {
        BetScreen b = (BetScreen) current();
        enter("1234#1#2", "5678#3");
        fire(Strings.saveLabel[1]);
        BetResultScreen2 r = receipt();
        BettingServer.Ticket t = last();
        assertEquals("D\n#\n1234#1#2\n5678#3", t.content);
        assertEquals("A001 MYR", t.pid + " " + t.crc);
        assertTrue(r.getText(), r.getText().startsWith("Ticket " + t.id + "\n"));
        // The sent content joins every row, "D" and "#" included, with newlines.
        assertTrue(r.getText(), r.getText().endsWith("Total MYR 6.00"));
        fire(Strings.backLabel[1]);
        b = waitFor(BetScreen.class);
        assertEquals(Arrays.asList("D", "#", null, null, null), rows(b));
        fire(Strings.reloadLabel[1]);
        assertEquals(Arrays.asList("D", "#", "1234#1#2", "5678#3", null), rows(b));
        fire(Strings.exitLabel[1]);
        // The same rows loaded in the other currency are refused as a duplicate, and the last
        // ticket is still t.
        openBets(1, 0);
        fire(Strings.reloadLabel[1]);
        r = submit(BetResultScreen2.class);
        assertEquals(Strings.duplicateBetText[1], shown(r));
        assertSame(t, last());
    }

    @Test
    public void c_loadBringsBackSavedRowsNotLaterEditsAndAutoPrintSavesItsMode() throws Exception {
        fire(Strings.backLabel[1]);
        BetScreen b = waitFor(BetScreen.class);
        fire(Strings.clearAllLabel[1]);
        enter("2345#4");
        fire(Strings.saveLabel[1]);
        // Save ran before this row, so the later Load restores only "2345#4" although both rows
        // were sent.
        enter("3456#5");
        receipt();
        fire(Strings.backLabel[1]);
        b = waitFor(BetScreen.class);
        fire(Strings.reloadLabel[1]);
        assertEquals(Arrays.asList("D", "#", "2345#4", null, null), rows(b));
        S88 app = (S88) midlet();
        fire(Strings.autoPrintOnLabel[1]);
        // Setting normal mode in memory first means only the stored value can make loadSettings
        // return autoPrintMode.
        app.setCurrentMode(Config.normalMode);
        app.loadSettings();
        assertEquals(Config.autoPrintMode, app.getCurrentMode());
        fire(Strings.autoPrintOffLabel[1]);
        app.loadSettings();
        assertEquals(Config.normalMode, app.getCurrentMode());
    }

    @Test
    public void d_otherCurrencyAndPickedLockedAccountIsRefusedWithItsText() throws Exception {
        fire(Strings.exitLabel[1]);
        BetScreen b = openBets(1, 0);
        fire(Strings.pickLabel[1]);
        waitFor(ChannelList.class);
        // Account 1 is refused with errorCode3's text, no ticket is stored, and its row stays on
        // the bet screen.
        select(1);
        assertSame(b, waitFor(BetScreen.class));
        int n = server.tickets().size();
        enter("4567#6");
        BetResultScreen2 r = submit(BetResultScreen2.class);
        assertEquals(TextUtil.lookupText(Config.errorCode3, (short) 1), shown(r));
        assertEquals(n, server.tickets().size());
        fire(Strings.backLabel[1]);
        assertEquals("4567#6", waitFor(BetScreen.class).rows[2]);
    }

    @Test
    public void e_voidAsksLoginPasswordThenVoidsTicket() throws Exception {
        fire(Strings.pickLabel[1]);
        waitFor(ChannelList.class);
        select(0);
        waitFor(BetScreen.class);
        fire(Strings.clearAllLabel[1]);
        S88 app = (S88) midlet();
        // Layout 2 yields BetResultScreen instead of BetResultScreen2; it is reset to 1 afterwards
        // so later tests get the usual receipt.
        app.setLayoutMode(2);
        enter("1357#2", "2468#1#1");
        int sms = server.smsRecords().size();
        BetResultScreen r = submit(BetResultScreen.class);
        waitUntil("the SMS record", () -> server.smsRecords().size() > sms);
        app.setLayoutMode(1);
        BettingServer.Ticket t = last();
        assertEquals("A001 SGD", t.pid + " " + t.crc);
        assertTrue(r.getText(), r.getText().startsWith("Ticket " + t.id + "\n"));
        fire(Strings.voidLabel[1]);
        waitFor(VoidReceiptForm.class);
        waitUntil("the void form", () -> commands().size() == 2);
        type(Strings.passwordLabel[1], "4321");
        fire(Strings.confirmLabel[1]);
        assertEquals(Strings.wrongPasswordText[1], waitFor(Alert.class).getString());
        fire("OK");
        waitFor(VoidReceiptForm.class);
        // The wrong password leaves status "0"; the right one sets "1" and puts "VOID V" and the
        // id on the slip.
        assertEquals("0", t.status());
        type(Strings.passwordLabel[1], "1234");
        fire(Strings.confirmLabel[1]);
        OrderStatusTask slip = waitFor(OrderStatusTask.class);
        assertEquals("1", t.status());
        assertTrue(slip.getText(), slip.getText().contains("\nVOID V" + t.id + "\n"));
    }

    @Test
    public void f_payOnPayableLineAsksPasswordAndShowsNewReceipt() throws Exception {
        fire(Strings.backLabel[1]);
        waitFor(BetScreen.class);
        enter("1470#2", "2581#3");
        receipt();
        BettingServer.Ticket t = last();
        down(5);
        fire(Strings.payLabel[1]);
        waitFor(PasswordForm2.class);
        type(Strings.passwordLabel[1], "1234");
        fire(Strings.paymentPrompt[1]);
        OrderScreen o = waitFor(OrderScreen.class);
        assertTrue(t.isPaid(1));
        assertFalse(t.isPaid(0));
        assertEquals(t.text(false), o.getText());
    }

    @Test
    public void g_payRefusesPaidLineAndWrongPassword() {
        BettingServer.Ticket t = last();
        down(5);
        fire(Strings.payLabel[1]);
        // The same five presses reach the line just paid, which is refused.
        assertEquals(Strings.invalidNumberError[1], waitFor(Alert.class).getString());
        fire("OK");
        waitFor(OrderScreen.class);
        press(Canvas.UP);
        fire(Strings.payLabel[1]);
        waitFor(PasswordForm2.class);
        type(Strings.passwordLabel[1], "4321");
        fire(Strings.confirmLabel[1]);
        assertEquals(Strings.wrongPasswordText[1], waitFor(Alert.class).getString());
        fire("OK");
        waitFor(PasswordForm2.class);
        fire(Strings.backLabel[1]);
        waitFor(OrderScreen.class);
        assertFalse(t.isPaid(0));
    }

    @Test
    public void h_plusPlanAgentBetsOnItsOwnAccountFirstInTheList() throws Exception {
        // restart begins a new app session on the same server so that another agent can log in.
        restart();
        LoginTest.enter(server, "sgp", "5678");
        select(0);
        ChannelList accounts = waitFor(ChannelList.class);
        assertEquals("S88 SG", accounts.getString(0));
        assertEquals(2, accounts.size());
        select(0);
        waitFor(BetScreen.class);
        enter("8642#2");
        submit(BetResultScreen2.class);
        assertEquals("0198888888 SGD", last().pid + " " + last().crc);
    }

    @Test
    public void i_sameRowsAgainOnTheSecondLayoutAreNotSent() throws Exception {
        BettingServer.Ticket t = last();
        fire(Strings.backLabel[1]);
        waitFor(BetScreen.class);
        fire(Strings.pickLabel[1]); // another account: the server would take the rows
        waitFor(ChannelList.class);
        select(1);
        waitFor(BetScreen.class);
        ((S88) midlet()).setLayoutMode(2);
        enter("8642#2");
        assertEquals(Strings.duplicateBetText[1], shown(submit(BetResultScreen.class)));
        assertSame(t, last());
    }
}
