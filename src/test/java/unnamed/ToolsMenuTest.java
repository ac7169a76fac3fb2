/*
 * Drives the entries of menu 10 on one MIDlet and one server, with the tests running in name order
 * and sharing state. Test a logs in with 1234 and changes the password to 4321. Later steps rely
 * on that: b logs in again with 4321 after restarting, c, d and f treat 1234 as wrong, and e and h
 * build on 4321. open() goes from any screen to a MenuList entry. result() and lines() wait until
 * a worker has replaced the loading text. account() reads the server's '|'-separated member
 * record, which is checked by prefix, suffix or substring.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.BettingServer;

/** Start menu 10 (MenuList) entries 1..6: settings, password, bet settings, members, credit transfer. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ToolsMenuTest {
    static BettingServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = BettingServer.start(0, BettingServer.DEFAULT_DATA);
        wipeRms();
        start("unnamed.S88");
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    static S88 app() {
        return (S88) midlet();
    }

    /** From the version list: English, the login form, the start screen. */
    static void login(String password) {
        LoginTest.enter(server, "demo", password);
    }

    /** Start screen, its last entry (menu 10), then the MenuList entry. */
    static void open(int entry) {
        // If a failed test left some other screen current, the start screen is forced back first.
        if (!(current() instanceof MenuList) && !(current() instanceof ServerListScreen)) {
            onUi(app()::showStartScreen); // a test that failed midway left another screen
        }
        if (!(current() instanceof MenuList)) {
            ServerListScreen start = waitFor(ServerListScreen.class);
            // The last entry of the start screen is menu 10, whatever the number of currency
            // lines.
            select(start.size() - 1);
        }
        waitFor(MenuList.class);
        select(entry);
    }

    static void choose(String label, int index) {
        ((ChoiceGroup) item(label)).setSelectedIndex(index, true);
    }

    static int chosen(String label) {
        return ((ChoiceGroup) item(label)).getSelectedIndex();
    }

    /** Waits for a form of this type that no longer shows the loading text; returns its text. */
    /** Opens Change Password and saves next as the new and the confirmed password. */
    static void changePassword(String current, String next) {
        open(2);
        waitFor(PasswordChangeForm.class);
        type(Strings.currentPasswordLabel[1], current);
        type(Strings.newPasswordLabel[1], next);
        type(Strings.confirmPasswordLabel[1], next);
        fire(Strings.saveLabel[1]);
    }

    static String result(Class<?> type) {
        // The reply counts as arrived once a form of this type is current, has items and no longer
        // contains the loading text. The no-argument text() then reads it.
        waitUntil(type.getName() + " reply", () -> type.isInstance(current()) && ((Form) current()).size() > 0
                && !text().contains(Strings.loadingText[1]));
        return text();
    }

    /** Waits for an SmsComposer screen of this type to show its reply; returns its lines. */
    static String lines(Class<? extends SmsComposer> type) {
        // SmsComposer screens show the loading text as their whole text until the reply replaces
        // it.
        waitUntil(type.getName() + " reply", () -> type.isInstance(current())
                && !((SmsComposer) current()).getText().equals(Strings.loadingText[1]));
        return ((SmsComposer) current()).getText();
    }

    static void alert(String expected) {
        assertEquals(expected, waitFor(Alert.class).getString());
        // OK closes the alert so that the form behind it can be edited again.
        fire("OK");
    }

    static String account(String pid) {
        // The server's record of member pid under agent demo.
        return server.member("demo", pid);
    }

    @Test
    public void a_passwordChangeChecksOldAndMatchAndTheServerKeepsTheNewOne() {
        login("1234");
        open(2);
        waitFor(PasswordChangeForm.class);
        assertEquals("demo", text(item(Strings.userIdLabel[1])));
        // A wrong current password is refused with an alert.
        type(Strings.currentPasswordLabel[1], "12345");
        type(Strings.newPasswordLabel[1], "4321");
        type(Strings.confirmPasswordLabel[1], "4321");
        fire(Strings.saveLabel[1]);
        alert(Strings.wrongPasswordText[1]);
        type(Strings.currentPasswordLabel[1], "1234");
        type(Strings.confirmPasswordLabel[1], "4322");
        fire(Strings.saveLabel[1]);
        alert(Strings.passwordMismatchText[1]);
        // An empty new password gets the same mismatch alert.
        type(Strings.newPasswordLabel[1], "");
        type(Strings.confirmPasswordLabel[1], "");
        fire(Strings.saveLabel[1]);
        alert(Strings.passwordMismatchText[1]);
        // the server refuses the old one as new: the phone keeps its password
        type(Strings.newPasswordLabel[1], "1234");
        type(Strings.confirmPasswordLabel[1], "1234");
        fire(Strings.saveLabel[1]);
        assertTrue(result(PasswordResultForm.class), text().endsWith(TextUtil.lookupText(Config.errorCode11, (short) 1)));
        // After the server refuses the change with errorCode11, the app still holds the old
        // password.
        assertEquals("1234", app().getPassword());
        fire(Strings.backLabel[1]);
        changePassword("1234", "4321");
        assertTrue(result(PasswordResultForm.class), text().endsWith(Strings.successText[1]));
        assertEquals("4321", app().getPassword());
        // The server now rejects the old password with errorCode1.
        assertTrue(server.call(Config.loginPath, "u=demo&p=1234").startsWith("0;" + Config.errorCode1));
        fire(Strings.backLabel[1]);
        waitFor(MenuList.class);
    }

    @Test
    public void b_settingsAreSavedRestoredAfterRestartAndUsed() throws Exception {
        open(1);
        waitFor(SettingsForm2.class);
        choose(Strings.fontSizeLabel[1], 0);
        choose(Strings.fontStyleLabel[1], 1);
        choose(Strings.printFontLabel[1], 2);
        choose(Strings.receiptDefaultLabel[1], 1);
        fire(Strings.saveLabel[1]);
        // The new font is applied as soon as the form is saved, before any restart.
        assertEquals(Font.SIZE_MEDIUM, app().getFont().getSize());
        assertEquals(Font.STYLE_BOLD, app().getFont().getStyle());
        open(3);
        waitFor(SettingsForm.class);
        choose(Strings.modeLabel[1], 0);
        choose(Strings.limitLabel[1], 1);
        fire(Strings.saveLabel[1]);
        waitFor(MenuList.class);

        restart();
        // Test a changed the password on the server, so the login after the restart needs 4321.
        login("4321");
        S88 s = app();
        assertEquals(Font.SIZE_MEDIUM, s.getFont().getSize());
        assertEquals(Font.STYLE_BOLD, s.getFont().getStyle());
        assertEquals(2, s.getPrintFont());
        assertFalse(s.isSmsReceiptDefault());
        open(1);
        waitFor(SettingsForm2.class);
        assertArrayEquals(new int[] {0, 1, 2, 1}, new int[] {chosen(Strings.fontSizeLabel[1]),
                chosen(Strings.fontStyleLabel[1]), chosen(Strings.printFontLabel[1]), chosen(Strings.receiptDefaultLabel[1])});
        fire(Strings.backLabel[1]);
        open(3);
        waitFor(SettingsForm.class);
        assertEquals(0, chosen(Strings.modeLabel[1]));
        // Limit choice 1 shows as "15".
        assertEquals("15", text(item(Strings.limitLabel[1])));
        fire(Strings.backLabel[1]);
        waitFor(MenuList.class);
    }

    @Test
    public void c_betSettingsAskThePasswordAndAreSavedOnTheServer() {
        open(4);
        BetSelectionList list = waitFor(BetSelectionList.class);
        assertEquals(3, list.size());
        select("A002");
        waitFor(BetSettingsForm.class);
        // A002 starts with method 1, format B-S-A-C-4A and box format "**".
        assertEquals(1, chosen(Strings.BET_METHOD_LABEL[1]));
        assertEquals("B-S-A-C-4A", text(item(Strings.BET_FORMAT_LABEL[1])));
        assertEquals("**", text(item(Strings.BOX_FORMAT_LABEL[1])));
        choose(Strings.BET_METHOD_LABEL[1], 0);
        choose(Strings.BET_FORMAT_LABEL[1], 1);
        choose(Strings.BOX_FORMAT_LABEL[1], 0);
        type(Strings.passwordLabel[1], "1234");
        fire(Strings.confirmLabel[1]);
        // 1234 is no longer the password, so nothing reaches the server, as the next line checks.
        alert(Strings.wrongPasswordText[1]);
        assertTrue(account("A002").endsWith("|/|B-S-A-C-4A|1|**"));
        type(Strings.passwordLabel[1], "4321");
        fire(Strings.confirmLabel[1]);
        assertTrue(result(BetResultForm.class), text().contains("A002 Bala saved"));
        // Choices 0, 1 and 0 are stored on the server as "*", "B-S-4A-A-C" and "*".
        assertTrue(account("A002").endsWith("|*|B-S-4A-A-C|1|*"));
        fire(Strings.backLabel[1]);
        waitFor(BetSelectionList.class);
        select("A002");
        waitFor(BetSettingsForm.class);
        // Reopening the form shows the values the server now holds.
        assertEquals(0, chosen(Strings.BET_METHOD_LABEL[1]));
        assertEquals("B-S-4A-A-C", text(item(Strings.BET_FORMAT_LABEL[1])));
        assertEquals("*", text(item(Strings.BOX_FORMAT_LABEL[1])));
        fire(Strings.backLabel[1]);
        waitFor(BetSelectionList.class);
        fire(Strings.backLabel[1]);
        waitFor(MenuList.class);
    }

    @Test
    public void d_memberPasswordAndStatusAreSavedAndARefusalShown() {
        open(5);
        waitFor(SelectionList.class);
        select("Bala - Kedai Bala");
        waitFor(StatusEditForm.class);
        assertEquals("A002", text(item(Strings.userIdLabel[1])));
        // A002 starts locked, with status 0 and password 2222 in its record.
        assertEquals(Strings.statusLockedLabel[1], text(item(Strings.statusLabel[1])));
        type(Strings.newPasswordLabel[1], "a@b");
        fire(Strings.submitLabel[1]);
        // The password "a@b" is refused with the errorCode7 text, and the record stays unchanged.
        assertTrue(result(ReceiptResultForm.class), text().endsWith(TextUtil.lookupText(Config.errorCode7, (short) 1)));
        assertTrue(account("A002").startsWith("A002|Bala|Kedai Bala|0|2222|"));
        fire(Strings.backLabel[1]);
        waitFor(SelectionList.class);
        select("Bala - Kedai Bala");
        waitFor(StatusEditForm.class);
        type(Strings.newPasswordLabel[1], "99+9 9");
        choose(Strings.statusLabel[1], 0);
        fire(Strings.submitLabel[1]);
        assertTrue(result(ReceiptResultForm.class), text().contains("A002 Bala: "));
        // "99+9 9" is stored exactly as typed, plus sign and space included, and status choice 0
        // is saved as 1.
        assertTrue(account("A002").startsWith("A002|Bala|Kedai Bala|1|99+9 9|"));
        fire(Strings.backLabel[1]);
        waitFor(SelectionList.class);
        select("Bala - Kedai Bala");
        waitFor(StatusEditForm.class);
        assertEquals(Strings.statusActiveLabel[1], text(item(Strings.statusLabel[1])));
        fire(Strings.backLabel[1]);
        waitFor(SelectionList.class);
        fire(Strings.backLabel[1]);
        waitFor(MenuList.class);
    }

    @Test
    public void e_listLoadersKeepTheRefusalText() throws InterruptedException {
        // the password changed on the server behind the phone's back: each list is refused
        assertTrue(server.call(Config.passwordPath, "u=demo&p=4321&npw=5555").startsWith("1;"));
        try {
            // The loaders are indexed by entry - 4, so entries 4, 5 and 6 map to the three form
            // types in order.
            Class<?>[] loaders = {BetListForm.class, ListLoaderScreen.class, LoadingForm.class};
            for (int entry = 4; entry <= 6; entry++) {
                open(entry);
                waitFor(loaders[entry - 4]);
                waitForText(TextUtil.lookupText(Config.errorCode1, (short) 1));
                Thread.sleep(200); // the loader's thread has ended: the text stays
                // After the 200 ms wait, the refusal text must still be the end of the form's
                // text.
                assertTrue(text(), text().endsWith(TextUtil.lookupText(Config.errorCode1, (short) 1)));
                fire(Strings.backLabel[1]);
                waitFor(MenuList.class);
            }
        } finally {
            // Restores 4321 so the later tests can still log in, even if this test fails.
            server.call(Config.passwordPath, "u=demo&p=5555&npw=4321");
        }
    }

    @Test
    public void f_creditTransferMovesBalancesAndRefusals() {
        open(6);
        waitFor(BetEntryList.class);
        // Ali is A001 with a balance of 500.00.
        assertEquals("Ali - Balance 500.00", ((BetEntryList) current()).getString(0));
        ((BetEntryList) current()).setSelectedIndex(0, true);
        fire(Strings.INFO[1]);
        assertTrue(lines(PidQueryForm.class), lines(PidQueryForm.class).startsWith("A001 Ali"));
        fire(Strings.backLabel[1]);
        waitFor(BetEntryList.class);
        select("Ali - Balance 500.00");
        waitFor(BetInputForm.class);
        assertEquals("Ali", text(item(Strings.NAME_LABEL[1])));
        type(Strings.AMOUNT_LABEL[1], "100");
        type(Strings.passwordLabel[1], "1234");
        fire(Strings.saveLabel[1]);
        alert(Strings.wrongPasswordText[1]);
        // The wrong password records no transfer at all.
        assertTrue(server.transfers().isEmpty());
        type(Strings.passwordLabel[1], "4321");
        fire(Strings.saveLabel[1]);
        assertTrue(lines(AmountQueryForm.class), lines(AmountQueryForm.class).startsWith("Deposit MYR 100.00 A001 Ali"));
        assertTrue(account("A001").contains("|600.00|"));
        // 100 moves from the agent's account to A001: A001 goes from 500.00 to 600.00 and the
        // agent's account shows 4900.00.
        assertTrue(account("0123456789").contains("|4900.00|"));
        fire(Strings.backLabel[1]);
        waitFor(BetEntryList.class);
        assertEquals("Ali - Balance 600.00", ((BetEntryList) current()).getString(0));
        // more than the agent holds: refused, nothing moves
        select("Bala - Balance 100.00");
        waitFor(BetInputForm.class);
        type(Strings.AMOUNT_LABEL[1], "99999");
        type(Strings.passwordLabel[1], "4321");
        fire(Strings.saveLabel[1]);
        String refused = lines(AmountQueryForm.class);
        // The amount 99999 is refused with a text that mentions credit.
        assertTrue(refused, refused.toLowerCase().contains("credit"));
        assertTrue(account("A002").contains("|100.00|"));
        // Only the first transfer exists; the refused one moved nothing.
        assertEquals(1, server.transfers().size());
        fire(Strings.backLabel[1]);
        waitFor(BetEntryList.class);
        fire(Strings.backLabel[1]);
        waitFor(MenuList.class);
    }

    @Test
    public void g_backWhileAListLoadsStaysOnTheMenu() throws InterruptedException {
        Class<?>[] loaders = {BetListForm.class, ListLoaderScreen.class, LoadingForm.class};
        for (int entry = 4; entry <= 6; entry++) {
            synchronized (server) { // the server answers once the user has gone back
                open(entry);
                waitFor(loaders[entry - 4]);
                fire(Strings.backLabel[1]);
                waitFor(MenuList.class);
            }
            // The lock is released only after the user is back on the menu, so the late reply
            // arrives during this sleep and must not replace MenuList.
            Thread.sleep(1000);
            assertTrue(text(), current() instanceof MenuList);
        }
    }

    @Test
    public void h_aPasswordWithPlusAndSpaceReachesTheServerAsTyped() {
        changePassword("4321", "43 2+1");
        assertTrue(result(PasswordResultForm.class), text().endsWith(Strings.successText[1]));
        // In the form-encoded query '+' decodes to a space and %2B to a plus sign, so this is the
        // password "43 2+1".
        assertTrue(server.call(Config.loginPath, "u=demo&p=43+2%2B1").startsWith("1;"));
        fire(Strings.backLabel[1]);
        open(4); // the next request carries the new password
        // Loading the three accounts succeeds only if the app now sends the changed password.
        assertEquals(3, waitFor(BetSelectionList.class).size());
    }
}
