/*
 * Drives SynthTable the way a user does: popup items, cell editors, header clicks and mouse
 * clicks, each run on the event thread. Each test then checks cells, song measures or frames
 * stored by StubSynthDevice, and steps back and forward through the Edit menu's undo and redo.
 * Every test gets two freshly written files opened in the app. The public Settings fields are
 * saved before each test and put back after it, and the stub device is reset, so MIDI settings and
 * stored dumps do not carry over to the next test.
 */
package welveRio.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static welveRio.WindowTest.answer;
import static welveRio.WindowTest.await;
import static welveRio.WindowTest.click;
import static welveRio.WindowTest.edt;

import common.Category;
import common.FileType;
import common.LimitedTextField;
import common.synth.Settings;
import stubs.midi.StubSynthDevice;
import welveRio.An1xFactory;
import welveRio.Fixture;
import welveRio.WindowTest;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The table jobs as the user runs them in the program's window: the popup items of
 * SynthTable.createPopupMenu, the cell editors, header clicks and clicks, with undo and redo
 * from the Edit menu. An AN1 file (voices and sequences) and an AN200 SYSEX file (voices and songs)
 * are open.
 */
public class WindowTableTest {
    /**
     * Holds the two files WindowTest.file writes; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private An1xFactory app;
    private SynthTable an1;
    private SynthTable an200;
    /**
     * Values of the public Settings fields, keyed by field name, as they were before the test ran.
     */
    private final Map<String, Object> settings = new HashMap<>();

    @Before
    public void start() throws Exception {
        // f.get(null) reads each field statically, before the test changes any of them.
        for (Field f : Settings.class.getFields())
            settings.put(f.getName(), f.get(null));
        File a = WindowTest.file(tmp, FileType.AN1);
        File b = WindowTest.file(tmp, FileType.AN200_SYX);
        app = WindowTest.start(a, b);
        // Each table is found by the name of the file it shows.
        an1 = WindowTest.table(app, a.getName());
        an200 = WindowTest.table(app, b.getName());
    }

    @After
    public void close() throws Exception {
        WindowTest.closeWindows();
        // Writes back every saved field, including the MIDI fields that
        // midiItemsAndClicksDriveTheStandIn sets.
        for (Field f : Settings.class.getFields())
            f.set(null, settings.get(f.getName()));
        // The stub's memory and received list are static, so without this they would outlive the
        // test.
        StubSynthDevice.reset();
    }

