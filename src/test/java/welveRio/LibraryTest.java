/*
 * Drives the full application window to check library work: adding table rows to the library from
 * a table's popup, copying library entries and pasting them into a table, dragging one onto a
 * table with a real mouse, and restoreState. Each test builds a fresh An1xFactory on the event
 * thread, and the after-method disposes every window. Swing work goes through edt, which runs it
 * with invokeAndWait and rethrows whatever it threw. Paste and drag finish away from the test
 * thread, so the tests poll with waitFor and settle before asserting.
 */
package welveRio;

import common.FileType;
import common.synth.EntryTable;
import common.synth.ObjectSelection;
import common.synth.SynthItem;
import common.synth.SynthTableType;
import common.synth.mapping.Conversion;
import library.Library;
import library.LibraryItem;
import welveRio.table.SynthTable;
import welveRio.table.SynthTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** Jobs 12-14: Add to Library, pasting and dragging library entries into a table, restoreState. */
public class LibraryTest {
    /**
     * Built fresh for each test by start; the tests reach the library and the internal frames
     * through it.
     */
    private An1xFactory app;
    /**
     * The library tree, found by searching the application's components; copy, drag and rows all
     * read it.
     */
    private SynthTree tree;

    @Before
    public void start() throws Exception {
        // The application's components are built on the event thread, as Swing requires.
        edt(() -> app = new An1xFactory());
        tree = find(app, SynthTree.class);
    }

