package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;

import com.intel.bluetooth.BlueCoveImpl;

/**
 * Test helper: runs a MIDlet in-process under MicroEmulator's Headless with --usesystemclassloader,
 * so tests and MIDlet share statics. One MIDlet at a time; start() again (or restart()) destroys the
 * previous one. Commands are fired from the calling thread, as MicroEmulator's own soft keys do; keys go
 * through the event queue; sync() waits until the event queue has caught up.
 */
public final class Emulator {
    /**
     * Shared limit in milliseconds for start(), onUi() and every waitUntil(); tests may raise it.
     */
    public static long timeout = 15000;
    /** Record stores of --rms file go here (a suite-NAME folder each), not ~/.microemulator. */
    public static final File RMS = new File(System.getProperty("java.io.tmpdir"), "midlet-rms-" + System.nanoTime());
    static String started;
    static MIDlet midlet;
    static boolean bluetooth;

    static {
        // Removes the stores when the JVM exits, even if no test calls wipeRms().
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(RMS)));
    }

    private Emulator() {
    }

    /** Starts the MIDlet class (Headless, file RMS in RMS, BlueCove emulator stack); returns it after startApp. */
    public static MIDlet start(final String midletClass) throws Exception {
        // Set up before Headless starts, so the MIDlet's threads get the default stack.
        bluetooth();
        // Config.meHome is private; pointing it at RMS sends "--rms file" stores there.
        Field home = Config.class.getDeclaredField("meHome");
        home.setAccessible(true);
        home.set(null, RMS);
        // Kept to tell a newly started MIDlet from a previous one still registered.
        final MIDlet before = MIDletBridge.getCurrentMIDlet();
        // On its own daemon thread so a startApp that never returns is caught by the join timeout
        // and cannot keep the JVM alive.
        Thread t = new Thread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", midletClass}),
                "headless-start");
        t.setDaemon(true);
        t.start();
        t.join(timeout);
        assertTrue("startApp of " + midletClass + " did not return", !t.isAlive());
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        // Must be a new instance of exactly this class. A failed start leaves the old or no MIDlet
        // current.
        assertTrue(midletClass + " did not start, see log", m != before && m != null && m.getClass().getName().equals(midletClass));
        started = midletClass;
        midlet = m;
        // Lets the first setCurrent of startApp take effect before the caller looks at the screen.
        sync();
        return m;
    }

    /** destroyApp(true) as the emulator does; MIDlet threads and static state are left as they are. */
    public static void stop() throws Exception {
        if (running()) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    public static MIDlet restart() throws Exception {
        stop();
        return start(started);
    }

    /** Deletes all record stores (call before start()). */
    public static void wipeRms() {
        delete(RMS);
    }

    static void delete(File f) {
        // listFiles gives null for a plain or missing file, so this recursion stops there. A
        // missing RMS folder is no error.
        File[] fs = f.listFiles();
        for (int i = 0; fs != null && i < fs.length; i++) {
            delete(fs[i]);
        }
        f.delete();
    }

    /** The started MIDlet, still set after it has exited. */
    public static MIDlet midlet() {
        return midlet;
    }

    /** False once the MIDlet called notifyDestroyed() (the emulator then shows its launcher) or was stopped. */
    public static boolean running() {
        // All three are needed: the instance is kept after exit, and the bridge may hold another
        // MIDlet or no context.
        return midlet != null && MIDletBridge.getCurrentMIDlet() == midlet && MIDletBridge.getMIDletContext(midlet) != null;
    }

    public static Display display() {
        return Display.getDisplay(midlet);
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Runs r on MicroEmulator's event thread (Display.callSerially) and waits for it. */
    public static void onUi(final Runnable r) {
        // A one-element array, since the lambda cannot assign a local; it carries the error back
        // to this thread.
        final Throwable[] err = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, which is what makes sync() work.
        display().callSerially(() -> {
            try {
                r.run();
            } catch (Throwable e) {
                err[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread stuck or dead (an exception in keyPressed/paint/callSerially kills it)",
                    done.await(timeout, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (err[0] != null) {
            // Rethrown on the calling thread, so a failure on the event thread fails the test.
            throw new RuntimeException(err[0]);
        }
    }

    /** Waits until events queued so far (setCurrent, keys, callSerially) have run. */
    public static void sync() {
        // With no running MIDlet nothing drains the queue, and onUi would only wait out the
        // timeout.
        if (running()) {
            onUi(() -> { });
        }
    }

    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + timeout;
        // The condition is checked before the clock, so one that became true right at the deadline
        // still passes. It is polled every 20 ms.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; screen: " + text());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the current Displayable is a type (e.g. Alert.class, SettingsForm.class) and returns it. */
    public static <T> T waitFor(final Class<T> type) {
        waitUntil(type.getName(), () -> type.isInstance(current()));
        // The type can match before the screen's own queued events have run.
        sync();
        return type.cast(current());
    }

    /** Waits until text() of the screen contains s. */
    public static void waitForText(final String s) {
        waitUntil("text " + s, () -> text().contains(s));
    }

    static Object call(Object o, Class<?> c, String name) {
        try {
            // Looked up on c, not on o's class, so methods declared on Displayable are found for
            // every subclass.
            Method m = c.getDeclaredMethod(name);
            m.setAccessible(true);
            return m.invoke(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Commands the user can pick on the current screen (for a Form including the focused item's). */
    @SuppressWarnings("unchecked")
    public static List<Command> commands() {
        return (List<Command>) call(current(), Displayable.class, "getCommands");
    }

    public static Command command(String label) {
        for (Command c : commands()) {
            // First match wins, on the short or the long label.
            if (label.equals(c.getLabel()) || label.equals(c.getLongLabel())) {
                return c;
            }
        }
        fail("no command " + label + " on " + text());
        // Not reached, since fail() throws.
        return null;
    }

    /** Presses the command with this label (an Alert's default one is "OK"). */
    public static void fire(String label) {
        fire(command(label));
    }

    public static void fire(Command c) {
        Displayable d = current();
        // Fails here instead of pressing a command with no listener.
        assertNotNull("no command listener on " + d, call(d, Displayable.class, "getCommandListener"));
        // Called on the test thread, not the event thread; sync() then lets its effects run.
        access().commandAction(c, d);
        sync();
    }

    /** On a List: selects the entry and, for an IMPLICIT list, fires its select command. */
    public static void select(int index) {
        javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) current();
        l.setSelectedIndex(index, true);
        if (isImplicit(l)) {
            try {
                // The List keeps its select command in a private field; when it is null, only the
                // selection changes.
                Field f = javax.microedition.lcdui.List.class.getDeclaredField("selCommand");
                f.setAccessible(true);
                CommandListener cl = (CommandListener) call(l, Displayable.class, "getCommandListener");
                Command c = (Command) f.get(l);
                if (cl != null && c != null) {
                    cl.commandAction(c, l);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        sync();
    }

    public static void select(String entry) {
        javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < l.size(); i++) {
            // Exact text only; the first equal entry is chosen.
            if (l.getString(i).equals(entry)) {
                select(i);
                return;
            }
        }
        fail("no entry " + entry + " in " + text());
    }

    static boolean isImplicit(javax.microedition.lcdui.List l) {
        try {
            Field f = javax.microedition.lcdui.List.class.getDeclaredField("choiceGroup");
            f.setAccessible(true);
            Field t = ChoiceGroup.class.getDeclaredField("choiceType");
            t.setAccessible(true);
            // Reads the List's private choice group and that group's private type.
            return t.getInt(f.get(l)) == Choice.IMPLICIT;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The Form item whose label equals (or starts with) label. */
    public static Item item(String label) {
        Form f = (Form) current();
        for (int i = 0; i < f.size(); i++) {
            String l = f.get(i).getLabel();
            // Also matches a label with padding or a suffix, e.g. " Phone:" for "Phone"; the first
            // such item in form order wins.
            if (l != null && (l.equals(label) || l.trim().startsWith(label))) {
                return f.get(i);
            }
        }
        fail("no item " + label + " in " + text());
        return null;
    }

    public static Item item(int index) {
        return ((Form) current()).get(index);
    }

    /** Types into the TextField with this label (or into the current TextBox), as the user would. */
    public static void type(String label, String s) {
        // A TextBox has no items, so the label is ignored.
        if (current() instanceof TextBox) {
            ((TextBox) current()).setString(s);
        } else {
            type(item(label), s);
        }
    }

    public static void type(int index, String s) {
        type(item(index), s);
    }

    static void type(Item i, String s) {
        ((TextField) i).setString(s);
        // MIDP does not notify the ItemStateListener for a programmatic setString, so it is done
        // here as a user's edit would.
        i.notifyStateChanged();
        sync();
    }

    /** Presses and releases a key on the current screen (Canvas.KEY_NUM0.., game keys' codes). */
    public static void key(int code) {
        // Pressed and released at once, so no key repeat takes place.
        access().keyPressed(code);
        access().keyReleased(code);
        sync();
    }

    /** key() for each character: digits, '*' and '#' are their own key codes. */
    public static void keys(String s) {
        for (int i = 0; i < s.length(); i++) {
            // A char is its own key code: '0' is 48 (KEY_NUM0), '*' 42 (KEY_STAR), '#' 35
            // (KEY_POUND).
            key(s.charAt(i));
        }
    }

    /** Value of an item: TextField/StringItem text, ChoiceGroup selection, Gauge value... */
    public static String text(Item i) {
        if (i instanceof StringItem) {
            return ((StringItem) i).getText();
        } else if (i instanceof TextField) {
            return ((TextField) i).getString();
        } else if (i instanceof ChoiceGroup) {
            ChoiceGroup c = (ChoiceGroup) i;
            // No selection gives "".
            return c.getSelectedIndex() < 0 ? "" : c.getString(c.getSelectedIndex());
        } else if (i instanceof Gauge) {
            return String.valueOf(((Gauge) i).getValue());
        } else if (i instanceof DateField) {
            return String.valueOf(((DateField) i).getDate());
        }
        // Any other item falls back to its toString().
        return String.valueOf(i);
    }

    /** The current screen as text: title, then items / entries / alert text, one a line. */
    public static String text() {
        Displayable d = current();
        if (d == null) {
            return "(nothing)";
        }
        StringBuilder b = new StringBuilder(d.getClass().getName()).append(": ").append(d.getTitle());
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                // An item with no label shows as "null".
                b.append('\n').append(f.get(i).getLabel()).append(" = ").append(text(f.get(i)));
            }
        } else if (d instanceof javax.microedition.lcdui.List) {
            javax.microedition.lcdui.List l = (javax.microedition.lcdui.List) d;
            for (int i = 0; i < l.size(); i++) {
                b.append('\n').append(l.isSelected(i) ? "> " : "  ").append(l.getString(i));
            }
        } else if (d instanceof Alert) {
            b.append('\n').append(((Alert) d).getString());
        } else if (d instanceof TextBox) {
            b.append('\n').append(((TextBox) d).getString());
        }
        return b.toString();
    }

    /**
     * BlueCove emulator stack: in-process air (bluecove.emu.rmiRegistryPort=0) unless the system properties
     * already say otherwise (e.g. port 8090 of a running EmuServer). The first stack becomes the default of
     * every thread, so a stand-in device's thread can have its own.
     */
    public static synchronized void bluetooth() throws Exception {
        if (bluetooth) {
            return;
        }
        // Only set when not already given, so a run can use an external EmuServer instead.
        if (System.getProperty("bluecove.stack") == null) {
            System.setProperty("bluecove.stack", "emulator");
        }
        if (System.getProperty("bluecove.emu.rmiRegistryPort") == null) {
            System.setProperty("bluecove.emu.rmiRegistryPort", "0");
        }
        // The first stack created on this thread becomes every thread's default. The flag and
        // synchronized keep a second start() from doing this again.
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        bluetooth = true;
    }
}
