/*
 * Runs the editor's desktop: main builds the frame on the event thread and passes each
 * command-line file to open, which detects the type, loads it and hands it to show. show puts each
 * synth in an internal window with its own table and undo support and records it in documents,
 * keyed by that window; closing the window drops the entry. The File and Edit actions start from
 * the selected window, look up its Document and act on that synth or table, with the Library
 * window mapped to the tree instead. refreshViews redraws every open table and the tree after an
 * undo or redo.
 */
package welveRio;

import app.format.FormatException;
import welveRio.table.SynthTable;
import welveRio.table.SynthTableModel;
import welveRio.table.SynthTree;
import common.AppFrame;
import common.Application;
import common.AutoScroll;
import common.FileType;
import common.SearchFilter;
import common.synth.AbstractSynthTableModel;
import common.synth.midi.MidiLink;
import library.Library;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.undo.UndoManager;

/**
 * The program: a desktop with one window per open file, each showing the file in a SynthTable,
 * and a Library window. The files named on the command line are opened at start.
 */
public final class An1xFactory extends Application {
    /**
     * Index i of TARGETS pairs with index i of TARGET_NAMES; fillConvertMenu relies on the first
     * four being the AN1, ANP, ANS and AN2 types, which are offered even without voices, so both
     * arrays must keep this order.
     */
    private static final FileType[] TARGETS = {FileType.AN1, FileType.ANP, FileType.ANS, FileType.AN2,
        FileType.AN1X_SYX, FileType.PLG150AN_SYX, FileType.AN200_SYX,
        FileType.AN1X_MID, FileType.PLG150AN_MID, FileType.AN200_MID};
    private static final String[] TARGET_NAMES = {"AN1", "ANP", "ANS", "AN2",
        "AN1x SysEx", "PLG150-AN SysEx", "AN200 SysEx", "AN1x MIDI", "PLG150-AN MIDI", "AN200 MIDI"};

    /** An open file and its table; a converted copy has no file name of its own yet. */
    private static final class Document {
        final An1xSynth synth;
        final SynthTable table;
        /**
         * Cleared by a successful save, after which Save stops asking for a path.
         */
        boolean unnamed;

        Document(An1xSynth synth, SynthTable table, boolean unnamed) {
            this.synth = synth;
            this.table = table;
            this.unnamed = unnamed;
        }
    }

    private final JFrame window = new JFrame(getTitle());
    private final JFileChooser chooser = new JFileChooser();
    private final Library library = new Library();
    /**
     * Holds only document windows, never the Library window; show adds entries, the close listener
     * removes them, and the size sets the cascade offset of the next window.
     */
    private final Map<AppFrame, Document> documents = new LinkedHashMap<>();
    private final AppFrame libraryFrame = new AppFrame(this, "Library");
    private final SynthTree tree = new SynthTree(library, libraryFrame);
    private final JMenuItem undoItem = new JMenuItem("Undo");
    private final JMenuItem redoItem = new JMenuItem("Redo");
    /**
     * Last state of the Names only box, used both to preset the Find dialog and to pick the
     * matcher in findNext.
     */
    private boolean namesOnly;

    public An1xFactory() {
        libraryFrame.setClosable(false);
        libraryFrame.add(new JScrollPane(tree));
        // The Library window keeps x 0-220; document windows start at x 230 (see show).
        libraryFrame.setBounds(0, 0, 220, 480);
        add(libraryFrame);
        libraryFrame.setVisible(true);
        chooser.setFileFilter(new FileNameExtensionFilter("Synth files", "an1", "anp", "ans", "an2", "syx", "mid"));
        window.setJMenuBar(createMenus());
        // The factory itself is the content pane, so frames added with add() appear inside this
        // window.
        window.setContentPane(this);
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setSize(1000, 700);
    }

    public static void main(String[] args) {
        // Building the frame and opening files both run on the event thread; open catches its own
        // errors, so one unreadable argument does not stop the rest.
        SwingUtilities.invokeLater(() -> {
            An1xFactory factory = new An1xFactory();
            factory.window.setVisible(true);
            for (String name : args) {
                factory.open(new File(name));
            }
        });
    }

    public Library getLibrary() {
        return library;
    }

