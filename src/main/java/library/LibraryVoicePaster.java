package library;

import welveRio.An1xSynth;
import welveRio.midi.PasteSupport;
import welveRio.selection.LibraryItemSelection;
import app.an1x.voice.PacketWriter;
import common.TransferState;

/** Tells whether library voices may be pasted onto a voice row. */
public final class LibraryVoicePaster extends PasteSupport {

    /** One library voice may go onto any voice that is not locked. */
    public static boolean paste(An1xSynth synth, PacketWriter target, int action) {
        return target != null && !target.isLocked();
    }

    /** Several library voices must all be voices and fit from target on. */
    public static boolean pasteLinked(An1xSynth synth, PacketWriter target, int action) {
        Object data = TransferState.getTransferData();
        return LibraryItemSelection.holds(data, VoiceEntry.class)
            && canPasteBlock(synth, (LibraryItemSelection) data, target, synth.getVoices().getChildCount(), action);
    }
}
