/*
 * Routes a paste into an AN1x synth by clipboard type and records it for undo.
 * pasteFromTransferable checks five flavors in a fixed order, takes the payload from
 * TransferState, and hands it to the copy routine for that kind of data: a whole synth goes to
 * copyPatch, and voices, tempo tracks, songs and system tracks go to their own helpers. Every
 * branch wraps its changes in a CompoundUndo named from the paste mode and posts it to the
 * caller's UndoableEditSupport. copyPatch merges each section that both synths have under one
 * edit.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import common.TransferState;
import common.undo.CompoundUndo;
import app.song.SongCollection;
import app.an1x.system.TimbreTrack;
import app.an1x.sequence.TempoTrackList;
import app.an1x.voice.PatternPartList;
import app.header.FrameHeader;

import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.undo.UndoableEditSupport;

/** 
    Contains static methods for managing the paste operation for all tracks
 */
public final class PasteOps extends PasteSupport {

    //--------------------------------------------------------------------------
    public static void pasteFromTransferable(An1xSynth synth, int mode, Transferable t, UndoableEditSupport spt) {

        // Both arguments are the synth here, and the target is set before any transfer data is
        // fetched below.
        TransferState.setTarget(synth, synth);
        // The edit name comes from the mode as passed; this method itself never forces the mode to
        // 1.
        String pname = PasteSupport.describeAction(mode);

        // The first matching flavor wins. The Transferable only decides the type; the data comes
        // from TransferState, so both must describe the same clipboard contents.
        if (t.isDataFlavorSupported(An1xSynth.FLAVOR)) {
            // paste AN1x
            copyPatch(mode, (An1xSynth) TransferState.getTransferData(), synth, spt);
        } else if (t.isDataFlavorSupported(PatternPartList.FLAVOR)) {
            // Each flavor branch below follows the same order: open a named compound edit, pass it
            // to the copy helper, end it, then post it. If no flavor matches, nothing is changed
            // and no edit is posted.
            CompoundUndo e = new CompoundUndo(pname);
            VoicePasteOps.pasteVoices(mode, (PatternPartList) TransferState.getTransferData(), synth.getVoices(), e);
            e.end();
            spt.postEdit(e);
        } else if (t.isDataFlavorSupported(TempoTrackList.FLAVOR)) {
            // paste tempo track
            CompoundUndo e = new CompoundUndo(pname);
            PasteCopyHandler.addMoveOrCopy(mode, (TempoTrackList) TransferState.getTransferData(), synth.getSequences(), e);
            e.end();
            spt.postEdit(e);
        } else if (t.isDataFlavorSupported(SongCollection.flavor)) {
            // paste song track
            CompoundUndo e = new CompoundUndo(pname);
            addMoveOrCopy(mode, (SongCollection) TransferState.getTransferData(), synth.getSongs(), e);
            e.end();
            spt.postEdit(e);
        } else if (t.isDataFlavorSupported(TimbreTrack.FLAVOR)) {
            // paste system track
            CompoundUndo e = new CompoundUndo(pname);
            TrackPasteOps.copyTrack(mode, (TimbreTrack) TransferState.getTransferData(), synth.getSystemData(), e);
            e.end();
            spt.postEdit(e);
        }

    } // end paste
    //--------------------------------------------------------------------------
    public static void copyPatch(int mode, An1xSynth from, An1xSynth to, UndoableEditSupport spt) {
        String pname = PasteSupport.describeAction(mode);
        // Outside drag and drop the mode is forced to 1, but pname was already taken from the
        // incoming mode, so a clipboard paste called with mode 3 is named by describeAction(3)
        // while it runs as mode 1.
        if (!TransferState.isDragAndDrop()) {
            mode = 1;
        }
        CompoundUndo e = new CompoundUndo(pname);
        // Pending notes and warnings are added to the target one by one; these and the setters
        // below act on the target directly rather than through the compound edit e.
        Vector<FrameHeader> notes = from.getPendingNotes();
        Vector<FrameHeader> warnings = from.getPendingWarnings();
        // copy any pending notes
        for (int i = 0; i < notes.size(); i++) {
            to.addPendingNote(notes.elementAt(i));
        }
        for (int i = 0; i < warnings.size(); i++) {
            to.addPendingWarning(warnings.elementAt(i));
        }
        // copy message/warning string
        to.setMessages(from.getMessages());
        to.setEventTracks(from.getEventTracks());
        to.setMidiFileFormat(from.getMidiFileFormat());
        // sequence data
        if (from.hasSequences() && to.hasSequences()) {
            addMoveOrCopy(mode, from.getSequences(), to.getSequences(), e);
        }
        if (from.hasVoices() && to.hasVoices()) {
            // Equal voice counts copy the whole bank; with different counts, say 128 and 1, only
            // voice 0 of the source is copied into voice 0 of the target.
            if (from.getVoices().size() == to.getVoices().size()) {
                // a full patch copy
                VoicePasteOps.copyVoices(mode, from.getVoices(), to.getVoices(), e);
            } else {
                // pasting into a single-part patch
                VoicePasteOps.copyVoice(mode, from.getVoices().getVoice(0), to.getVoices().getVoice(0), e);
            }
        }

        if (from.hasSongs() && to.hasSongs()) {
            addMoveOrCopy(mode, from.getSongs(), to.getSongs(), e);
        }
        if (from.hasSystemData() && to.hasSystemData()) {
            addMoveOrCopy(mode, from.getSystemData(), to.getSystemData(), e);
        }
        if (from.hasGlobalData() && to.hasGlobalData()) {
            addMoveOrCopy(mode, from.getGlobalData(), to.getGlobalData(), e);
        }
        // Header and trailer bytes move only between synths with the same model ID, each cloned so
        // the target is given its own array.
        if (to.getModelId() == from.getModelId()) {
            // replace the header
            to.setHeaderBytes(from.getHeaderBytes().clone());
            to.setTrailerBytes(from.getTrailerBytes().clone());
        }
        e.end();
        spt.postEdit(e);

    } // end copy
    //--------------------------------------------------------------------------
}
