package welveRio.midi;

import welveRio.An1xSynth;
import common.TransferState;
import common.undo.CompoundUndo;
import app.an1x.system.TimbreTrack;

import java.awt.datatransfer.Transferable;

import javax.swing.undo.UndoableEditSupport;

/** 
    Paste operations for system data tracks.
*/
public final class TrackPasteOps extends PasteSupport {
    
    /**
        Paste a track into the synth, creating an undoable edit.
        @param synth the synth owning the track
        @param mode the paste mode; forced to 1 when paste modes are disabled
        @param clip the data to paste
        @param track the track receiving the data
        @param spt receives the edit if it is significant
     */
    public static void pasteTrack(An1xSynth synth, int mode,
        Transferable clip, TimbreTrack track, UndoableEditSupport spt) {

        // Here the target is the single track, with the synth as its owner.
        TransferState.setTarget(track, synth);
        // The mode is forced before describeAction, so the edit name matches the mode applied,
        // unlike copyPatch.
        if (!TransferState.isDragAndDrop()) {
            mode = 1;
        }

        String pname = PasteSupport.describeAction(mode);

        CompoundUndo e = new CompoundUndo(pname);
        // Without a TimbreTrack flavor nothing is copied and e stays empty.
        if (clip.isDataFlavorSupported(TimbreTrack.FLAVOR)) {
            copyTrack(mode, (TimbreTrack) TransferState.getTransferData(), track, e);
        }

        e.end();
        // The paths in PasteOps post every edit, but this one reaches spt only when it reports
        // itself significant.
        if (e.isSignificant()) {
            spt.postEdit(e);
        }

    } // end paste track
    //--------------------------------------------------------------------------
    /**
        Copy the given track respecting the paste mode, adding the changes
     *  to the given edit.
     */
    public static void copyTrack(int mode, TimbreTrack from, TimbreTrack to, CompoundUndo e) {
            
        // The mode is used as passed. The override for disabled paste modes happens in pasteTrack,
        // not here.
        addMoveOrCopy(mode, from, to, e);
    } // end copy track
    //--------------------------------------------------------------------------
    
}
