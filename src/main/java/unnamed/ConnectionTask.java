/*
 * Shows a loading canvas and runs a given job on a new thread. startWorker displays the canvas
 * first and then starts the thread, whose run simply calls the job.
 */
package unnamed;

public final class ConnectionTask extends ItemListCanvas implements Runnable {

    private S88 midlet;
    private Thread worker;
    private Runnable job;

    public ConnectionTask(S88 midlet, String title, Runnable job) {
        this.midlet = midlet;
        this.job = job;
        setTitle(title);
        setFont(midlet.getFont());
        setItems(new String[]{Strings.loadingText[S88.languageIndex]});
    }

    public final void run() {
        System.out.println("Execute Job");
        job.run();
    }

    public final Thread startWorker() {
        midlet.showDisplayable(this);
        worker = new Thread(this);
        System.out.println("Starting Display Thread...");
        worker.start();
        return worker;
    }

    public final void stopWorker() {
        // Only drops the reference. The running thread is not interrupted.
        worker = null;
    }
}
