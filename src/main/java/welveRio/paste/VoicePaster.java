package welveRio.paste;

import welveRio.An1xSynth;
import welveRio.midi.PasteCopyHandler;
import welveRio.midi.PasteSupport;
import welveRio.midi.VoicePasteOps;
import welveRio.selection.LibraryItemSelection;
import welveRio.selection.VoiceSelection;
import app.an1x.voice.PacketWriter;
import app.undo.RemapSongMeasures;
import common.AppFrame;
import common.TransferState;
import common.synth.SynthItem;
import common.synth.SynthList;
import common.undo.CompoundUndo;
import library.LibraryImport;
import library.VoiceEntry;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.undo.UndoableEditSupport;

/**
    Checks and performs the paste of voices (one, several, or from the library) onto a voice row.
 */
public final class VoicePaster extends PasteSupport {

    /** A locked voice is never a target, nor is the dragged voice itself. */
    public static boolean canPasteVoice(An1xSynth synth, PacketWriter target, int action) {
        if (target.isLocked()) {
            return false;
        }
        return !(TransferState.isSourceSynth(synth) && target == TransferState.getTransferData());
    }

    /** The selected voices must fit from target on and, within one synth, not overlap badly. */
    public static boolean canPasteVoices(An1xSynth synth, PacketWriter target, int action) {
        return canPasteBlock(synth, (VoiceSelection) TransferState.getTransferData(), target,
            synth.getVoices().getChildCount(), action);
    }

    /**
        Pastes the transferred voice(s) from target on as one undoable step. Within the synth a
        voice is moved or copied, and the songs follow a moved voice. From another file the voices
        are copied, converted to this synth's family, and the sequences they use come along.
     */
    public static void paste(AppFrame owner, An1xSynth synth, int action, Transferable t,
        PacketWriter target, UndoableEditSupport undoSupport) {

        TransferState.setTarget(target, synth);
        CompoundUndo edit = new CompoundUndo(describeAction(action));
        Object data = TransferState.getTransferData();
        if (t.isDataFlavorSupported(PacketWriter.FLAVOR) || t.isDataFlavorSupported(VoiceSelection.FLAVOR)) {
            if (!TransferState.isSourceSynth(synth)) {
                pasteAcross(synth, (SynthItem) data, target, edit);
            } else {
                if (data instanceof SynthList) {
                    addMoveOrCopy(action, (SynthList) data, target, edit);
                } else {
                    addMoveOrCopy(action, (SynthItem) data, target, edit);
                }
                if (action == DnDConstants.ACTION_MOVE && TransferState.isDragAndDrop()) {
                    remapSongs(synth, itemsOf(data), target, edit);
                }
            }
        } else if (t.isDataFlavorSupported(VoiceEntry.FLAVOR)) {
            VoiceEntry entry = (VoiceEntry) data;
            if (confirmOverwrite(owner, synth.getVoices(), entry)) {
                LibraryImport.importInto(action, entry, target, edit);
            }
        } else if (t.isDataFlavorSupported(LibraryItemSelection.FLAVOR)) {
            LibraryItemSelection entries = (LibraryItemSelection) data;
            if (confirmOverwriteAll(owner, synth.getVoices(), entries)) {
                LibraryImport.importInto(action, entries, target, edit);
            }
        }
        if (edit.isSignificant()) {
            edit.end();
            undoSupport.postEdit(edit);
        }
    }

    /** Makes the songs follow a sort: before and after hold the voices in old and new order. */
    public static void addSortEdits(An1xSynth synth, SynthItem[] before, SynthItem[] after, CompoundUndo batch) {
        if (synth.hasSongs()) {
            RemapSongMeasures remap = new RemapSongMeasures(synth.getSongs(), mapIndices(before, after), "sort Voices");
            remap.redo();
            batch.addEdit(remap);
        }
    }

    private static SynthItem[] itemsOf(Object data) {
        return data instanceof SynthList ? ((SynthList) data).getObjects() : new SynthItem[] { (SynthItem) data };
    }

    // copies converted voices in, then the sequences they use (PasteCopyHandler.copyAcross)
    private static void pasteAcross(An1xSynth synth, SynthItem data, PacketWriter target, CompoundUndo edit) {
        SynthItem[] voices = itemsOf(data);
        for (int i = 0; i < voices.length; i++) {
            voices[i] = VoicePasteOps.toSynthFamily((PacketWriter) voices[i], synth);
        }
        addMoveOrCopy(DnDConstants.ACTION_COPY, new VoiceSelection(voices), target, edit);
        An1xSynth source = (An1xSynth) TransferState.getSourceSynth();
        if (source.hasSequences() && synth.hasSequences()) {
            boolean[] pasted = newBooleanArray(synth.getVoices().getChildCount(), false);
            for (int i = target.getIndex(); i < target.getIndex() + voices.length && i < pasted.length; i++) {
                pasted[i] = true;
            }
            PasteCopyHandler.copyAcross(edit, source, synth, data, pasted);
        }
    }

    // songs refer to user voices as 256 + index, so they follow voices moved within the synth
    private static void remapSongs(An1xSynth synth, SynthItem[] voices, PacketWriter target, CompoundUndo edit) {
        if (!synth.hasSongs()) {
            return;
        }
        int[] map = newIndexArray(128);
        for (int i = 0; i < voices.length && target.getIndex() + i < synth.getVoices().getChildCount(); i++) {
            map[voices[i].getIndex()] = target.getIndex() + i;
        }
        RemapSongMeasures remap = new RemapSongMeasures(synth.getSongs(), map, "move Voices");
        remap.redo();
        edit.addEdit(remap);
    }
}
