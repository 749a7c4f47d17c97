/*
 * Runs the whole program through its Swing window. Files are written from fixtures into a
 * temporary folder, the program's main is called with their paths, and menus, dialogs and tables
 * are then driven from the test thread. Component access goes through edt, which blocks until the
 * event thread has run the code. clickLater posts clicks that open modal dialogs, so that dialog,
 * answer and choose can find and close those dialogs from the test thread. Windows are disposed
 * before each start and after each test, so no window is carried from one test into the next.
 */
package welveRio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import common.AppFrame;
import common.FileType;
import welveRio.table.SynthTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The program's window as the user runs it: the start, the File menu and the Edit menu. The
 * static helpers drive the window and its dialogs for the other window tests too.
 */
public class WindowTest {
    /**
     * A fresh folder for each test; file numbers its files by how many entries the folder holds
     * already.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void close() {
        // Also disposes dialogs left open by a failing test, so the next start finds only its own
        // frame.
        closeWindows();
    }

    public static void closeWindows() {
        // Disposal runs on the event thread, so it does not race with Swing events still queued.
        edt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    /** Runs the code on the event thread and waits for it. */
    public static void edt(Runnable code) {
        try {
            SwingUtilities.invokeAndWait(code);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void await(BooleanSupplier condition) {
        // Polls every 25 ms, up to 200 times (about five seconds), then checks once more, so a
        // condition met during the last wait still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            pause(25);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A file of the type with the fixture's content. */
    public static File file(TemporaryFolder tmp, FileType type) throws Exception {
        An1xSynth synth = Fixture.synth(type);
        // The name takes the count of entries already in the folder, so two files in one test get
        // distinct names: the first is f0 and the next f1, each with the type's string form as
        // extension.
        synth.setFile(tmp.newFile("f" + tmp.getRoot().list().length + "." + type));
        // save writes the fixture's content into the new file, so the returned file holds data the
        // program can open.
        synth.save();
        return synth.getFile();
    }

    /** Starts the program with the README's main and returns its desktop once the files are open. */
    public static An1xFactory start(File... files) {
        // Windows from an earlier start are closed first, because the search below takes the first
        // showing frame whose content pane is the desktop.
        closeWindows();
        String[] args = new String[files.length];
        for (int i = 0; i < files.length; i++)
            args[i] = files[i].getPath();
        An1xFactory.main(args);
        // The empty call waits until everything queued on the event thread so far has run, so the
        // frame and any opened files are in place before the search.
        edt(() -> { });
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && ((JFrame) f).getContentPane() instanceof An1xFactory)
                return (An1xFactory) ((JFrame) f).getContentPane();
        }
        throw new AssertionError("no window");
    }

    /** The menu item at the path; each menu on the way is selected, as a click on it does. */
    public static JMenuItem item(An1xFactory app, String... path) {
        // The walk starts at the menu bar of the frame that holds the desktop.
        MenuElement at = ((JFrame) SwingUtilities.getWindowAncestor(app)).getJMenuBar();
        for (String name : path) {
            MenuElement next = null;
            // A JMenu's getSubElements holds only its popup, so a menu's items are taken from its
            // popup menu; the menu bar gives its menus directly.
            for (MenuElement c : at instanceof JMenu ? ((JMenu) at).getPopupMenu().getSubElements() : at.getSubElements()) {
                // The loop does not stop at a match, so when two items share a text the last one
                // wins.
                if (((JMenuItem) c).getText().equals(name))
                    next = c;
            }
            assertTrue(name, next != null);
            if (next instanceof JMenu) {
                JMenu menu = (JMenu) next;
                // Calling each listener's menuSelected with a null event runs the menu's code for
                // opening it, so any item that the menu builds or updates on opening is current
                // before the next name is looked up.
                edt(() -> {
                    for (MenuListener l : menu.getMenuListeners())
                        l.menuSelected(null);
                });
            }
            at = next;
        }
        return (JMenuItem) at;
    }

    /** Clicks the item later, for items that show a modal dialog. */
    public static void clickLater(JMenuItem item) {
        // A click on an item that shows a modal dialog would block until the dialog closed;
        // posting the click lets the test thread go on to dialog() and close it.
        SwingUtilities.invokeLater(() -> item.doClick(0));
    }

    public static void click(JMenuItem item) {
        // Blocks until the item's action has run, so it is only for items that open no modal
        // dialog.
        edt(() -> item.doClick(0));
    }

    /** The modal dialog shown now. */
    public static JDialog dialog() {
        // Searches for a showing modal JDialog every 25 ms for up to about five seconds; the first
        // one in Window.getWindows order is returned.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal())
                    return (JDialog) w;
            }
            pause(25);
        }
        throw new AssertionError("no dialog");
    }

    /** Closes the option pane shown now with the value and returns its message. */
    public static Object answer(Object value) {
        JOptionPane pane = find(dialog(), JOptionPane.class);
        // Setting the value is what a button press does, and it closes the pane's dialog; the
        // empty edt call then lets the code that showed the pane run on past it.
        edt(() -> pane.setValue(value));
        edt(() -> { });
        return pane.getMessage();
    }

    /** Chooses the file in the file chooser shown now. */
    public static void choose(File file) {
        JFileChooser chooser = find(dialog(), JFileChooser.class);
        edt(() -> {
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as its approve button does; the empty call after
            // it lets the code that showed the chooser act on the file.
            chooser.approveSelection();
        });
        edt(() -> { });
    }

    @SuppressWarnings("unchecked")
    public static <T> T find(Component c, Class<T> type) {
        // Depth-first search: first the component itself, then each child in order; null when no
        // component in the tree has the type.
        if (type.isInstance(c))
            return (T) c;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The table of the window whose title starts with the text. */
    public static SynthTable table(An1xFactory app, String title) {
        for (javax.swing.JInternalFrame f : app.getAllFrames()) {
            // Only AppFrame windows are considered, and the first title that starts with the text
            // wins, so a file name alone is enough when it is unique.
            if (f instanceof AppFrame && f.getTitle().startsWith(title))
                return find(f, SynthTable.class);
        }
        return null;
    }

    @Test
    public void startOpensTheFilesNamedOnTheCommandLine() throws Exception {
        File an1 = file(tmp, FileType.AN1);
        File syx = file(tmp, FileType.AN200_SYX);
        An1xFactory app = start(an1, syx);
        // Two files give three internal frames, so the desktop shows one frame more than the
        // number of files it opened.
        assertEquals(3, app.getAllFrames().length);
        // The title joins the file name, the synth type and the kind of file with " - ".
        SynthTable table = table(app, an1.getName() + " - AN1x - AN1xEdit File");
        assertEquals(128, table.getRowCount());
        assertEquals("Voice 5", table.getValueAt(5, 2));
        assertEquals("Voice 7", table(app, syx.getName() + " - AN200 - Internal Memory SYSEX File").getValueAt(7, 2));
    }

    @Test
    public void openRefusesAnUnsupportedFileAndAsksOnChecksumErrors() throws Exception {
        An1xFactory app = start();
        File text = tmp.newFile("notes.txt");
        Files.writeString(text.toPath(), "no synth data here");
        clickLater(item(app, "File", "Open..."));
        choose(text);
        // The refusal names the file; OK closes the message.
        assertEquals("notes.txt is not a file this program can read.", answer(JOptionPane.OK_OPTION));
        File bad = file(tmp, FileType.AN1X_SYX);
        byte[] bytes = Files.readAllBytes(bad.toPath());
        bytes[9] ^= 1; // first data byte of the first dump: its checksum fails
        byte[] xg = {(byte) 0xF0, 0x43, 0x10, 0x4C, 0, 0, 0x7E, 0, (byte) 0xF7}; // XG system on
        // The file becomes the XG message, then the damaged dump, then the XG message again, so
        // the data sits between two foreign messages.
        Files.write(bad.toPath(), xg);
        Files.write(bad.toPath(), bytes, StandardOpenOption.APPEND);
        Files.write(bad.toPath(), xg, StandardOpenOption.APPEND);
        // NO refuses the damaged file; YES then loads it, as the frame count below shows.
        for (int choice : new int[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
            clickLater(item(app, "File", "Open..."));
            choose(bad);
            assertTrue(answer(choice).toString().endsWith("File has Checksum Errors.\nLoad it anyway?"));
        }
        // One frame more than the program shows when started with no files, so only the YES answer
        // opened a window.
        assertEquals(2, app.getAllFrames().length);
        assertEquals("Voice 3", table(app, bad.getName()).getValueAt(3, 2));
        click(item(app, "File", "Save")); // the messages before and after the data are kept once
        byte[] saved = Files.readAllBytes(bad.toPath());
        // Each XG message is 9 bytes: the length allows exactly two of them besides the data, and
        // the prefix check puts one before it.
        assertEquals(bytes.length + 2 * xg.length, saved.length);
        assertArrayEquals(xg, Arrays.copyOf(saved, xg.length));
    }

    /** Save writes the renamed voice; Convert to opens an unnamed copy that is saved under a new name. */
    @Test
    public void saveAndConvertTo() throws Exception {
        File an1 = file(tmp, FileType.AN1);
        An1xFactory app = start(an1);
        SynthTable table = table(app, an1.getName());
        // Setting the value through the model, as a cell edit does, makes the rename that Save
        // then writes.
        edt(() -> table.getModel().setValueAt("Renamed", 4, 2));
        click(item(app, "File", "Save"));
        // A new synth read from the saved file shows what Save wrote, independent of the open
        // window's state.
        An1xSynth saved = new An1xSynth(an1, FileType.AN1);
        assertTrue(saved.load(app, true));
        assertEquals("Renamed", saved.getVoices().getVoice(4).getName());

        JMenu convert = (JMenu) item(app, "File", "Convert to");
        assertEquals(9, convert.getItemCount());
        assertEquals("ANP", convert.getItem(0).getText());
        // Converting opens an untitled window whose title names AN200 and XgEdit, with the renamed
        // voice carried across.
        click(item(app, "File", "Convert to", "AN2"));
        assertEquals("Renamed", table(app, "Untitled - AN200 - XgEdit File").getValueAt(4, 2));
        File an2 = new File(tmp.getRoot(), "copy.an2");
        // An untitled window's Save asks for a file, so the click is posted and the chooser is
        // answered.
        clickLater(item(app, "File", "Save"));
        choose(an2);
        assertNotNull(table(app, "copy.an2 - AN200 - XgEdit File"));
        // The type is detected from the file's content, so the check below shows that Save wrote
        // an AN2 file and did not merely give it the name.
        An1xSynth copy = new An1xSynth(an2, An1xSynth.detectFileType(an2));
        assertTrue(copy.load(app, true));
        assertEquals(FileType.AN2, copy.getSynthType());
        assertEquals("Renamed", copy.getVoices().getVoice(4).getName());
        // The voice was converted to the AN200 form as well as keeping its name.
        assertTrue(copy.getVoices().getVoice(4).isAn200Voice());
    }

    @Test
    public void editUndoRedoFindAndFindNext() throws Exception {
        File an1 = file(tmp, FileType.AN1);
        An1xFactory app = start(an1);
        SynthTable table = table(app, an1.getName());
        edt(() -> table.getModel().setValueAt("Other", 2, 2));
        // The rename is one undo step, and the menu item's text names it.
        click(item(app, "Edit", "Undo rename Voice"));
        assertEquals("Voice 2", table.getValueAt(2, 2));
        click(item(app, "Edit", "Redo rename Voice"));
        assertEquals("Other", table.getValueAt(2, 2));

        // Row 70's "mother" contains "other", so a search for "OTHER" matches row 2 first and then
        // row 70, ignoring case.
        edt(() -> table.getModel().setValueAt("mother", 70, 2));
        clickLater(item(app, "Edit", "Find..."));
        // The Find dialog's message is an array: element 1 is the search field and element 2 the
        // names-only check box.
        Object[] message = (Object[]) find(dialog(), JOptionPane.class).getMessage();
        edt(() -> ((JTextField) message[1]).setText("OTHER"));
        answer(JOptionPane.OK_OPTION);
        assertEquals(2, table.getSelectedRow());
        click(item(app, "Edit", "Find Next"));
        assertEquals(70, table.getSelectedRow());
        // With no match after row 70, a message is shown and the selection stays where it was.
        clickLater(item(app, "Edit", "Find Next"));
        assertEquals("No further match.", answer(JOptionPane.OK_OPTION));
        assertEquals(70, table.getSelectedRow());

        for (boolean namesOnly : new boolean[] {false, true}) { // the category is no name
            clickLater(item(app, "Edit", "Find..."));
            Object[] box = (Object[]) find(dialog(), JOptionPane.class).getMessage();
            edt(() -> ((JTextField) box[1]).setText("Category 05"));
            edt(() -> ((JCheckBox) box[2]).setSelected(namesOnly));
            answer(JOptionPane.OK_OPTION);
            // With names only, no voice name holds the text, so no match is reported; otherwise
            // the search goes on from the selected row 70.
            if (namesOnly)
                assertEquals("No further match.", answer(JOptionPane.OK_OPTION));
            else
                assertEquals(84, table.getSelectedRow()); // the first voice of category 5 after row 70
        }
    }
}
