package library;

import welveRio.An1xSynth;
import welveRio.midi.PasteSupport;
import welveRio.selection.LibraryItemSelection;
import welveRio.transfer.SongsTransferable;
import app.song.Song;
import common.TransferState;
import common.synth.SynthList;

/** Tells whether library songs, or several songs of a file, may be pasted onto a song row. */
public final class LibrarySongPaster extends PasteSupport {

    public static boolean paste(An1xSynth synth, Song target, int action) {
        return target != null;
    }

    /** The songs must fit from target on and, within one synth, not overlap badly. */
    public static boolean pasteLinked(An1xSynth synth, Song target, int action) {
        Object data = TransferState.getTransferData();
        return (data instanceof SongsTransferable || LibraryItemSelection.holds(data, SongEntry.class))
            && canPasteBlock(synth, (SynthList) data, target, synth.getSongs().getChildCount(), action);
    }
}
