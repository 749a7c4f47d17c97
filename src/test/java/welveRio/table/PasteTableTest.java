/*
 * Puts synths in a real window, each in an internal frame with its own SynthTable, and exercises
 * the table's cut, copy and paste actions and a mouse drag made with Robot. Each frame's undo
 * support counts every posted edit in the static counter posted. A paste finishes in the
 * background, so paste and drag wait until the counter moves or a timeout passes, and a paste that
 * posts nothing counts as refused. Each paste also checks that the table's popup enables Paste
 * exactly when the paste took effect. The window is built once, shared by all tests, each adding
 * its own frames, and disposed after the class.
 */
package welveRio.table;

import welveRio.An1xFactory;
import welveRio.An1xSynth;
import welveRio.Fixture;
import app.an1x.voice.PacketWriter;
import app.song.Song;
import common.AppFrame;
import common.AutoScroll;
import common.FileType;
import common.synth.SynthItem;
import common.synth.SynthList;
import common.synth.SynthTableType;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The table's cut, copy, paste and drag and drop, shown in a window as the program shows a file. */
public class PasteTableTest {
    /**
     * Counts edits across all frames and tests; callers compare it with the value they read before
     * their action.
     */
    private static final AtomicInteger posted = new AtomicInteger();
    /**
     * Created by the first show and kept for every later test in the class.
     */
    private static JFrame window;
    private static An1xFactory app;

