/*
 * Applies pastes and drops onto a Preset or Pattern of the AN1x synth. Each method sets the
 * TransferState target, reads the payload back from TransferState, and wraps a single move or copy
 * in a CompoundUndo named by describeAction. That edit is posted at once, and a transferable with
 * none of the handled flavors changes nothing.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import welveRio.selection.PatternSelection;
import common.TransferState;
import common.undo.CompoundUndo;
import model.synth.data.Pattern;
import model.synth.data.Preset;

import java.awt.datatransfer.Transferable;

import javax.swing.undo.UndoableEditSupport;

public final class PasteSynthHandler extends PasteSupport
{
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Preset block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		String name = describeAction(action);
		if (transferable.isDataFlavorSupported(Preset.FLAVOR))
		{
			CompoundUndo edit = new CompoundUndo(name);
			Preset data = (Preset)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Pattern block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		String name = describeAction(action);
		if (transferable.isDataFlavorSupported(Pattern.FLAVOR))
		{
			CompoundUndo edit = new CompoundUndo(name);
			Pattern data = (Pattern)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
			edit.end();
			undoSupport.postEdit(edit);
		}
		else if (transferable.isDataFlavorSupported(PatternSelection.FLAVOR))
		{
			// A pattern selection gets a plural undo name, such as "copy Synths".
			CompoundUndo edit = new CompoundUndo(name + "s");
			PatternSelection data = (PatternSelection)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
}
