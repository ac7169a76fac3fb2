/*
 * Logs in once, places two MYR tickets t1 and t2, and drives start-menu entries 1 to 9, comparing
 * each screen with the server's own data. The tests run in name order and build on each other's
 * tickets: a voids t2, d places and voids t3, e places four more tickets and voids t6. Later
 * counts depend on that history, for example "Tickets 6, void 2" in g: t1, t2 and t4 to t7 are
 * MYR, and t2 and t6 are voided. Screens are reached through menu(), read through shown() and
 * matched against receipt() and ticket().
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import javax.microedition.lcdui.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.BettingServer;

/** Start menu entries 1..9 (S88.handleMenuAction) through their real screens against the server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartMenuTest {
    static BettingServer server;
    /**
     * t1 and t2 are the ticket ids placed in up(), and today is the current date in the format the
     * server requests use.
     */
    static String t1, t2, today;

    @BeforeClass
    public static void up() throws Exception {
        server = BettingServer.start(0, BettingServer.DEFAULT_DATA);
        wipeRms();
        start("unnamed.S88");
        LoginTest.enter(server, "demo", "1234");
        t1 = bet("MYR", "D1\n1234#2#1\n5678#3");
        t2 = bet("MYR", "D1\n4321#5");
        today = HttpUtil.formatDate(new Date());
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Places a ticket of member A001 through the stand-in's own bet request; returns its id. */
    static String bet(String crc, String rows) {
        // The bet request goes straight to the server, so no screen is involved. Newlines become
        // %0A and '#' becomes %23, so "D1\n4321#5" is sent as "D1%0A4321%235".
        String r = server.call(Config.betPath, "u=demo&p=1234&pid=A001&crc=" + crc + "&ct=" + rows.replace("\n", "%0A").replace("#", "%23"));
        assertTrue(r, r.startsWith("1;"));
        // A reply such as "1;id;..." is accepted only with the leading 1, and its second field is
        // the ticket id.
        return r.split(";")[1];
    }

    static BettingServer.Ticket ticket(String id) {
        for (BettingServer.Ticket t : server.tickets()) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        // Fails the test when the server does not hold the id.
        throw new AssertionError("no ticket " + id);
    }

    /** Receipt lines as the app shows them (the server's text, without the ^pay values). */
    static String receipt(String id) {
        return ticket(id).text(false);
    }

    /** Opens start-menu entry n (1..9): the entries follow one line per currency. */
    static void menu(int n) {
        // showStartScreen runs on the UI thread, so menu() works from whatever screen the previous
        // step left.
        onUi(() -> ((S88) midlet()).showStartScreen());
        waitFor(ServerListScreen.class);
        // The entries come after one line per currency. With MYR and SGD, entry 1 is list index 2
        // and entry 9 is list index 10.
        select(n + AppState.getInstance().getCurrencies().length - 1);
    }

    /** The text a result canvas shows. */
    static String shown() {
        Displayable d = current();
        if (d instanceof SmsComposer) {
            // The two SMS screens expose their text directly.
            return ((SmsComposer) d).getText();
        } else if (d instanceof SmsScreen) {
            return ((SmsScreen) d).getText();
        }
        try {
            // Every other result screen is read through the HighlightTextBox held in TextScreen's
            // private optionList field.
            Field f = TextScreen.class.getDeclaredField("optionList");
            f.setAccessible(true);
            return ((HighlightTextBox) f.get(d)).getText();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitShown(Class<?> screen, String s) {
        waitFor(screen);
        // A contains check is used because the text only has to include the expected lines.
        waitUntil(s, () -> shown().contains(s));
    }

    /** The ticket text VoidReceiptForm shows, once its worker has replaced the loading text. */
    static String voidConfirmation() {
        Form f = waitFor(VoidReceiptForm.class);
        // The form is ready once it has three items and its third item no longer shows the loading
        // text. That third item is the ticket text being voided.
        waitUntil("the ticket to void", () -> f.size() == 3 && !Strings.loadingText[1].equals(text(f.get(2))));
        return text(f.get(2));
    }

    static void assertRebet(String crc, String... rows) {
        BetScreen bet = waitFor(BetScreen.class);
        assertTrue(bet.getTitle(), bet.getTitle().contains("(" + crc + ")"));
        assertArrayEquals(rows, Arrays.copyOf(bet.rows, rows.length));
        // The slot after the expected rows must be empty, so the bet screen holds no extra rows.
        assertNull(bet.rows[rows.length]);
    }

    @Test
    public void a_searchBrowsesTicketsAndVoidsTheShownOne() {
        menu(1);
        // Index 0 of the channel list is member A001.
        select(0); // ChannelList: A001
        waitFor(SearchInputForm.class);
        fire(Strings.searchText[1]);
        waitShown(DetailResultBrowser.class, receipt(t1));
        // Two tickets are found, t1 and t2, so the title counts 1 of 2.
        assertEquals("Search Tickets (1/2)", current().getTitle());
        fire(Strings.nextLabel[1]);
        assertEquals(receipt(t2), shown());
        fire(Strings.previousLabel[1]);
        assertEquals(receipt(t1), shown());
        fire(Strings.nextLabel[1]);
        fire(Strings.voidLabel[1]);
        assertEquals(receipt(t2), voidConfirmation());
        type(Strings.passwordLabel[1], "1234");
        fire(Strings.confirmLabel[1]);
        waitShown(OrderStatusTask.class, "VOID V" + t2);
        // Status "1" is what the server holds for a voided ticket; "0" is an open one.
        assertEquals("1", ticket(t2).status());
    }

    @Test
    public void b_searchInLayout2RebetsAndConfirmsTheVoidOfTheShownTicket() {
        ((S88) midlet()).setLayoutMode(2);
        try {
            menu(1);
            fire(Strings.searchText[1]);
            waitShown(ResultBrowser.class, receipt(t1));
            fire(Strings.orderText[1]);
            assertRebet("MYR", "D", "1234#2#1", "5678#3");
            menu(1);
            fire(Strings.searchText[1]);
            waitShown(ResultBrowser.class, receipt(t1));
            fire(Strings.voidLabel[1]);
            // The void is only opened here, not confirmed, so t1 stays open for the later tests.
            assertEquals(receipt(t1), voidConfirmation());
        } finally {
            ((S88) midlet()).setLayoutMode(1);
        }
    }

    @Test
    public void c_searchByTicketNoListsSummaryThatOpensItsDetail() {
        menu(1);
        type(Strings.ticketNoLabel[1], t1);
        fire(Strings.searchText[1]);
        waitFor(MenuList2.class);
        // 6.00 is the sum of t1's stakes: 2 + 1 from row 1234#2#1 and 3 from row 5678#3.
        assertEquals(t1 + " A001 MYR 6.00", ((List) current()).getString(0));
        select(0);
        waitShown(OrderDetailScreen.class, receipt(t1));
        fire(Strings.detailLabel[1]);
        assertRebet("MYR", "D", "1234#2#1", "5678#3");
    }

    @Test
    public void d_voidListVoidsWithPasswordAndRefusesAWrongOne() {
        // t3 is placed in SGD, so the MYR totals in test g leave it out.
        String t3 = bet("SGD", "D1\n1111#1");
        menu(2);
        fire(Strings.voidLabel[1]);
        waitShown(ResultScreen.class, receipt(t1));
        // The list holds t1 and t3, because t2 was voided in test a.
        assertEquals("Void Tickets (1/2)", current().getTitle()); // t2 is void already
        fire(Strings.nextLabel[1]);
        assertEquals(receipt(t3), shown());
        // Key 1 on the shown ticket opens the password form to void it.
        key(Canvas.KEY_NUM1);
        waitFor(PasswordForm.class);
        type(Strings.passwordLabel[1], "9999");
        fire(Strings.voidLabel[1]);
        assertEquals(Strings.wrongPasswordText[1], waitFor(Alert.class).getString());
        // The wrong password leaves t3 open on the server.
        assertEquals("0", ticket(t3).status());
        fire("OK");
        waitFor(PasswordForm.class);
        type(Strings.passwordLabel[1], "1234");
        fire(Strings.voidLabel[1]);
        waitShown(OrderStatusTask.class, "VOID V" + t3);
        assertEquals("1", ticket(t3).status());
    }

    @Test
    public void e_gridPagesRebetsAndVoidsWithPassword() {
        String t6 = null;
        for (int i = 4; i <= 7; i++) {
            // The tickets t4 to t7 carry the rows 3040#1 to 3070#1, and only t6's id is kept.
            String id = bet("MYR", "D1\n30" + i + "0#1");
            t6 = i == 6 ? id : t6;
        }
        menu(2);
        fire(Strings.gridText[1]);
        waitShown(HistoryResultScreen.class, receipt(t1));
        // Five tickets are still open: t1 and t4 to t7.
        assertEquals("Void Tickets (1/5)", current().getTitle());
        fire(Strings.detailLabel[1]);
        assertRebet("MYR", "D1", "1234#2#1", "5678#3");
        menu(2);
        fire(Strings.gridText[1]);
        waitShown(HistoryResultScreen.class, receipt(t1));
        for (int i = 0; i < 5; i++) {
            fire(Strings.nextLabel[1]);
        }
        waitShown(HistoryResultScreen.class, receipt(t6));
        assertEquals("Void Tickets (1/2)", current().getTitle()); // page 2 of the server
        fire(Strings.voidLabel[1]);
        waitFor(PasswordForm2.class);
        type(Strings.passwordLabel[1], "1234");
        fire(Strings.confirmLabel[1]);
        waitShown(OrderStatusTask.class, "VOID V" + t6);
        assertEquals("1", ticket(t6).status());
    }

    @Test
    public void f_orderHistoryRebetsAPastTicket() {
        menu(3);
        fire(Strings.orderText[1]);
        waitShown(DetailResultBrowser.class, receipt(t1));
        // Seven tickets count here, t1 to t7, voided ones included.
        assertEquals("Order History (1/7)", current().getTitle());
        fire(Strings.orderText[1]);
        assertRebet("MYR", "D", "1234#2#1", "5678#3");
    }

    @Test
    public void g_dateRangeReportShowsTheServerTotalsForTheCurrency() {
        menu(4);
        ((ChoiceGroup) item(2)).setSelectedIndex(1, true); // MYR
        fire(Strings.okLabel[1]);
        // The server's own report is fetched for comparison; its first two characters are dropped
        // before comparing it with the screen.
        String report = server.call(Config.queryPath, "u=demo&p=1234&sd=" + today + "&ed=" + today + "&crc=MYR").substring(2);
        assertTrue(report, report.contains("Tickets 6, void 2"));
        waitShown(ServerQueryTask.class, "Report");
        assertEquals(report, shown());
    }

    @Test
    public void h_resultQueryShowsTheDrawOfTheDayAndTheNumber() {
        menu(5);
        type(Strings.numbersLabel[1], "1234");
        fire(Strings.okLabel[1]);
        // The third field of the server's reply is the text the screen must show.
        String r = server.call(Config.resultPath, "u=demo&p=1234&dd=" + today + "&dt=1234&crc=").split(";")[2];
        waitShown(ResultDetailScreen.class, "Results " + today);
        assertEquals(r, shown());
    }

    @Test
    public void i_dateAndNumberQueryCountsTheBetsOnTheNumber() {
        menu(6);
        type(Strings.numbersLabel[1], "5678");
        fire(Strings.okLabel[1]);
        waitShown(DateSyncTask.class, "Date " + today);
        // 5678 appears only in t1's row 5678#3, which gives 1 bet and 3.00.
        assertTrue(shown(), shown().contains("\nTickets 4, sales 9.00\nNumber 5678: 1 bets, 3.00"));
    }

    @Test
    public void j_statementListsTheTransfersOfTheAccount() {
        // A transfer of 10 is made first so that the statement has an entry.
        assertTrue(server.call(Config.transferPath, "u=demo&p=1234&pid=A001&amt=10").startsWith("1;"));
        menu(7);
        fire(Strings.submitLabel[1]);
        waitShown(TransferScreen.class, "Statement A001 Ali");
        assertTrue(shown(), shown().contains(" A001 +10.00\nBalance "));
    }

    @Test
    public void k_infoShowsTheServerTextAndBackReturns() {
        menu(8);
        HelpScreen info = waitFor(HelpScreen.class);
        waitUntil("info", () -> text(info.get(0)).contains("Agent demo Demo Agent"));
        // Seven tickets exist by now, t1 to t7.
        assertTrue(text(info.get(0)), text(info.get(0)).contains("\nTickets today 7\n"));
        fire(Strings.backLabel[1]);
        waitFor(ServerListScreen.class);
    }

    @Test
    public void l_smsHistoryShowsTheLoggedTextsAndRefusesAnEmptyNumber() {
        // Logs an SMS of t1 to this number so that the history has a line to show.
        assertTrue(server.call(Config.smsRecordPath, "u=demo&p=1234&so=0161111111&oi=" + t1).startsWith("1;"));
        menu(9);
        type(Strings.phoneLabel[1], "0161111111");
        fire(Strings.okLabel[1]);
        waitShown(StatusScreen.class, "SMS to 0161111111");
        assertTrue(shown(), shown().contains(" ticket " + t1));
        fire(Strings.backLabel[1]);
        waitFor(SearchScreen.class);
        type(Strings.phoneLabel[1], "");
        fire(Strings.okLabel[1]);
        // An empty phone number gets the errorCode7 text.
        waitShown(StatusScreen.class, TextUtil.lookupText(Config.errorCode7, (short) 1));
    }

    @Test
    public void m_refusedQueriesShowTheirErrorText() {
        // 9999 was never bet, so the queries get the errorCode8 text.
        String none = TextUtil.lookupText(Config.errorCode8, (short) 1);
        menu(1);
        type(Strings.numbersLabel[1], "9999");
        fire(Strings.searchText[1]);
        waitShown(DetailResultBrowser.class, none);
        menu(2);
        type(Strings.numbersLabel[1], "9999");
        fire(Strings.voidLabel[1]);
        waitShown(ResultScreen.class, none);
        key(Canvas.KEY_NUM1); // no ticket to void: the text stays
        assertEquals(none, shown());
        menu(4);
        ((DateField) item(1)).setDate(new Date(System.currentTimeMillis() - 86400000L));
        fire(Strings.okLabel[1]);
        waitShown(ServerQueryTask.class, TextUtil.lookupText(Config.errorCode7, (short) 1));
    }

    @Test
    public void n_voidListShowsTheErrorTextOfAStoppedServer() throws Exception {
        // The server is stopped so the void list's request gets the response error text.
        server.stop();
        try {
            menu(2);
            fire(Strings.voidLabel[1]);
            waitShown(ResultScreen.class, Strings.responseErrorMessages[1]);
        } finally {
            // A new server is started with DEFAULT_DATA on a new port; down() stops this one.
            server = BettingServer.start(0, BettingServer.DEFAULT_DATA);
        }
    }
}
