/*
 * Presents one of the host synth's three item lists (voices, sequences or songs) as table rows,
 * and tableType picks which list is shown. The constructor registers the model with the host and
 * records which list kinds the host offers. Every row, column and search method branches on the
 * current tableType, and any value other than voice or sequence falls through to the song list.
 * Switching lists goes through setTableType so the table rebuilds its columns. Edits are passed to
 * the inherited setItemName and setItemCategory.
 */
package welveRio.table;

import welveRio.An1xSynth;
import common.SearchFilter;
import common.synth.AbstractSynthTableModel;
import common.synth.SynthItem;
import common.synth.SynthTableType;

import javax.swing.undo.UndoableEditSupport;

public final class SynthTableModel extends AbstractSynthTableModel
{
    public SynthTableModel(final An1xSynth host, final UndoableEditSupport undoableEditSupport)
    {
        super(host, undoableEditSupport);
        // The model starts on the voice list whatever the host reports. If the host has no voices,
        // indexOfTableType then returns -1.
        this.tableType = SynthTableType.VOICE_TABLE;
        this.voiceColumnNames = new String[] { "Location", "Category", "Name" };
        this.sequenceColumnNames = new String[] { "Location", "Name" };
        this.songColumnNames = new String[] { "Location", "Name" };
        (this.host = host).setTableModel(this);
        int index = 0;
        // The length comes from countParts, and slots fill in fixed voice, sequence, song order.
        // For example, a host with voices and songs only and countParts of 2 gives {VOICE_TABLE,
        // SONG_TABLE}.
        this.tableTypes = new SynthTableType[host.countParts()];
        if (host.hasVoices()) {
            this.tableTypes[index++] = SynthTableType.VOICE_TABLE;
        }
        if (host.hasSequences()) {
            this.tableTypes[index++] = SynthTableType.SEQUENCE_TABLE;
        }
        if (host.hasSongs()) {
            // There is no increment here because songs always take the last filled slot.
            this.tableTypes[index] = SynthTableType.SONG_TABLE;
        }
    }
    
    /**
     * The class is read from the value in row 0 of the current list, so it follows the runtime
     * type that getNumberText, getCategory or getDisplayName returns. An out-of-range column
     * yields String through the fallback text.
     */
    public final Class getColumnClass(final int column) {
        return this.getValueAt(0, column).getClass();
    }
    
