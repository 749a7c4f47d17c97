package library;

import welveRio.An1xSynth;
import welveRio.midi.VoicePasteOps;
import welveRio.selection.LibraryItemSelection;
import app.an1x.voice.PacketWriter;
import common.edit.CopyEdit;
import common.synth.SynthItem;
import common.undo.CompoundUndo;

/**
 * Copies library entries into a file. A move from the library is a copy: the entry stays. Voices
 * are converted to the family of the synth they go to.
 */
public final class LibraryImport {

    private LibraryImport() {
    }

    /** Copies the entry's item onto target. */
    public static void importInto(int action, LibraryItem entry, SynthItem target, CompoundUndo edit) {
        copy(entry.getItem(), target, edit);
    }

    /** Copies entry k of the selection onto the slot target.getIndex() + k, up to the list's end. */
    public static void importInto(int action, LibraryItemSelection entries, SynthItem target, CompoundUndo edit) {
        SynthItem list = target.getParent();
        for (int k = 0; k < entries.getChildCount() && target.getIndex() + k < list.getChildCount(); k++) {
            copy(((LibraryItem) entries.getChild(k)).getItem(), list.getChild(target.getIndex() + k), edit);
        }
    }

    private static void copy(SynthItem item, SynthItem target, CompoundUndo edit) {
        if (item instanceof PacketWriter) {
            item = VoicePasteOps.toSynthFamily((PacketWriter) item, (An1xSynth) target.getSynth());
        }
        CopyEdit copy = new CopyEdit(item, target);
        copy.redo();
        edit.addEdit(copy);
    }
}
