// Stand-in for the Bluetooth receipt printer, on BlueCove's emulated Bluetooth (bluecove-emu).
// A device "BT Printer" at ADDRESS, discoverable (GIAC), with a serial-port service on RFCOMM channel
// 1 (the first service of a device gets channel 1), for btspp://<ADDRESS>:1;... Each connection is
// one job: its bytes are kept for tests (awaitJob), appended raw to the file named by system
// property printer.log (default target/printer.log), and printed to stdout without the ESC/POS
// commands. The friendly name comes from the emulator settings in CONFIG_FILE
// (stubs/printer/bluecove.emulator.properties), which the EmuServer reads.
// Process: java printer.PrinterStandIn joins the EmuServer at bluecove.emu.rmiRegistryPort (run.sh).
// Tests: startEmuServer("0") before Emulator.start() (in-process air), then start(), stop().
package printer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.MicroeditionConnector;

public final class PrinterStandIn implements Runnable {
    public static final String ADDRESS = "0B1000000099";
    public static final String NAME = "BT Printer";
    /** EmuServer settings: the printer's name and class, a 3 s inquiry (relative to the project folder). */
    public static final String CONFIG_FILE = "stubs/printer/bluecove.emulator.properties";

    private final List<byte[]> jobs = new ArrayList<byte[]>();
    private int taken;
    private StreamConnectionNotifier notifier;
    private Throwable failure;
    private boolean stopped;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println(NAME + " " + ADDRESS + " listening on RFCOMM channel 1");
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * Makes this JVM use the emulated stack with the printer's settings (CONFIG_FILE). port "0":
     * in-process server without RMI, as Emulator.bluetooth() uses when no port is set. Call before
     * Emulator.start(): the server reads its settings once, when the first device joins.
     */
    public static void startEmuServer(String port) {
        System.setProperty("bluecove.emulator.properties", CONFIG_FILE);
        System.setProperty("bluecove.stack", "emulator");
        System.setProperty("bluecove.emu.rmiRegistryPort", port);
    }

    /**
     * Starts the printer on its own emulated device (a thread-local stack) and returns once it listens.
     * The JVM's default stack, the one the MIDlet's threads share, is left as it is: Emulator.bluetooth()
     * sets it (from the thread that starts the MIDlet), before or after this call.
     */
    public static PrinterStandIn start() throws IOException, InterruptedException {
        PrinterStandIn p = new PrinterStandIn();
        Thread t = new Thread(p, "printer-stand-in");
        t.setDaemon(true);
        t.start();
        synchronized (p) {
            while (p.notifier == null && p.failure == null) p.wait();
        }
        if (p.failure != null) throw new IOException("printer stand-in did not start: " + p.failure, p.failure);
        return p;
    }

    public void run() {
        try {
            BlueCoveImpl.useThreadLocalBluetoothStack();
            BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
            BlueCoveImpl.setConfigProperty("bluecove.deviceAddress", ADDRESS);
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            StreamConnectionNotifier n = (StreamConnectionNotifier) MicroeditionConnector.open(
                    "btspp://localhost:0000110100001000800000805F9B34FB;name=" + NAME);
            synchronized (this) {
                notifier = n;
                notifyAll();
            }
            while (true) {
                StreamConnection c = n.acceptAndOpen();
                ByteArrayOutputStream job = new ByteArrayOutputStream();
                try {
                    InputStream in = c.openInputStream();
                    byte[] buf = new byte[512];
                    for (int r; (r = in.read(buf)) != -1;) job.write(buf, 0, r);
                    c.close();
                } catch (IOException dropped) { // the job is what arrived before the link broke
                }
                record(job.toByteArray());
            }
        } catch (Throwable e) {
            synchronized (this) {
                if (notifier == null) failure = e;
                notifyAll();
            }
        } finally {
            try {
                synchronized (this) {
                    while (notifier != null && !stopped) wait(); // stop() is closing the notifier
                }
                BlueCoveImpl.shutdownThreadBluetoothStack(); // releases the device and its address
            } catch (Exception e) { // the JVM's shutdown hook got there first
            }
        }
    }

    private void record(byte[] job) {
        synchronized (this) {
            jobs.add(job);
            notifyAll();
        }
        System.out.println(NAME + " printed " + job.length + " bytes:\n" + text(job));
        File log = new File(System.getProperty("printer.log", "target/printer.log")).getAbsoluteFile();
        log.getParentFile().mkdirs();
        try {
            OutputStream out = new FileOutputStream(log, true);
            out.write(job);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The next job (all bytes of one connection) not yet returned, or null after timeoutMillis. */
    public synchronized byte[] awaitJob(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (taken == jobs.size()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
        return jobs.get(taken++);
    }

    /** A job's text: 0x00, ESC @, ESC ! n and GS ! n dropped, decoded as the app's getBytes() encoded it. */
    public static String text(byte[] job) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < job.length; i++) {
            if (job[i] == 0x1B || job[i] == 0x1D) i += (i + 1 < job.length && job[i + 1] == '@') ? 1 : 2;
            else if (job[i] != 0) out.write(job[i]);
        }
        return new String(out.toByteArray());
    }

    /** Closes the service; the printer's device leaves the air and start() may run again. */
    public void stop() throws IOException {
        try {
            notifier.close();
        } finally {
            synchronized (this) {
                stopped = true;
                notifyAll();
            }
        }
    }
}
