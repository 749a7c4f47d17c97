/*
 * Applies pastes and drops onto an effect, controller, scene, layer or whole patch. Every method
 * sets the TransferState target, forces the action to copy when the transfer is not a drag and
 * drop, and then builds one CompoundUndo from the payload that TransferState holds. pasteDispatch
 * also takes a single part dropped onto a patch and routes it to the matching part of that patch,
 * so a scene lands on the patch's scene and so on.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import common.TransferState;
import common.undo.CompoundUndo;
import model.synth.data.Controller;
import model.synth.data.Effect;
import model.synth.data.Layer;
import model.synth.data.Patch;
import model.synth.data.Scene;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.undo.UndoableEditSupport;

public final class PasteMultiHandler extends PasteSupport
{
	/**
	 * The same steps repeat below for Controller, Scene and Layer, each accepting only its own
	 * flavor.
	 */
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Effect block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		// The action is coerced before describeAction runs; a non drag and drop transfer is named
		// "paste Synth" either way.
		if (!TransferState.isDragAndDrop())
		{
			action = DnDConstants.ACTION_COPY;
		}
		String actionName = describeAction(action);
		CompoundUndo edit = new CompoundUndo(actionName);
		if (transferable.isDataFlavorSupported(Effect.FLAVOR))
		{
			Effect data = (Effect)TransferState.getTransferData();
			if (data instanceof Effect)
			{
				addMoveOrCopy(action, data, block, edit);
			}
			// In these single-part methods the edit is ended and posted whenever the flavor
			// matches, with no significance test.
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Controller block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		if (!TransferState.isDragAndDrop())
		{
			action = DnDConstants.ACTION_COPY;
		}
		String actionName = describeAction(action);
		CompoundUndo edit = new CompoundUndo(actionName);
		if (transferable.isDataFlavorSupported(Controller.FLAVOR))
		{
			Controller data = (Controller)TransferState.getTransferData();
			if (data instanceof Controller)
			{
				addMoveOrCopy(action, data, block, edit);
			}
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Scene block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		if (!TransferState.isDragAndDrop())
		{
			action = DnDConstants.ACTION_COPY;
		}
		String actionName = describeAction(action);
		CompoundUndo edit = new CompoundUndo(actionName);
		if (transferable.isDataFlavorSupported(Scene.FLAVOR))
		{
			Scene data = (Scene)TransferState.getTransferData();
			if (data instanceof Scene)
			{
				addMoveOrCopy(action, data, block, edit);
			}
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	public static void pasteSingle(An1xSynth an1xSynth, int action, Transferable transferable, Layer block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		if (!TransferState.isDragAndDrop())
		{
			action = DnDConstants.ACTION_COPY;
		}
		String actionName = describeAction(action);
		CompoundUndo edit = new CompoundUndo(actionName);
		if (transferable.isDataFlavorSupported(Layer.FLAVOR))
		{
			Layer data = (Layer)TransferState.getTransferData();
			if (data instanceof Layer)
			{
				addMoveOrCopy(action, data, block, edit);
			}
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	public static void pasteDispatch(An1xSynth an1xSynth, int action, Transferable transferable, Patch block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		if (!TransferState.isDragAndDrop())
		{
			action = DnDConstants.ACTION_COPY;
		}
		String actionName = describeAction(action);
		CompoundUndo edit = new CompoundUndo(actionName);
		// Only the first supported flavor is used, so a transferable offering both Patch and Scene
		// is handled as a whole patch.
		if (transferable.isDataFlavorSupported(Patch.FLAVOR))
		{
			addMoveOrCopy(action, (Patch)TransferState.getTransferData(), block, edit);
		}
		else if (transferable.isDataFlavorSupported(Scene.FLAVOR))
		{
			// The target here is the patch's own scene part from getScene(), not the patch itself.
			addMoveOrCopy(action, (Scene)TransferState.getTransferData(), block.getScene(), edit);
		}
		else if (transferable.isDataFlavorSupported(Layer.FLAVOR))
		{
			addMoveOrCopy(action, (Layer)TransferState.getTransferData(), block.getLayer(), edit);
		}
		else if (transferable.isDataFlavorSupported(Effect.FLAVOR))
		{
			addMoveOrCopy(action, (Effect)TransferState.getTransferData(), block.getEffect(), edit);
		}
		else if (transferable.isDataFlavorSupported(Controller.FLAVOR))
		{
			addMoveOrCopy(action, (Controller)TransferState.getTransferData(), block.getController(), edit);
		}
		// Unlike the single-part methods, posting here depends on significance, so an unhandled
		// flavor leaves the undo history unchanged.
		edit.end();
		if (edit.isSignificant())
		{
			undoSupport.postEdit(edit);
		}
	}
}