    @After
    public void stop() throws Exception {
        edt(() -> {
            // Disposing every window, dialogs included, keeps one test's frames and dialogs out of
            // the next.
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    @Test
    public void addToLibraryFromThePopup() throws Exception {
        An1xSynth an1 = Fixture.synth(FileType.AN1), an200 = Fixture.synth(FileType.AN200_SYX);
        // show returns the table of the frame it opens; rows 1 and 2 are voices 1 and 2.
        SynthTable table = show(an1);
        click(table, "Add to Library", 1, 2);
        // Switching the same table to sequences makes row 4 mean sequence 4.
        edt(() -> table.getObjectTableModel().setTableType(SynthTableType.SEQUENCE_TABLE));
        click(table, "Add to Library", 4);
        SynthTable songs = show(an200);
        edt(() -> songs.getObjectTableModel().setTableType(SynthTableType.SONG_TABLE));
        click(songs, "Add to Library", 2);
        Library lib = app.getLibrary();
        // Two voice entries are expected, so the voice table appears twice, and index 1 reads its
        // second entry.
        EntryTable[] tables = {lib.getVoiceEntries(), lib.getVoiceEntries(), lib.getSequenceEntries(), lib.getSongEntries()};
        SynthItem[] kept = {an1.getVoices().getVoice(1), an1.getVoices().getVoice(2), an1.getSequences().getSequence(4),
            an200.getSongs().getSong(2)};
        for (int i = 0; i < kept.length; i++) {
            SynthItem item = ((LibraryItem) tables[i].get(i == 1 ? 1 : 0)).getItem();
            assertEquals(kept[i].toString(), item.toString()); // a song's name follows its measures
            // Equal but not the same object, because the library holds copies.
            assertEquals(kept[i], item);
            assertNotSame(kept[i], item);
        }
        // Renaming the source afterwards must leave the library copy still named "Voice 1".
        an1.getVoices().getVoice(1).setName("Changed");
        assertEquals("Voice 1", ((LibraryItem) tables[0].get(0)).getItem().getName());
        // Tree rows in display order: the root, then each kind followed by its entries; the song
        // row shows the song's display name.
        assertEquals("[Library, Voices, Voice 1, Voice 2, Sequences, Seq 4, Songs, " + kept[3].getDisplayName() + "]",
            rows().toString());
    }

    /** Two library voices go in converted to the file's family, two sequences as they are. */
    @Test
    public void pasteLibraryEntriesIntoATableAndUndo() throws Exception {
        An1xSynth an1 = Fixture.synth(FileType.AN1), ans = Fixture.synth(FileType.ANS);
        // The tree rows then read Library, Voices, Voice 1, Voice 2, Sequences, Seq 4, Seq 5, so
        // rows 2 and 3 are the voices and rows 5 and 6 the sequences.
        app.getLibrary().add(app, new ObjectSelection(new SynthItem[] {an1.getVoices().getVoice(1),
            an1.getVoices().getVoice(2), an1.getSequences().getSequence(4), an1.getSequences().getSequence(5)}));
        SynthTable table = show(ans);
        SynthItem voice5 = ans.getVoices().getVoice(5), seq10 = ans.getSequences().getSequence(10);
        copy(2, 3);
        // With two voices on the clipboard, Paste is expected to be disabled at row 127, the last
        // slot.
        edt(() -> assertFalse(item(table, "Paste", 127).isEnabled()));
        paste(table, 5);
        for (int i = 0; i < 2; i++)
            assertEquals(an1.getVoices().getVoice(1 + i).toPlgFormat(), ans.getVoices().getVoice(5 + i));
        edt(() -> table.getObjectTableModel().setTableType(SynthTableType.SEQUENCE_TABLE));
        copy(5, 6);
        paste(table, 10);
        for (int i = 0; i < 2; i++)
            assertEquals(an1.getSequences().getSequence(4 + i), ans.getSequences().getSequence(10 + i));
        // Each paste is one undo step; undoing the sequence paste first brings back the original
        // sequence 10 object.
        table.host.getUndoManager().undo();
        assertSame(seq10, ans.getSequences().getSequence(10));
        table.host.getUndoManager().undo();
        assertSame(voice5, ans.getVoices().getVoice(5));
    }

    /** A library voice dropped on a file that holds it already asks first; No leaves the file alone. */
    @Test
    public void dragAskedBeforeOverwrite() throws Exception {
        An1xSynth an1 = Fixture.synth(FileType.AN1);
        app.getLibrary().add(app, new ObjectSelection(new SynthItem[] {an1.getVoices().getVoice(1)}));
        SynthTable table = show(an1);
        SynthItem voice5 = an1.getVoices().getVoice(5);
        // The window must be on screen for the Robot's presses and moves to reach it.
        edt(() -> SwingUtilities.getWindowAncestor(app).setVisible(true));
        for (int option : new int[] {JOptionPane.NO_OPTION, JOptionPane.YES_OPTION}) {
            // Tree row 2 is library Voice 1, dropped onto row 5 of the file that already holds
            // that voice in slot 1.
            drag(2, table, 5);
            JOptionPane[] pane = new JOptionPane[1];
            // pane() returns null until a dialog is showing; waitFor polls for up to about ten
            // seconds.
            waitFor(() -> (pane[0] = pane()) != null);
            assertTrue(pane[0].getMessage().toString().contains("\"Voice 1\" already exists"));
            Thread.sleep(300); // the dialog, shown off the event thread, first resets its value
            // Setting the pane's value answers the dialog as its buttons would: No on the first
            // pass, Yes on the second.
            edt(() -> pane[0].setValue(option));
            settle();
        }
        // The Yes pass copied voice 1 onto slot 5.
        assertEquals(an1.getVoices().getVoice(1), an1.getVoices().getVoice(5));
        assertEquals("Undo copy Synth", table.host.getUndoManager().getUndoPresentationName());
        table.host.getUndoManager().undo();
        assertSame(voice5, an1.getVoices().getVoice(5));
        // Only one undo step exists, so the No pass posted no edit.
        assertFalse(table.host.getUndoManager().canUndo());
    }

    @Test
    public void restoreStatePutsMappedEntriesBack() throws Exception {
        An1xSynth an1 = Fixture.synth(FileType.AN1), an200 = Fixture.synth(FileType.AN200_SYX);
        // A separate library, not the application's, whose entries are voices 1 and 2, sequence 4
        // and AN200 song 2.
        Library lib = new Library();
        lib.add(app, new ObjectSelection(new SynthItem[] {an1.getVoices().getVoice(1), an1.getVoices().getVoice(2),
            an1.getSequences().getSequence(4), an200.getSongs().getSong(2)}));
        Conversion conversion = new Conversion();
        // As the asserts show, a key n names voice slot n, 128 + n names sequence slot n and 256 +
        // n names song slot n. Each value picks an entry of that kind by its place in the library:
        // voice slot 5 gets voice entry 1, and sequence slot 7 gets sequence entry 0.
        conversion.getIndexMap().put(5, 1);
        // No voice entry 9 exists, and voice 6 is expected to stay the same object.
        conversion.getIndexMap().put(6, 9);
        conversion.getIndexMap().put(128 + 7, 0);
        An1xSynth synth = Fixture.synth(FileType.AN1);
        SynthItem voice6 = synth.getVoices().getVoice(6);
        synth.restoreState(lib, conversion);
        assertEquals(an1.getVoices().getVoice(2), synth.getVoices().getVoice(5));
        // The restored voice is a copy, not the library entry itself.
        assertNotSame(((LibraryItem) lib.getVoiceEntries().get(1)).getItem(), synth.getVoices().getVoice(5));
        assertEquals(an1.getSequences().getSequence(4), synth.getSequences().getSequence(7));
        assertSame(voice6, synth.getVoices().getVoice(6));
        assertEquals("Voice 1", synth.getVoices().getVoice(1).getName());
        // Adds song slot 3 from song entry 0; measure 1 of that song holds 256 + 1 from the
        // fixture.
        conversion.getIndexMap().put(256 + 3, 0);
        An1xSynth songs = Fixture.synth(FileType.AN200_SYX);
        songs.restoreState(lib, conversion);
        assertEquals(256 + 1, songs.getSongs().getSong(3).getMeasure(1).getPatchValue());
    }

    private SynthTable show(An1xSynth synth) throws Exception {
        // The tables of frames that were already open are subtracted, so the newly opened table is
        // the only one left.
        List<SynthTable> before = tables();
        edt(() -> app.show(synth, true));
        List<SynthTable> after = tables();
        after.removeAll(before);
        return after.get(0);
    }

    private List<SynthTable> tables() {
        List<SynthTable> list = new ArrayList<>();
        for (JInternalFrame frame : app.getAllFrames()) {
            SynthTable table = find(frame, SynthTable.class);
            if (table != null)
                list.add(table);
        }
        return list;
    }

    /** Selects the rows and clicks the item of the popup a right click on the first row brings. */
    private static void click(SynthTable table, String name, int... rows) throws Exception {
        edt(() -> {
            // Runs on the event thread, and the item must be enabled before it is clicked.
            JMenuItem item = item(table, name, rows);
            assertTrue(name, item.isEnabled());
            item.doClick();
        });
    }

    private static JMenuItem item(SynthTable table, String name, int... rows) {
        // A fixed size gives the table bounds for its cell rectangles and popup even when it was
        // never laid out.
        table.setSize(400, 3000);
        table.setRowSelectionInterval(rows[0], rows[rows.length - 1]);
        Rectangle cell = table.getCellRect(rows[0], 0, true);
        // A press flagged as a popup trigger two pixels inside the first row's first cell, as a
        // right click would send.
        for (Component c : table.createPopupMenu(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0,
                cell.x + 2, cell.y + 2, 1, true)).getComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(name))
                return (JMenuItem) c;
        }
        // Fails, naming the missing item.
        throw new AssertionError(name);
    }

    /** Copies the tree's rows to the clipboard, as Edit > Copy in the Library window does. */
    private void copy(int... rows) throws Exception {
        edt(() -> {
            tree.setSelectionRows(rows);
            // Calls the tree's copy action directly, without a key press.
            tree.getActionMap().get("copy").actionPerformed(new ActionEvent(tree, 0, "copy"));
        });
    }

    /** Pastes with the popup's Paste item and waits for the paste's undo step. */
    private static void paste(SynthTable table, int row) throws Exception {
        AtomicInteger edits = new AtomicInteger();
        // The listener counts edits posted to the table's undo support; the paste must post
        // exactly one.
        table.host.getUndoSupport().addUndoableEditListener(e -> edits.incrementAndGet());
        click(table, "Paste", row);
        waitFor(() -> edits.get() == 1);
        settle();
    }

    private void drag(int treeRow, SynthTable table, int row) throws Exception {
        // The screen points are worked out on the event thread and handed back through the array,
        // because the Robot runs on the test thread.
        Point[] p = new Point[2];
        edt(() -> {
            Rectangle r = tree.getRowBounds(treeRow);
            Rectangle c = table.getCellRect(row, 2, true);
            p[0] = new Point(r.x + 10, r.y + r.height / 2);
            p[1] = new Point(c.x + 10, c.y + c.height / 2);
            SwingUtilities.convertPointToScreen(p[0], tree);
            SwingUtilities.convertPointToScreen(p[1], table);
        });
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(p[0].x, p[0].y);
        robot.waitForIdle();
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Steps 1 to 20 move from start to target in twentieths, so at i = 10 the pointer is
        // halfway. Steps 21 to 25 stay on the target, with i % 2 nudging y by one pixel so that
        // each step is still a move.
        for (int i = 1; i <= 25; i++) // ends hovering over the drop row
            robot.mouseMove(p[0].x + (p[1].x - p[0].x) * Math.min(i, 20) / 20, p[0].y + (p[1].y - p[0].y) * Math.min(i, 20) / 20 + i % 2);
        robot.waitForIdle();
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }

    private List<String> rows() throws Exception {
        List<String> rows = new ArrayList<>();
        edt(() -> {
            // Reads the last path element of every visible row as text.
            for (int i = 0; i < tree.getRowCount(); i++)
                rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
        });
        return rows;
    }

    private static JOptionPane pane() {
        // Returns the option pane of the first showing dialog, or null if none is showing.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing())
                return find((JDialog) w, JOptionPane.class);
        }
        return null;
    }

