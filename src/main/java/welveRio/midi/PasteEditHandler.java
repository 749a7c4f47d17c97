/*
 * Handles a paste or drop onto a voice's sequence assignment: another assignment is moved or
 * copied onto it, while a dropped track sets the arpeggio to that track's index through a
 * SetArpeggio edit. Outside drag and drop the action is forced to copy, and the edit is posted
 * only if it is significant.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import common.TransferState;
import common.undo.CompoundUndo;
import common.edit.SynthEdit;
import app.undo.SetArpeggio;
import app.an1x.sequence.TempoTrack;
import app.an1x.voice.SequenceAssignment;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.undo.UndoableEditSupport;

public final class PasteEditHandler extends PasteSupport
{
	public static void paste(An1xSynth an1xSynth, int action, Transferable transferable, SequenceAssignment block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		String name = describeAction(action);
		if (!TransferState.isDragAndDrop())
		{
			action = DnDConstants.ACTION_COPY;
		}
		CompoundUndo edit = new CompoundUndo(name);
		if (transferable.isDataFlavorSupported(SequenceAssignment.FLAVOR))
		{
			SequenceAssignment data = (SequenceAssignment)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
		}
		else if (transferable.isDataFlavorSupported(TempoTrack.FLAVOR))
		{
			TempoTrack data = (TempoTrack)TransferState.getTransferData();
			// Only the track's index is used; the track itself is neither moved nor copied.
			SynthEdit setArp = new SetArpeggio(block, data.getIndex());
			setArp.redo();
			edit.addEdit(setArp);
		}
		edit.end();
		if (edit.isSignificant())
		{
			undoSupport.postEdit(edit);
		}
	}
}
