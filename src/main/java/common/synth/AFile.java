package common.synth;

import app.format.FormatException;
import common.Application;
import common.FileType;
import common.synth.midi.Port;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.swing.table.AbstractTableModel;

/**
 * A synth: the data of one file or connected synthesizer. It knows its file and file type and
 * tells its table model when its contents change.
 */
public abstract class AFile extends SynthList {
    protected File file;
    protected FileType fileType;
    protected String modelName;
    protected int modelNameLength;
    private AbstractTableModel tableModel;

    /**
     * The synthType argument names the family the subclass belongs to; getSynthType() answers
     * with the file type, so it is not kept.
     */
    protected AFile(SynthItem parent, int number, FileType synthType, File file, FileType fileType) {
        super(parent, number);
        this.file = file;
        this.fileType = fileType;
    }

    /** Sends the changed items to the synthesizer. */
    public abstract void transmit(Component component, Port port, boolean force);

    public abstract SynthItem getSelectedItem();

    /** The song measures that use the item. */
    public abstract Vector findRelatedSongs(SynthItem item);

    public abstract boolean load(Component component, boolean flag)
        throws FormatException, IOException, InvalidMidiDataException;

    public abstract void save() throws IOException;

    /** Binds the synth to the application that shows it. */
    public abstract void attach(Application application);

    /** A new synth of the given type holding a copy of this synth's data. */
    public abstract AFile copyAs(FileType type);

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public FileType getSynthType() {
        return fileType;
    }

    /** Synths with equal ids share the header and trailer layout. */
    public FileType getModelId() {
        return fileType;
    }

    public void setTableModel(AbstractTableModel model) {
        tableModel = model;
    }

    /** The child list changed. */
    public void fireChange() {
        update();
    }

    /** Children were replaced. */
    public void refreshChildren() {
        update();
    }

    public void refreshData() {
        refreshChildren();
    }

    public void tokenChanged(SynthItem oldItem, SynthItem newItem) {
        update();
    }

    public void tokensChanged(Object[] items) {
        update();
    }

    /** A received item was put into this synth: it counts as changed. */
    public void registerToken(SynthItem item) {
        item.touch();
        tokenChanged(item, item);
    }

    /** A MIDI transfer from this synth has ended. */
    public void endTransmission() {
        update();
    }

    /** Clears the change flags of this synth and every item in it. */
    public void resetChanges() {
        clearChanges(this);
    }

    private static void clearChanges(SynthItem item) {
        item.modified = false;
        for (SynthItem child : item.children)
            clearChanges(child);
    }

    private void update() {
        if (tableModel != null)
            tableModel.fireTableDataChanged();
    }
}