    /** Waits until the running paste has finished, then for the event queue. */
    private static void settle() throws Exception {
        // Polls every thread's stack for a frame whose class name ends in PasteTask, since the
        // paste runs off the event thread.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
            .noneMatch(f -> f.getClassName().endsWith("PasteTask")));
        // Two empty runs flush the events the paste queued, and then any events those events
        // queued in turn.
        edt(() -> { });
        edt(() -> { });
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 500 checks 20 ms apart, about ten seconds, then one last check that fails the
        // test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static <T> T find(Container c, Class<T> kind) {
        for (Component x : c.getComponents()) {
            // Depth-first search that returns the first match in component order, looking inside a
            // child container before its later siblings.
            T t = kind.isInstance(x) ? kind.cast(x) : x instanceof Container ? find((Container) x, kind) : null;
            if (t != null)
                return t;
        }
        return null;
    }

    private interface Step {
        void run() throws Exception;
    }

    private static void edt(Step step) throws Exception {
        Throwable[] error = new Throwable[1];
        // Anything thrown inside invokeAndWait is caught and kept, so the test thread can rethrow
        // it with its own type.
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Throwable e) {
                error[0] = e;
            }
        });
        if (error[0] instanceof Exception)
            throw (Exception) error[0];
        if (error[0] != null)
            throw (Error) error[0];
    }
}
