/*
 * Drives the real S88 in MicroEmulator through the version list, the login form, pause and resume,
 * the empty-login check, and the exit question. No server is started here. The tests run in name
 * order on one running MIDlet, and each one continues from the screen the previous test left.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The real S88 in MicroEmulator: version list, login form (kept over a pause), its checks and the exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @BeforeClass
    public static void up() throws Exception {
        // The record store is wiped so the login form opens empty, which test b relies on.
        wipeRms();
        start("unnamed.S88");
    }

    @Test
    public void a_versionListOpensLoginFormInChosenLanguage() {
        LanguageListScreen versions = waitFor(LanguageListScreen.class);
        assertEquals("Ver " + S88.versionString, versions.getTitle());
        assertEquals(2, versions.size());
        // Index 1 selects the language that the [1] entries of Strings hold.
        select(1);
        Form login = waitFor(Form.class);
        assertEquals(Strings.loginTitle[1], login.getTitle());
        assertEquals(1, S88.languageIndex);
    }

    @Test
    public void ab_pauseAndResumeKeepTheLoginFormAndItsText() throws Exception {
        Form login = waitFor(Form.class);
        type(Strings.usernameLabel[1], "demo");
        MIDletAccess platform = MIDletBridge.getMIDletAccess(midlet());
        platform.pauseApp();
        platform.startApp();
        sync();
        // The same Form instance must be current after resume, and it must still hold the typed
        // text.
        assertSame(login, current());
        assertEquals("demo", text(item(Strings.usernameLabel[1])));
    }

    @Test
    public void b_emptyLoginIsRefused() {
        fire(Strings.loginLabel[1]);
        Alert alert = waitFor(Alert.class);
        assertEquals(Strings.loginErrorText[1], alert.getString());
    }

    @Test
    public void c_aboutReturnsToVersionsAndExitQuestionGoesBackOrExits() {
        // Dismisses the alert that test b left open.
        fire("OK");
        // The first pass answers Back and must land on the login form again. The second pass
        // answers Exit, which ends the MIDlet.
        for (String answer : new String[] {Strings.backLabel[1], Strings.exitLabel[1]}) {
            assertEquals(Strings.loginTitle[1], waitFor(Form.class).getTitle());
            fire(Strings.aboutLabel[1]);
            waitFor(LanguageListScreen.class);
            fire("Back");
            Alert confirm = waitFor(Alert.class);
            assertEquals(Strings.exitConfirmText[1], confirm.getString());
            fire(answer);
        }
        waitUntil("the MIDlet ends", () -> !running());
    }
}
