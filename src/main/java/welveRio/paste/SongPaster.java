/*
 * Decides whether a song row may take a paste and carries it out: paste records the target, picks
 * a path by the first flavor the transferable supports, and gathers every change into one
 * CompoundUndo that is posted only if something was done.
 */
package welveRio.paste;

import welveRio.An1xSynth;
import welveRio.midi.PasteSupport;
import welveRio.selection.LibraryItemSelection;
import welveRio.transfer.SongsTransferable;
import app.song.Song;
import common.AppFrame;
import common.TransferState;
import common.undo.CompoundUndo;
import library.LibraryImport;
import library.SongEntry;

import java.awt.datatransfer.Transferable;

import javax.swing.undo.UndoableEditSupport;

/**
    Checks and performs the paste of songs (one, several, or from the library) onto a song row.
 */
public final class SongPaster extends PasteSupport {

    /** A song is not pasted onto itself. */
    public static boolean canPasteSong(Song target) {
        // Only the very object being transferred is refused; anything else, including a selection
        // of several songs, passes.
        return target != TransferState.getTransferData();
    }

    /** Pastes the transferred song(s) from target on as one undoable step. */
    public static void paste(AppFrame owner, An1xSynth synth, int action, Transferable t,
        Song target, UndoableEditSupport undoSupport) {

        TransferState.setTarget(target, synth);
        CompoundUndo edit = new CompoundUndo(describeAction(action));
        Object data = TransferState.getTransferData();
        // Flavors are tried in this order and only the first supported one is used.
        if (t.isDataFlavorSupported(Song.flavor)) {
            addMoveOrCopy(action, (Song) data, target, edit);
        } else if (t.isDataFlavorSupported(SongsTransferable.FLAVOR)) {
            addMoveOrCopy(action, (SongsTransferable) data, target, edit);
        } else if (t.isDataFlavorSupported(SongEntry.FLAVOR)) {
            SongEntry entry = (SongEntry) data;
            // Library songs are imported only after the user agrees to overwrite; declining leaves
            // the edit empty.
            if (confirmOverwrite(owner, synth.getSongs(), entry)) {
                LibraryImport.importInto(action, entry, target, edit);
            }
        } else if (t.isDataFlavorSupported(LibraryItemSelection.FLAVOR)) {
            LibraryItemSelection entries = (LibraryItemSelection) data;
            if (confirmOverwriteAll(owner, synth.getSongs(), entries)) {
                LibraryImport.importInto(action, entries, target, edit);
            }
        }
        // An empty edit is neither ended nor posted, so a declined or unmatched paste adds no Undo
        // step.
        if (edit.isSignificant()) {
            edit.end();
            undoSupport.postEdit(edit);
        }
    }
}