    /**
     * Refreshes every table, keeping its selection, and the library tree; on the event thread.
     */
    @Override
    public void refreshViews() {
        // Calls from other threads re-post themselves and return at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(this::refreshViews);
            return;
        }
        for (Document document : documents.values()) {
            SynthTable table = document.table;
            // The selected rows are read first because a data-changed event clears the table's
            // selection.
            int[] rows = table.getSelectedRows();
            table.tableModel.fireTableDataChanged();
            for (int row : rows) {
                // Rows past the new end are dropped: if the table shrank to 8 rows, a selected row
                // 9 is not restored.
                if (row < table.getRowCount()) {
                    table.addRowSelectionInterval(row, row);
                }
            }
        }
        tree.refresh();
    }

    /**
     * Opens a file in a new window. A file with checksum errors is loaded only if the user agrees.
     */
    void open(File file) {
        try {
            // An EMPTY type is refused before any synth is built.
            FileType type = An1xSynth.detectFileType(file);
            if (type == FileType.EMPTY) {
                refuse(file);
                return;
            }
            An1xSynth synth = new An1xSynth(file, type);
            boolean loaded;
            try {
                // load either answers whether it loaded or throws FormatException for a damaged
                // file; the two outcomes are handled separately.
                loaded = synth.load(this, true);
            } catch (FormatException e) {
                if (JOptionPane.showConfirmDialog(this, file.getName() + ": " + e.getMessage() + ".\nLoad it anyway?",
                        getTitle(), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    // Declining ends silently, with no window and no further message.
                    return;
                }
                // SYX and MID files answer false when they had checksum errors, yet are loaded
                synth = new An1xSynth(file, type); // the failed load kept what it had read
                // The second read goes through loadFile on the new synth; its outcome is not
                // checked and loaded is set true.
                synth.loadFile(this, true, false);
                loaded = true;
            }
            // A false answer from load, with no exception, means the file could not be read and it
            // is refused.
            if (loaded) {
                show(synth, false);
            } else {
                refuse(file);
            }
        } catch (Exception e) {
            // Any other failure, from detection, construction or show, is reported and opens
            // nothing.
            MidiLink.reportError(this, e);
        }
    }

    /**
     * Shows the synth in a new window; an unnamed one asks for a file name at its first save.
     */
    void show(An1xSynth synth, boolean unnamed) {
        // A synth with no voices, sequences or songs gets a message instead of an empty window.
        if (synth.countParts() == 0) {
            JOptionPane.showMessageDialog(this, "The file holds no voices, sequences or songs to show.", getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        AppFrame frame = new AppFrame(this, title(synth, unnamed));
        // The table posts its edits to this frame's undo support, whose manager the Edit menu's
        // Undo and Redo use.
        SynthTable table = new SynthTable(synth, frame.getUndoSupport(), new AutoScroll(), new AutoScroll());
        table.setHost(frame);
        SynthTableModel model = (SynthTableModel) table.getObjectTableModel();
        // Starts the table on the model's first table type.
        model.setTableType(model.getTableTypes()[0]);
        frame.add(new JScrollPane(table));
        frame.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // Dropping the entry here is what makes Save, Convert and Find ignore a closed
                // window.
                documents.remove(frame);
            }
        });
        documents.put(frame, new Document(synth, table, unnamed));
        // The entry is added first, so the first window gets offset 30 (x 260, y 30), the seventh
        // 210 and the eighth 0 (x 230, y 0); closing windows lowers the count and positions are
        // reused.
        int offset = 30 * (documents.size() % 8);
        frame.setBounds(230 + offset, offset, 520, 480);
        add(frame);
        frame.setVisible(true);
    }

    private static String title(An1xSynth synth, boolean unnamed) {
        // An unnamed copy shows "Untitled - " followed by the synth's string form; a named one
        // shows its file name instead.
        return (unnamed ? "Untitled" : synth.getFile().getName()) + " - " + synth;
    }

    private JMenuBar createMenus() {
        JMenu file = new JMenu("File");
        item(file, new JMenuItem("Open..."), KeyEvent.VK_O, e -> {
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                open(chooser.getSelectedFile());
            }
        });
        item(file, new JMenuItem("Save"), KeyEvent.VK_S, e -> save());
        JMenu convert = new JMenu("Convert to");
        // The Convert to menu is rebuilt on every opening, so it lists targets for the window
        // selected at that moment.
        onSelect(convert, () -> fillConvertMenu(convert));
        file.add(convert);
        file.addSeparator();
        // Exit, like closing the main window, ends the process directly.
        item(file, new JMenuItem("Exit"), 0, e -> System.exit(0));
        JMenu edit = new JMenu("Edit");
        item(edit, undoItem, KeyEvent.VK_Z, e -> undo(true));
        item(edit, redoItem, KeyEvent.VK_Y, e -> undo(false));
        edit.addSeparator();
        item(edit, new JMenuItem("Cut"), 0, e -> transfer(TransferHandler.getCutAction()));
        item(edit, new JMenuItem("Copy"), 0, e -> transfer(TransferHandler.getCopyAction()));
        item(edit, new JMenuItem("Paste"), 0, e -> transfer(TransferHandler.getPasteAction()));
        edit.addSeparator();
        item(edit, new JMenuItem("Find..."), KeyEvent.VK_F, e -> find());
        JMenuItem findNext = item(edit, new JMenuItem("Find Next"), 0, e -> findNext());
        // Find Next gets F3 with no modifier here, since item only sets Ctrl shortcuts.
        findNext.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
        // Before the Edit menu opens, Undo and Redo take the presentation names of the selected
        // window's manager; the Library window counts too, as it is an AppFrame.
        onSelect(edit, () -> {
            AppFrame frame = selectedFrame();
            undoItem.setText(frame == null ? "Undo" : frame.getUndoManager().getUndoPresentationName());
            redoItem.setText(frame == null ? "Redo" : frame.getUndoManager().getRedoPresentationName());
        });
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(edit);
        return bar;
    }

    /** Adds the item with the listener and, for a non-zero key, Ctrl+key. */
    private static JMenuItem item(JMenu menu, JMenuItem item, int key, ActionListener listener) {
        // A key of 0 means no shortcut; VK_S becomes Ctrl+S.
        if (key != 0) {
            item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.CTRL_DOWN_MASK));
        }
        item.addActionListener(listener);
        menu.add(item);
        // Returned so the caller can adjust the item further, as Find Next does.
        return item;
    }

    private static void onSelect(JMenu menu, Runnable action) {
        // Only menuSelected acts; the other two events are ignored.
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                action.run();
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    private AppFrame selectedFrame() {
        // Null when no window is selected or the selected one is not an AppFrame; the Library
        // window is returned too but has no Document.
        return getSelectedFrame() instanceof AppFrame ? (AppFrame) getSelectedFrame() : null;
    }

    private void save() {
        AppFrame frame = selectedFrame();
        Document document = documents.get(frame);
        // Nothing to save for the Library window or an empty desktop.
        if (document == null) {
            return;
        }
        try {
            if (document.unnamed) {
                // Cancelling the dialog leaves the document unnamed, so the next Save asks again.
                if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                document.synth.setFile(chooser.getSelectedFile());
            }
            // If save throws, the two lines below are skipped, so the flag and title stay as they
            // were.
            document.synth.save();
            document.unnamed = false;
            frame.setTitle(title(document.synth, false));
        } catch (Exception e) {
            MidiLink.reportError(this, e);
        }
    }

    /** One item per format the selected file may be converted to; the copy opens unnamed. */
    private void fillConvertMenu(JMenu menu) {
        // Cleared first, or items would pile up on each opening.
        menu.removeAll();
        Document document = documents.get(selectedFrame());
        if (document == null) {
            return;
        }
        for (int i = 0; i < TARGETS.length; i++) {
            FileType target = TARGETS[i];
            // copies to SYX and MID take the voice count of the source
            if (document.synth.canConvertTo(target) && (i < 4 || document.synth.hasVoices())) {
                JMenuItem item = new JMenuItem(TARGET_NAMES[i]);
                // Each click converts again with copyAs and opens the result as a new unnamed
                // window; the Document used is the one selected when the menu was filled.
                item.addActionListener(e -> show(document.synth.copyAs(target), true));
                menu.add(item);
            }
        }
    }

    private void undo(boolean undo) {
        AppFrame frame = selectedFrame();
        if (frame == null) {
            return;
        }
        UndoManager manager = frame.getUndoManager();
        // canUndo and canRedo are checked first because UndoManager throws when there is nothing
        // to undo or redo.
        if (undo && manager.canUndo()) {
            manager.undo();
        } else if (!undo && manager.canRedo()) {
            manager.redo();
        }
        // Every table and the tree are refreshed, whether or not an edit was undone.
        refreshViews();
    }

    /** Runs the clipboard action on the table or tree of the selected window. */
    private void transfer(Action action) {
        Document document = documents.get(selectedFrame());
        // The Library window maps to the tree, a document window to its table, anything else to
        // nothing.
        JComponent view = selectedFrame() == libraryFrame ? tree : document == null ? null : document.table;
        if (view != null) {
            String name = (String) action.getValue(Action.NAME);
            // The action's name (cut, copy or paste) keys the view's own action map, and that
            // action runs with the view as source, so the view's transfer handler does the work.
            view.getActionMap().get(name).actionPerformed(new ActionEvent(view, ActionEvent.ACTION_PERFORMED, name));
        }
    }

    private void find() {
        JTextField text = new JTextField(20);
        // The box starts at the previous choice.
        JCheckBox names = new JCheckBox("Names only", namesOnly);
        if (JOptionPane.showConfirmDialog(this, new Object[] {"Find:", text, names}, "Find",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            // Pattern and option change only on OK; Cancel keeps the last search.
            SearchFilter.setPattern(text.getText());
            namesOnly = names.isSelected();
            findNext();
        }
    }

    /** Selects the next row after the selected one that matches the Find pattern. */
    private void findNext() {
        Document document = documents.get(selectedFrame());
        if (document == null) {
            return;
        }
        AbstractSynthTableModel model = document.table.getObjectTableModel();
        // The search starts after the first selected row; with none selected this is -1.
        int from = document.table.getSelectedRow();
        int row = namesOnly ? model.findNextDisplayMatch(from) : model.findNextMatch(from);
        if (row < 0) {
            // On no match the selection stays where it was.
            JOptionPane.showMessageDialog(this, "No further match.", getTitle(), JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Selects that row alone, clearing any other selection.
            document.table.changeSelection(row, 0, false, false);
        }
    }

    private void refuse(File file) {
        // Shown both for an EMPTY type and for a load that answered false.
        JOptionPane.showMessageDialog(this, file.getName() + " is not a file this program can read.",
                getTitle(), JOptionPane.ERROR_MESSAGE);
    }
}