    /** The popup item of the table with the rows selected, or null. */
    private static JMenuItem popup(SynthTable table, String text, int... rows) {
        // A one-element array lets the lambda run on the event thread and pass the found item back
        // out, because captured locals must be effectively final.
        JMenuItem[] item = new JMenuItem[1];
        edt(() -> {
            // Clearing first leaves exactly the given rows selected; rows must not be empty, since
            // rows[0] is read below.
            table.clearSelection();
            for (int row : rows)
                table.addRowSelectionInterval(row, row);
            // The press lands 2 pixels inside the first row's column 0 cell, with popupTrigger
            // set, so the menu is built for that row.
            Rectangle r = table.getCellRect(rows[0], 0, true);
            for (Component c : table.createPopupMenu(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, 0,
                    r.x + 2, r.y + 2, 1, true)).getComponents()) {
                // Matches the exact text and keeps the last match; when no item matches it returns
                // null, which tests assert to show an item is not offered.
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text))
                    item[0] = (JMenuItem) c;
            }
        });
        return item[0];
    }

    private static void choose(SynthTable table, String text, int... rows) {
        click(popup(table, text, rows));
    }

    /** Edit > Undo (0) or Redo (1) in the table's window, selected as a click into it does. */
    private void edit(SynthTable table, int item) {
        edt(() -> {
            try {
                // Selecting the host frame makes the Edit menu act on this table; a veto fails the
                // test as an AssertionError.
                table.host.setSelected(true);
            } catch (PropertyVetoException e) {
                throw new AssertionError(e);
            }
        });
        // Index 0 of the Edit menu is Undo and index 1 is Redo.
        click(((JMenu) WindowTest.item(app, "Edit")).getItem(item));
    }

    private static Object cell(SynthTable table, int row, int column) {
        return table.getValueAt(row, column);
    }

    /** Edits the cell as its editor does: the text typed, or the item chosen. */
    private static void type(SynthTable table, int row, int column, String value) {
        edt(() -> {
            // Asserting makes an attempt to edit a non-editable cell fail at once.
            assertTrue(table.editCellAt(row, column));
            Component editor = table.getEditorComponent();
            // Any editor that is not a LimitedTextField is cast to JComboBox, so other editor
            // types throw ClassCastException.
            if (editor instanceof LimitedTextField)
                ((LimitedTextField) editor).setText(value);
            else
                ((JComboBox<?>) editor).setSelectedItem(value);
            if (table.isEditing()) // a combo box stops editing when an item is chosen
                table.getCellEditor().stopCellEditing();
        });
    }

    private static int measure(SynthTable table, int song, int measure) {
        // Reads a measure's patch value straight from the synth model, not through the table.
        return table.synth.getSongs().getSong(song).getMeasure(measure).getPatchValue();
    }

    private static int rowOf(SynthTable table, String name) {
        // Linear scan of column 2 for the first row with that name; returns -1 when none has it.
        for (int row = 0; row < table.getRowCount(); row++) {
            if (name.equals(cell(table, row, 2)))
                return row;
        }
        return -1;
    }

    @Test
    public void showViewsAndEditCellsWithinTheNameLimits() {
        assertTrue(popup(an1, "Show Voices", 0).isSelected());
        assertNull(popup(an1, "Show Songs", 0));
        choose(an1, "Show Sequences", 0);
        assertEquals("Name", an1.getColumnName(1));
        assertEquals("Seq 4", cell(an1, 4, 1));
        // The name is cut to 11 characters: "Sequence Four" is stored as "Sequence Fo".
        type(an1, 4, 1, "Sequence Four");
        assertEquals("Sequence Fo", cell(an1, 4, 1));
        choose(an1, "Show Voices", 0);
        type(an1, 0, 1, Category.get(5));
        // Voice names keep 10 characters, so "A Long Voice Name" becomes "A Long Voi".
        type(an1, 0, 2, "A Long Voice Name");
        assertEquals(Category.get(5), cell(an1, 0, 1));
        assertEquals("A Long Voi", cell(an1, 0, 2));
        // Two undos reverse the name edit and then the category edit; the single redo at 161
        // brings back only the category.
        edit(an1, 0);
        edit(an1, 0);
        assertEquals(Category.get(0), cell(an1, 0, 1));
        assertEquals("Voice 0", cell(an1, 0, 2));
        edit(an1, 1);
        assertEquals(Category.get(5), cell(an1, 0, 1));
        choose(an200, "Show Songs", 0);
        assertEquals(an200.synth.getSongs().getItemCount(), an200.getRowCount());
        // Song cells in column 1 cannot be edited.
        edt(() -> assertFalse(an200.editCellAt(0, 1)));
    }

    /** Songs play the same voices after a sort; one undo takes back the sort and the remap. */
    @Test
    public void sortVoicesByNameAndCategory() {
        // The sort is textual: "Voice 0", "Voice 1", "Voice 10", so "Voice 10" lands on row 2.
        choose(an200, "Sort by Name", 0);
        assertEquals("Voice 10", cell(an200, 2, 2));
        int three = rowOf(an200, "Voice 3");
        assertTrue(three != 3);
        // Before the sort, song 0 measure 0 holds 256 + 3, row 3; after it, the value follows
        // Voice 3 to its new row.
        assertEquals(256 + three, measure(an200, 0, 0));
        edit(an200, 0);
        assertEquals("Voice 2", cell(an200, 2, 2));
        assertEquals(256 + 3, measure(an200, 0, 0));
        edit(an200, 1);
        assertEquals(256 + three, measure(an200, 0, 0));
        // The click goes to column 1's header and sorts by category; the loop checks that column 1
        // never decreases.
        Rectangle header = an200.getTableHeader().getHeaderRect(1);
        edt(() -> an200.getTableHeader().dispatchEvent(new MouseEvent(an200.getTableHeader(),
                MouseEvent.MOUSE_CLICKED, 0, 0, header.x + 2, header.y + 2, 1, false)));
        for (int row = 1; row < an200.getRowCount(); row++)
            assertTrue(((String) cell(an200, row - 1, 1)).compareTo((String) cell(an200, row, 1)) <= 0);
        int byCategory = rowOf(an200, "Voice 3");
        assertEquals(256 + byCategory, measure(an200, 0, 0));
        // Undoing the header sort returns to the name order, so the header sort is its own undo
        // step.
        edit(an200, 0);
        assertEquals(256 + three, measure(an200, 0, 0));
        choose(an200, "Sort by Category", 0);
        // Sort by Category from the popup gives the same order as the header click.
        assertEquals(byCategory, rowOf(an200, "Voice 3"));
        assertEquals(256 + byCategory, measure(an200, 0, 0));
    }

    /** Two rows at a time; songs follow the voices that move, voices the sequences that move. */
    @Test
    public void initialiseInsertAndDeleteRows() {
        choose(an200, "Initialise", 1, 2);
        assertEquals("Init Voice", cell(an200, 2, 2));
        edit(an200, 0);
        assertEquals("Voice 2", cell(an200, 2, 2));
        // Inserting two rows shifts the rows below down by two: Voice 1 moves from row 1 to row 3,
        // Voice 125 from 125 to 127, and the measure that pointed at row 3 now holds 256 + 5.
        choose(an200, "Insert", 1, 2);
        assertEquals("Init Voice", cell(an200, 1, 2));
        assertEquals("Voice 1", cell(an200, 3, 2));
        assertEquals("Voice 125", cell(an200, 127, 2));
        assertEquals(256 + 5, measure(an200, 0, 0));
        assertEquals(256 + 3, measure(an200, 2, 1));
        edit(an200, 0);
        assertEquals("Voice 1", cell(an200, 1, 2));
        assertEquals(256 + 3, measure(an200, 0, 0));
        // Deleting rows 1 and 2 moves Voice 3 up to row 1, puts Init Voice in row 127, and changes
        // the measure from 256 + 3 to 256 + 1.
        choose(an200, "Delete", 1, 2);
        assertEquals("Voice 3", cell(an200, 1, 2));
        assertEquals("Init Voice", cell(an200, 127, 2));
        assertEquals(256 + 1, measure(an200, 0, 0));
        edit(an200, 0);
        assertEquals("Voice 1", cell(an200, 1, 2));
        assertEquals(256 + 3, measure(an200, 0, 0));
        edit(an200, 1);
        assertEquals("Voice 3", cell(an200, 1, 2));
        assertEquals(256 + 1, measure(an200, 0, 0));

        choose(an1, "Show Sequences", 0);
        // Deleting sequences 0 and 1 brings Seq 4 up to row 2; voice 1's assignment start follows
        // it from 4 to 2.
        choose(an1, "Delete", 0, 1);
        assertEquals("Seq 4", cell(an1, 2, 1));
        assertEquals(2, an1.synth.getVoices().getVoice(1).getSequenceAssignment().getStart());
        edit(an1, 0);
        assertEquals(4, an1.synth.getVoices().getVoice(1).getSequenceAssignment().getStart());
    }

    /** Clicks the item and returns the lines of the list it shows. */
    private static String list(JMenuItem item) {
        // clickLater does not wait, because the item opens a dialog; answer(0) is read here as a
        // scroll pane holding a JList.
        WindowTest.clickLater(item);
        ListModel<?> lines = ((JList<?>) ((JScrollPane) answer(0)).getViewport().getView()).getModel();
        StringBuilder text = new StringBuilder();
        // Every line gets a trailing '\n', so the text ends with one.
        for (int i = 0; i < lines.getSize(); i++)
            text.append(lines.getElementAt(i)).append('\n');
        return text.toString();
    }

    @Test
    public void listReferencesAndReferencedSequences() throws IOException {
        assertNull(popup(an200, "List References ...", 4));
        // Voice 4 references nothing, so List References is missing for it, and giving it
        // sequences still shows no Referenced Sequences item in this file.
        Fixture.useSequences(an200.synth.getVoices().getVoice(4), 4, 3); // a file without sequences
        assertNull(popup(an200, "List Referenced Sequences ...", 4));
        String songs = list(popup(an200, "List References ...", 3));
        assertTrue(songs, songs.startsWith("Song 01:  \"") && songs.endsWith("\", Measure: 001\n"));
        assertNull(popup(an1, "List References ...", 1));
        assertEquals("Sequence 005:  \"Seq 4\"\nSequence 006:  \"Seq 5\"\nSequence 007:  \"Seq 6\"\n",
                list(popup(an1, "List Referenced Sequences ...", 1)));
        choose(an1, "Show Sequences", 0);
        assertNull(popup(an1, "List References ...", 7));
        assertEquals("Voice 002  \"" + Category.get(1) + ": Voice 1\n", list(popup(an1, "List References ...", 5)));
    }

    /** A click with the count on the row's name, as the table's mouse listener gets it. */
    private static void clickRow(SynthTable table, int row, int count) {
        edt(() -> {
            // The row is selected, then the click goes straight to mouseClicked, 2 pixels inside
            // the name cell.
            table.changeSelection(row, 0, false, false);
            Rectangle r = table.getCellRect(row, 2, true);
            table.mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, count, false));
        });
    }

    private static String stored(int a2, int a3) {
        // Looks up model 0x5C at address (a2, a3, 0). No frame gives "", so the contains checks
        // fail instead of throwing. ISO-8859-1 maps each byte to one char, so names in the frame
        // can be found as text.
        byte[] frame = StubSynthDevice.stored(0x5C, a2, a3, 0);
        return frame == null ? "" : new String(frame, StandardCharsets.ISO_8859_1);
    }

    /** Each MIDI popup item and the double and triple click reach the stand-in synth. */
    @Test
    public void midiItemsAndClicksDriveTheStandIn() throws InterruptedException {
        // Only the primary device is used, opened on "AN1x Stub", with a 300 ms timeout and zero
        // delays.
        Settings.midiEnabled = true;
        Settings.secondaryEnabled = false;
        Settings.primaryDevice = 0;
        Settings.primaryOutput = Settings.primaryInput = "AN1x Stub";
        Settings.primaryTimeout = 300;
        Settings.primaryDelay = Settings.packetDelay = Settings.shortDelay = 0;
        choose(an1, "Export to AN1x Edit Buffer", 5);
        assertTrue(stored(0x10, 0).contains("Voice 5"));
        // A double click on row 6 sends that voice to the edit buffer, replacing the Voice 5
        // exported before.
        clickRow(an1, 6, 2);
        assertTrue(stored(0x10, 0).contains("Voice 6"));
        choose(an1, "Import from AN1x Edit Buffer", 0);
        // Import completes later, so the test waits for an undo entry before reading row 0.
        await(() -> an1.host.getUndoManager().canUndo());
        assertEquals("Voice 6", cell(an1, 0, 2));
        edit(an1, 0);
        assertEquals("Voice 0", cell(an1, 0, 2));

        choose(an1, "Export to AN1x Memory", 1, 2);
        // Memory export also runs later; the test waits until its undo entry is named.
        await(() -> an1.host.getUndoManager().getUndoPresentationName().contains("export Voices"));
        assertTrue(stored(0x11, 2).contains("Voice 2"));
        assertTrue(stored(0x11, 1).contains("Voice 1"));
        // The names are changed through the model so that the import has something to restore; the
        // undo at 298 brings "Gone" back.
        edt(() -> an1.getModel().setValueAt("Gone", 1, 2));
        edt(() -> an1.getModel().setValueAt("Gone", 2, 2));
        choose(an1, "Import from AN1x Memory", 1, 2);
        await(() -> an1.host.getUndoManager().getUndoPresentationName().contains("import Voices"));
        assertEquals("Voice 1", cell(an1, 1, 2));
        assertEquals("Voice 2", cell(an1, 2, 2));
        edit(an1, 0);
        assertEquals("Gone", cell(an1, 2, 2));

        // triple click: the program change that moves memory voice 3 into the edit buffer
        clickRow(an1, 2, 3);
        // A triple click on row 2 should send a two-byte program change: status 0xC0 with program
        // 2, the row clicked.
        await(() -> StubSynthDevice.received().stream().anyMatch(m -> m.length == 2 && m[0] == (byte) 0xC0 && m[1] == 2));
    }
}
