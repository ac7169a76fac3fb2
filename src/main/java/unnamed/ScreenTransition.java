/*
 * Shows a loading canvas while a worker thread runs the target's run method, if it has one. It
 * then calls the target's goBack so the target's own screen replaces the canvas.
 */
package unnamed;

public final class ScreenTransition extends ItemListCanvas implements Runnable {

    private S88 midlet;
    private BackListener listener;
    private Thread worker;

    public ScreenTransition(S88 mainMidlet, String title, BackListener backTarget) {
        midlet = mainMidlet;
        listener = backTarget;

        setTitle(title);
        setFont(mainMidlet.getFont());
        setItems(new String[]{Strings.loadingText[S88.languageIndex]});
    }

    public final void run() {
        if (listener instanceof Runnable) {
            ((Runnable) listener).run();
        }
        // goBack runs on the worker thread, after the work is done.
        worker = null;
        listener.goBack();
        System.out.println("Loading Done, Show Display...");
    }

    public final Thread startWorker() {
        midlet.showDisplayable(this);
        worker = new Thread(this);
        System.out.println("Starting Display Thread...");
        worker.start();
        return worker;
    }
}
