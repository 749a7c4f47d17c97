/*
 * Applies pastes and drops onto a Program or Setup of the AN1x synth. Each method sets the
 * TransferState target, takes the payload from TransferState, wraps one move or copy edit in a
 * CompoundUndo named after the action and posts it at once. An unhandled flavor posts nothing.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import welveRio.selection.ProgramSelection;
import common.TransferState;
import common.undo.CompoundUndo;
import model.synth.data.Program;
import model.synth.data.Setup;

import java.awt.datatransfer.Transferable;

import javax.swing.undo.UndoableEditSupport;

public final class PasteItemHandler extends PasteSupport
{
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Program block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		String name = describeAction(action);
		if (transferable.isDataFlavorSupported(Program.FLAVOR))
		{
			CompoundUndo edit = new CompoundUndo(name);
			Program data = (Program)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
			edit.end();
			undoSupport.postEdit(edit);
		}
		else if (transferable.isDataFlavorSupported(ProgramSelection.FLAVOR))
		{
			// A program selection gets a plural undo name, such as "paste Synths".
			CompoundUndo edit = new CompoundUndo(name + "s");
			ProgramSelection data = (ProgramSelection)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Setup block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		String name = describeAction(action);
		if (transferable.isDataFlavorSupported(Setup.FLAVOR))
		{
			CompoundUndo edit = new CompoundUndo(name);
			Setup data = (Setup)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	/**
	 * These typed wrappers expose PasteSupport's item overload publicly; that overload turns any
	 * non drag and drop transfer into a copy.
	 */
	public static void addMoveOrCopy(int action, Program source, Program dest, CompoundUndo edit)
	{
		PasteSupport.addMoveOrCopy(action, source, dest, edit);
	}
	public static void addMoveOrCopy(int action, Setup source, Setup dest, CompoundUndo edit)
	{
		PasteSupport.addMoveOrCopy(action, source, dest, edit);
	}
}
