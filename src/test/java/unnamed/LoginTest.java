/*
 * Runs the login flow of the real S88 MIDlet against a BettingServer that the class starts once
 * and stops at the end. JUnit runs the tests in name order on one running app, and each test
 * starts on the screen the previous one left. login() fills the form the way a user would and
 * waits for the reply; it returns the result text, or null once the app has moved past
 * LoginResultForm. Test d leaves a saved session behind, and test e restarts the app to check it.
 * enter() and url() are also used by the other test classes.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.BettingServer;

/** The login job: the real LoginResultForm against the betting-server stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    /**
     * Shared by all tests and by url(). It is started in up() and stopped in down().
     */
    static BettingServer server;

    @BeforeClass
    public static void up() throws Exception {
        // Port 0 is passed to start, so no test hardcodes a port; every URL is built from
        // server.port().
        server = BettingServer.start(0, BettingServer.DEFAULT_DATA);
        // Clearing the record store first means no saved session pre-fills the login form before
        // the tests begin.
        wipeRms();
        start("unnamed.S88");
        waitFor(LanguageListScreen.class);
        select(1);
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Types the login form as the user does and presses Login. */
    static String login(String user, String password, String url) {
        waitForLoginForm();
        type(Strings.usernameLabel[1], user);
        type(Strings.passwordLabel[1], password);
        type(Strings.urlLabel[1], url);
        fire(Strings.loginLabel[1]);
        // The wait ends in one of two cases: the app has left LoginResultForm, which is what a
        // successful login does, or the form's first item no longer shows the loading text.
        waitUntil("the login reply", () -> !(current() instanceof LoginResultForm)
                || !Strings.loadingText[1].equals(text(((Form) current()).get(0))));
        // A null return means the app went past the result form, and callers take that as a
        // successful login.
        return current() instanceof LoginResultForm ? text(((Form) current()).get(0)) : null;
    }

    /** From the version list: English, then a login that reaches the start screen (used by the other tests). */
    static void enter(BettingServer server, String user, String password) {
        waitFor(LanguageListScreen.class);
        select(1);
        // A refused login makes this assert fail, and the returned text is shown in the failure
        // message.
        assertNull(login(user, password, "127.0.0.1:" + server.port()));
        waitFor(ServerListScreen.class);
    }

    static void waitForLoginForm() {
        // LoginResultForm is excluded so that the result form is not taken for the login form.
        waitUntil("the login form", () -> current() instanceof Form && !(current() instanceof LoginResultForm)
                && Strings.loginTitle[1].equals(current().getTitle()));
    }

    static String url() {
        return "127.0.0.1:" + server.port();
    }

    @Test
    public void a_wrongPasswordIsRefusedWithItsText() {
        String shown = login("demo", "nope", url());
        // Only the errorCode1 prefix is checked; the rest of the text is not fixed.
        assertTrue(shown, shown.startsWith(Config.errorCode1));
        // Continue returns to the login form, which the next test's login() expects.
        fire(Strings.continueLabels[1]);
        waitForLoginForm();
    }

    @Test
    public void b_pendingAndRejectedAgentsShowTheirTextAndGoBack() {
        assertEquals(Strings.pendingTexts[1], login("wait", "1234", url()));
        fire(Strings.continueLabels[1]);
        assertEquals(Strings.rejectedTexts[1], login("nope", "1234", url()));
        fire(Strings.continueLabels[1]);
        waitForLoginForm();
    }

    @Test
    public void c_stoppedServerShowsTheErrorText() throws Exception {
        // A second server is started only to get a port and then stopped, so this login goes to a
        // port whose server is already gone.
        BettingServer down = BettingServer.start(0, BettingServer.DEFAULT_DATA);
        String url = "127.0.0.1:" + down.port();
        down.stop();
        assertEquals(Strings.responseErrorMessages[1], login("demo", "1234", url));
        fire(Strings.continueLabels[1]);
    }

    @Test
    public void d_goodLoginOpensTheStartScreen() {
        // A successful login that leaves the app on the start screen and stores the session that
        // test e reads.
        assertNull(login("demo", "1234", url()));
        ServerListScreen start = waitFor(ServerListScreen.class);
        AppState state = AppState.getInstance();
        assertTrue(state.isStatusOk());
        // The currencies, the channels and the row count all come from DEFAULT_DATA.
        assertArrayEquals(new String[] {"MYR", "SGD"}, state.getCurrencies());
        assertEquals(2, state.getChannels().size());
        assertEquals("A001", ((Account) state.getChannels().elementAt(0)).getCode());
        assertEquals(49, ((S88) midlet()).getRowCount());
        // one line per currency, then the entries of handleMenuAction 1..10
        assertEquals(2 + 10, start.size());
        // Index 1 is the second currency line, SGD, which follows MYR.
        assertTrue(start.getString(1).endsWith("(SGD)"));
    }

    @Test
    public void e_sessionRecordComesBackAtTheNextStart() throws Exception {
        // languageIndex is reset to 0 before the restart, so the 1 checked next can only have come
        // from the stored session record.
        S88.languageIndex = 0;
        restart();
        assertEquals(1, S88.languageIndex);
        waitFor(LanguageListScreen.class);
        select(1);
        waitForLoginForm();
        assertEquals("demo", ((TextField) item(Strings.usernameLabel[1])).getString());
        assertEquals(url(), ((TextField) item(Strings.urlLabel[1])).getString());
        // The username and URL come back from the record, but the password field comes back empty.
        assertEquals("", ((TextField) item(Strings.passwordLabel[1])).getString());
    }
}