    @AfterClass
    public static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> window.dispose());
    }

    private static SynthTable show(An1xSynth synth, SynthTableType type, int x) throws Exception {
        SynthTable[] table = new SynthTable[1];
        SwingUtilities.invokeAndWait(() -> {
            // Built on first use only, so frames from earlier tests stay in the desktop.
            if (window == null) {
                app = new An1xFactory();
                window = new JFrame();
                window.setContentPane(app);
                window.setBounds(0, 0, 900, 500);
                window.setVisible(true);
            }
            AppFrame frame = new AppFrame(app, synth.toString());
            // Counting each posted edit is how the tests know that a background paste or a drop
            // has finished.
            frame.getUndoSupport().addUndoableEditListener(e -> posted.incrementAndGet());
            table[0] = new SynthTable(synth, frame.getUndoSupport(), new AutoScroll(), new AutoScroll());
            table[0].setHost(frame);
            ((SynthTableModel) table[0].getObjectTableModel()).setTableType(type);
            frame.add(new JScrollPane(table[0]));
            // The source is placed at x 0 and the target at 450, side by side, so that Robot drags
            // land on visible cells.
            frame.setBounds(x, 0, 420, 450);
            app.add(frame);
            frame.setVisible(true);
            // Brings the frame and the window to the front so that Robot's mouse reaches this
            // table.
            frame.toFront();
            window.toFront();
        });
        return table[0];
    }

    /** Selects the rows and runs the table's "cut", "copy" or "paste", as the Edit menu does. */
    private static void run(SynthTable table, String action, int first, int last) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The selection is set first because the action works on the selected rows.
            table.setRowSelectionInterval(first, last);
            table.getActionMap().get(action).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, action));
        });
    }

    /** Pastes at the row as the Edit menu does; true when the paste (a background task) posted its undo step. */
    private static boolean paste(SynthTable table, int row, long wait) throws Exception {
        int before = posted.get();
        run(table, "paste", row, row);
        await(before, wait);
        // Checked after the wait: the popup must enable Paste exactly when the paste posted an
        // edit, so the menu and the popup refuse the same pastes.
        assertEquals("the popup offers Paste", posted.get() > before, offersPaste(table, row));
        return posted.get() > before;
    }

    private static void await(int before, long wait) throws Exception {
        // Polls every 20 ms until an edit is posted or the wait runs out; a refused paste uses up
        // the whole wait, which is why refusals pass 300 ms and accepted pastes 5000.
        for (long end = System.currentTimeMillis() + wait; posted.get() == before && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        // Extra time after the edit, then an empty event-thread call, so that work queued behind
        // the edit has run before the test reads the model.
        Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static boolean offersPaste(SynthTable table, int row) throws Exception {
        boolean[] offered = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(row, row);
            Rectangle cell = table.getCellRect(row, 2, true);
            // A press inside the name cell, marked as a popup trigger by the last argument, as a
            // right click would be.
            MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0, cell.x + 5, cell.y + 5, 1, true);
            // Reads the Paste item's enabled state; without such an item the result stays false.
            for (Component item : table.createPopupMenu(click).getComponents()) {
                if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals("Paste")) {
                    offered[0] = item.isEnabled();
                }
            }
        });
        return offered[0];
    }

    private static void undo(SynthTable table, boolean undo) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (undo) {
                // host is the frame set by setHost, and its undo manager holds this table's edits.
                table.host.getUndoManager().undo();
            } else {
                table.host.getUndoManager().redo();
            }
        });
    }

    private static String name(An1xSynth synth, int voice) {
        return synth.getVoices().getVoice(voice).getName();
    }

    @Test
    public void voicesPastedIntoAnotherFileAreConvertedAndBringTheirSequences() throws Exception {
        // Voices 1 and 2 of the AN1 fixture are copied to rows 10 and 11 of an empty ANP synth.
        An1xSynth source = Fixture.synth(FileType.AN1), target = new An1xSynth(null, FileType.ANP);
        SynthTable from = show(source, SynthTableType.VOICE_TABLE, 0), to = show(target, SynthTableType.VOICE_TABLE, 450);
        run(from, "copy", 1, 2);
        assertTrue(paste(to, 10, 5000));
        for (int pass = 0; pass < 2; pass++) {
            PacketWriter voice = target.getVoices().getVoice(10);
            assertEquals("Voice 1", voice.getName());
            assertEquals("Voice 2", name(target, 11));
            assertEquals(1, voice.getFormat());
            assertEquals(1, target.getVoices().getVoice(11).getFormat());
            // voice 1 plays sequences 4..6: copied to the first empty run, and the voice follows
            assertEquals(0, voice.getSequenceAssignment().getStart());
            for (int i = 0; i < 3; i++) {
                assertEquals(source.getSequences().getSequence(4 + i), target.getSequences().getSequence(i));
            }
            // Only three sequences are taken, so sequence 3 stays empty.
            assertTrue(target.getSequences().getSequence(3).isEmpty());
            undo(to, true);
            assertEquals("Init Voice", name(target, 10));
            assertEquals("Init Voice", name(target, 11));
            assertTrue(target.getSequences().getSequence(0).isEmpty());
            undo(to, false);
        }
        // The copy leaves the source voice, and its assignment starting at sequence 4, untouched.
        assertEquals("Voice 1", name(source, 1));
        assertEquals(4, source.getVoices().getVoice(1).getSequenceAssignment().getStart());
    }

    @Test
    public void cutRowsArePastedElsewhereInTheFile() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN1);
        SynthTable table = show(synth, SynthTableType.VOICE_TABLE, 0);
        run(table, "cut", 1, 2);
        // The cut closes the gap: after rows 1 and 2 are removed, the voice from row 3 sits at row
        // 1.
        assertEquals("Voice 3", name(synth, 1));
        assertTrue(paste(table, 20, 5000));
        assertEquals("Voice 1", name(synth, 20));
        assertEquals("Voice 2", name(synth, 21));
        // Moving within the file keeps the voice's sequence start at 4, unlike the copy into
        // another file.
        assertEquals(4, synth.getVoices().getVoice(20).getSequenceAssignment().getStart());
        // Two undos, one for the paste and one for the cut, bring back every name checked in rows
        // 0..23.
        undo(table, true);
        undo(table, true);
        for (int i = 0; i < 24; i++) {
            assertEquals("Voice " + i, name(synth, i));
        }
        run(table, "cut", 6, 8); // a cut block may cover the rows it left
        assertTrue(paste(table, 4, 5000));
        // The rows cut from 6..8 and pasted at 4 fill 4..6, so Voice 6 lands on row 4 and Voice 8
        // on row 6.
        assertEquals("Voice 6", name(synth, 4));
        assertEquals("Voice 8", name(synth, 6));
    }

    /** Each kind is pasted between files; a block that would run past the end or overlap itself is refused. */
    @Test
    public void pastesThatDoNotFitAreRefused() throws Exception {
        // Each case gives the file type, the table kind, the first copied row, a row where the
        // three rows fit, and a row where they would run past the end: voices at 127 need
        // 127..129, sequences at 126 need 126..128, songs at 8 need 8..10.
        Object[][] cases = {
            {FileType.AN1, SynthTableType.VOICE_TABLE, 2, 30, 127},
            {FileType.AN1, SynthTableType.SEQUENCE_TABLE, 4, 20, 126},
            {FileType.AN200_SYX, SynthTableType.SONG_TABLE, 1, 5, 8},
        };
        for (Object[] c : cases) {
            FileType type = (FileType) c[0];
            SynthTableType kind = (SynthTableType) c[1];
            int first = (Integer) c[2], fits = (Integer) c[3], late = (Integer) c[4];
            An1xSynth source = Fixture.synth(type), target = new An1xSynth(null, type);
            SynthTable from = show(source, kind, 0), to = show(target, kind, 450);
            List<Object> before = Arrays.asList(list(target, kind).getObjects());
            run(from, "copy", first, first + 2);
            assertFalse(kind + " past the end", paste(to, late, 300));
            // In the source, a paste at first - 1 would cover first - 1 .. first + 1 and overlap
            // the copied rows.
            assertFalse(kind + " copied onto its overlap", paste(from, first - 1, 300));
            assertFalse(kind + " inside its block", paste(from, first + 1, 300));
            // None of the refused pastes changed the target.
            assertEquals(before, Arrays.asList(list(target, kind).getObjects()));
            assertTrue(paste(to, fits, 5000));
            for (int i = 0; i < 3; i++) {
                assertEquals(content(list(source, kind).getChild(first + i)), content(list(target, kind).getChild(fits + i)));
            }
            list(target, kind).getChild(fits + 1).reset(); // the pasted items are copies of their own
            assertNotEquals(content(list(source, kind).getChild(first + 1)), content(list(target, kind).getChild(fits + 1)));
        }
    }

    private static SynthList list(An1xSynth synth, SynthTableType kind) {
        // Any kind other than voices and sequences is taken as songs.
        return kind == SynthTableType.VOICE_TABLE ? synth.getVoices()
            : kind == SynthTableType.SEQUENCE_TABLE ? synth.getSequences() : synth.getSongs();
    }

    /** Songs are named by their number, so they compare by their measures. */
    private static Object content(SynthItem item) {
        // Anything but a song compares as itself.
        if (!(item instanceof Song)) {
            return item;
        }
        List<SynthItem> measures = new ArrayList<>();
        for (int i = 0; i < item.getChildCount(); i++) {
            measures.add(item.getChild(i));
        }
        return measures;
    }

    /** A drag moves voices within the file, the songs follow; a later clipboard paste still pastes the copy. */
    @Test
    public void dragMovesVoicesAndSongsFollow() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN200_SYX);
        SynthTable table = show(synth, SynthTableType.VOICE_TABLE, 0);
        // The clipboard gets rows 0..1 before the drag, so the later paste shows that the drag did
        // not replace the clipboard.
        run(table, "copy", 0, 1);
        // Rows 3..4 are dragged to row 8: they land on rows 8 and 9 and leave Init Voice at row 3.
        drag(table, 3, 4, 8);
        for (int pass = 0; pass < 2; pass++) {
            assertEquals("Voice 3", name(synth, 8));
            assertEquals("Voice 4", name(synth, 9));
            assertEquals("Init Voice", name(synth, 3));
            // Song 0's first measure follows the moved voice, so its patch value goes from 256 + 3
            // to 256 + 8.
            assertEquals(256 + 8, synth.getSongs().getSong(0).getMeasure(0).getPatchValue());
            undo(table, true);
            assertEquals("Voice 3", name(synth, 3));
            assertEquals("Voice 8", name(synth, 8));
            assertEquals(256 + 3, synth.getSongs().getSong(0).getMeasure(0).getPatchValue());
            undo(table, false);
        }
        assertTrue(paste(table, 20, 5000));
        assertEquals("Voice 0", name(synth, 20));
        assertEquals("Voice 1", name(synth, 21));
        // A second drag still works after the paste, and Paste is still offered, so the drag did
        // not clear the clipboard.
        drag(table, 8, 8, 12);
        assertEquals("Voice 3", name(synth, 12));
        assertTrue(offersPaste(table, 30));
    }

    private static void drag(SynthTable table, int first, int last, int row) throws Exception {
        int before = posted.get();
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(first, last));
        // Robot moves the real mouse, so the tables must be on screen and in front; each event is
        // followed by a 20 ms delay.
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.waitForIdle();
        Point from = cell(table, first), to = cell(table, row);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // The press moves to the target row in twenty steps down the column instead of one jump.
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(from.x, from.y + (to.y - from.y) * i / 20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Waits up to five seconds for the drop's edit.
        await(before, 5000);
    }

    private static Point cell(SynthTable table, int row) throws Exception {
        Point[] point = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            Point origin = table.getLocationOnScreen();
            Rectangle cell = table.getCellRect(row, 2, true);
            // Screen coordinates: the table's on-screen origin plus the name cell's position, 10
            // pixels in from its left edge and at half its height.
            point[0] = new Point(origin.x + cell.x + 10, origin.y + cell.y + cell.height / 2);
        });
        return point[0];
    }
}