    /**
     * Voices have three columns and sequences and songs have two; any other tableType, null
     * included, counts as songs.
     */
    public final int getColumnCount() {
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            return this.voiceColumnNames.length;
        }
        if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            return this.sequenceColumnNames.length;
        }
        return this.songColumnNames.length;
    }
    
    public final String getColumnName(final int n) {
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            return this.voiceColumnNames[n];
        }
        if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            return this.sequenceColumnNames[n];
        }
        return this.songColumnNames[n];
    }
    
    public final int getTableTypeCount() {
        return this.tableTypes.length;
    }
    
    public final int getRowCount() {
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            return this.host.getVoices().getItemCount();
        }
        if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            return this.host.getSequences().getItemCount();
        }
        return this.host.getSongs().getItemCount();
    }
    
    @Override
    public final SynthTableType getTableType() {
        return this.tableType;
    }
    
    /**
     * Gives the current list's position in tableTypes, or -1 when the host does not offer that
     * kind.
     */
    public final int indexOfTableType() {
        for (int i = 0; i < this.tableTypes.length; ++i) {
            if (this.tableTypes[i] == this.tableType) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Hands out the field itself, so writes to the returned array change this model's list kinds.
     */
    public final SynthTableType[] getTableTypes() {
        return this.tableTypes;
    }
    
    /**
     * n is the row and n2 the column. Voice columns are location, category and name; sequence and
     * song columns are location and name. An unknown column returns a marker string rather than
     * throwing.
     */
    public final Object getValueAt(final int n, final int n2) {
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            switch (n2) {
                case 0: {
                    return this.host.getVoices().getItem(n).getNumberText();
                }
                case 1: {
                    return this.host.getVoices().getItem(n).getCategory();
                }
                case 2: {
                    return this.host.getVoices().getItem(n).getDisplayName();
                }
                default: {
                    return "*** Invalid Column Number";
                }
            }
        }
        else if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            switch (n2) {
                case 0: {
                    return this.host.getSequences().getItem(n).getNumberText();
                }
                case 1: {
                    return this.host.getSequences().getItem(n).getDisplayName();
                }
                default: {
                    return "*** Invalid Column Number";
                }
            }
        }
        else {
            switch (n2) {
                case 0: {
                    return this.host.getSongs().getItem(n).getNumberText();
                }
                case 1: {
                    return this.host.getSongs().getItem(n).getDisplayName();
                }
                default: {
                    return "*** Invalid Column Number";
                }
            }
        }
    }
    
    /**
     * Voice category and name and sequence name are editable. Song rows report no editable column,
     * so a JTable never calls setValueAt for them, though setValueAt still accepts a song name
     * when called directly.
     */
    public final boolean isCellEditable(final int n, final int n2) {
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            if (n2 == 2) {
                return true;
            }
            if (n2 == 1) {
                return true;
            }
        }
        else if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            if (n2 == 1) {
                return true;
            }
        }
        return false;
    }
    
    // Returns the first row after the given one whose search text matches, or -1.
    @Override
    public final int findNextMatch(final int n) {
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            // The scan starts at n + 1, so passing -1 searches from row 0, and n = 4 checks rows 5
            // onward. SearchFilter.matches gets only the item text, so the pattern it tests is
            // held by SearchFilter itself.
            for (int i = n + 1; i < this.host.getVoices().getItemCount(); ++i) {
                if (SearchFilter.matches(this.host.getVoices().getItem(i).getSearchText())) {
                    return i;
                }
            }
        }
        else if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            for (int j = n + 1; j < this.host.getSequences().getItemCount(); ++j) {
                if (SearchFilter.matches(this.host.getSequences().getItem(j).getSearchText())) {
                    return j;
                }
            }
        }
        else {
            for (int k = n + 1; k < this.host.getSongs().getItemCount(); ++k) {
                if (SearchFilter.matches(this.host.getSongs().getItem(k).getSearchText())) {
                    return k;
                }
            }
        }
        return -1;
    }
    
    // Returns the first row after the given one whose name matches, or -1.
    @Override
    public final int findNextDisplayMatch(final int n) {
        // This is the same forward scan as findNextMatch, but it tests getDisplayName instead of
        // getSearchText.
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            for (int i = n + 1; i < this.host.getVoices().getItemCount(); ++i) {
                if (SearchFilter.matches(this.host.getVoices().getItem(i).getDisplayName())) {
                    return i;
                }
            }
        }
        else if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            for (int j = n + 1; j < this.host.getSequences().getItemCount(); ++j) {
                if (SearchFilter.matches(this.host.getSequences().getItem(j).getDisplayName())) {
                    return j;
                }
            }
        }
        else {
            for (int k = n + 1; k < this.host.getSongs().getItemCount(); ++k) {
                if (SearchFilter.matches(this.host.getSongs().getItem(k).getDisplayName())) {
                    return k;
                }
            }
        }
        return -1;
    }
    
    @Override
    public final void setTableType(final SynthTableType tableType) {
        this.tableType = tableType;
        // A structure change, rather than a data change, is needed because the column count and
        // names differ between list kinds (three for voices, two otherwise).
        this.fireTableStructureChanged();
    }
    
    /**
     * Category text is turned into a Category through Category.parse before it is stored, and
     * names are stored as given. Both casts expect the editor to supply a String. Columns with no
     * branch here are ignored without error.
     */
    public final void setValueAt(final Object o, final int n, final int n2) {
        switch (this.tableType) {
            case VOICE_TABLE: {
                if (n2 == 1) {
                    this.setItemCategory(n, common.Category.parse((String)o));
                    break;
                }
                if (n2 == 2) {
                    this.setItemName(n, (String)o);
                    break;
                }
                break;
            }
            case SEQUENCE_TABLE: {
                if (n2 == 1) {
                    this.setItemName(n, (String)o);
                    break;
                }
                break;
            }
            case SONG_TABLE: {
                if (n2 == 1) {
                    this.setItemName(n, (String)o);
                    break;
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    
    @Override
    public final SynthItem getItemAt(final int n) {
        if (this.tableType == SynthTableType.VOICE_TABLE) {
            return this.host.getVoices().getItem(n);
        }
        if (this.tableType == SynthTableType.SEQUENCE_TABLE) {
            return this.host.getSequences().getItem(n);
        }
        return this.host.getSongs().getItem(n);
    }
    
    /**
     * This is the synth whose voice, sequence and song lists supply every row.
     */
    private An1xSynth host;
    /**
     * The list currently shown. Outside the constructor it changes only through setTableType.
     */
    private SynthTableType tableType;
    private final String[] voiceColumnNames;
    private final String[] sequenceColumnNames;
    private final String[] songColumnNames;
    /**
     * Holds the list kinds this host offers, in voice, sequence, song order.
     */
    private SynthTableType[] tableTypes;
}
