package common;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Long work (MIDI transfers, pastes) off the event thread: {@link #work()} runs in the background,
 * {@link #done()} on the event thread afterwards. A failure is logged and shown on the host.
 */
public abstract class BackgroundTask extends SwingWorker<Void, Void> {
    private final Application host;

    protected BackgroundTask(Application host) {
        this.host = host;
    }

    /**
     * The work, run in the background.
     */
    public abstract void work() throws Exception;

    @Override
    protected final Void doInBackground() {
        try {
            work();
        } catch (Throwable t) {
            Log.error("Application Error", t);
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(host, String.valueOf(t.getMessage()),
                    Application.getTitle() + " Error", JOptionPane.ERROR_MESSAGE));
        }
        return null;
    }

    /**
     * Runs on the event thread once the work has finished; does nothing unless overridden.
     */
    @Override
    public void done() {
    }
}
