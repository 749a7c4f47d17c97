package library;

import welveRio.An1xSynth;
import welveRio.midi.PasteSupport;
import welveRio.selection.LibraryItemSelection;
import app.an1x.sequence.TempoTrack;
import common.TransferState;

/** Tells whether library sequences may be pasted onto a sequence row. */
public final class LibrarySequencePaster extends PasteSupport {

    public static boolean paste(An1xSynth synth, TempoTrack target, int action) {
        return target != null;
    }

    /** Several library sequences must all be sequences and fit from target on. */
    public static boolean pasteLinked(An1xSynth synth, TempoTrack target, int action) {
        Object data = TransferState.getTransferData();
        return LibraryItemSelection.holds(data, SequenceEntry.class)
            && canPasteBlock(synth, (LibraryItemSelection) data, target, synth.getSequences().getChildCount(), action);
    }
}
