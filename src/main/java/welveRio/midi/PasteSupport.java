/*
 * Provides the shared helpers for the paste handlers: overwrite prompts, array builders, run
 * search, undo naming, range checks, and two addMoveOrCopy overloads that create, apply and record
 * a MoveEdit or CopyEdit. The helpers read TransferState, so the handler must set the target
 * first, as each handler does at its start. Edits run immediately through redo before being added
 * to the caller's CompoundUndo, so a later undo reverses a change that was already made.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import common.AppFrame;
import common.Application;
import common.TransferState;
import common.synth.SynthList;
import common.synth.SynthItem;
import common.undo.CompoundUndo;
import common.edit.CopyEdit;
import common.undo.MoveEdit;
import common.edit.SynthEdit;
import app.an1x.voice.PatternPartList;

import java.awt.dnd.DnDConstants;

import javax.swing.JOptionPane;

public class PasteSupport
{
	/**
	 * No prompt is shown when the destination belongs to the source synth or does not already
	 * contain the item; a dialog closed without an answer counts as no.
	 */
	protected static boolean confirmOverwrite(AppFrame owner, SynthList destList, SynthItem itemOrList)
	{
		if (TransferState.isSourceSynth(destList.getOwner()))
		{
			return true;
		}
		if (!destList.contains(itemOrList))
		{
			return true;
		}
		int answer = JOptionPane.showConfirmDialog(owner, "\"" + itemOrList.toString() + "\" already exists in the destination file. Continue?", Application.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		switch (answer)
		{
			case JOptionPane.YES_OPTION:
			{
				return true;
			}
			case JOptionPane.NO_OPTION:
			{
				return false;
			}
		}
		return false;
	}
	/**
	 * Asks once, at the first item already in the destination, and that answer stands for the
	 * whole list; with no duplicates, or an empty list, it returns true without asking.
	 */
	protected static boolean confirmOverwriteAll(AppFrame owner, SynthList destList, SynthList list)
	{
		if (TransferState.isSourceSynth(destList.getOwner()))
		{
			return true;
		}
		for (int i = 0; i < list.getSize(); i++)
		{
			SynthItem item = list.getChild(i);
			if (destList.contains(item))
			{
				int answer = JOptionPane.showConfirmDialog(owner, "At least one " + list.getElementKind().getLabel() + " already exists in the destination file. Continue?", Application.getTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				switch (answer)
				{
					case JOptionPane.YES_OPTION:
					{
						return true;
					}
					case JOptionPane.NO_OPTION:
					{
						return false;
					}
				}
				return false;
			}
		}
		return true;
	}
	public static boolean[] newBooleanArray(int size, boolean booleanValue)
	{
		boolean[] theArray = new boolean[size];
		for (int i = 0; i < size; i++)
		{
			theArray[i] = booleanValue;
		}
		return theArray;
	}
	/**
	 * Filled with -1 so callers can tell an unmapped slot from index 0.
	 */
	protected static int[] newIndexArray(int size)
	{
		int[] theArray = new int[size];
		for (int i = 0; i < size; i++)
		{
			theArray[i] = -1;
		}
		return theArray;
	}
	/**
	 * theMap[i] is the index j where aDestItems holds the very same object as aItems[i].
	 * Objects are compared by identity, and an entry with no match stays 0.
	 */
	protected static int[] mapIndices(SynthItem[] aItems, SynthItem[] aDestItems)
	{
		int[] theMap = new int[aItems.length];
		for (int i = 0; i < aItems.length; i++)
		{
			for (int j = 0; j < aDestItems.length; j++)
			{
				SynthItem aDestItem = aDestItems[j];
				if (aItems[i] == aDestItem)
				{
					// A later match overwrites an earlier one, so an object listed twice maps to
					// its last position.
					theMap[i] = j;
				}
			}
		}
		return theMap;
	}
	// finds the first part from which aVoiceCount consecutive parts all carry aItemName
	protected static SynthItem findRun(PatternPartList aDestMidiParts, int aVoiceCount, int aLength, String aItemName)
	{
		int aStartNo = 0;
		boolean searching = true;
		SynthItem aPart = null;
		while (searching)
		{
			aPart = aDestMidiParts.findByName(aItemName, aStartNo);
			if (aPart != null)
			{
				aStartNo = aPart.getIndex();
				int matchCount = 0;
				// The aLength bound stops at the list end, so a run cut short there has fewer
				// matches and the search moves on. Example: aVoiceCount 2, name at parts 3 and 4:
				// matchCount 2, part 3 returned.
				for (int j = 0; j < aVoiceCount && aStartNo + j < aLength; j++)
				{
					if (aDestMidiParts.getChild(aStartNo + j).getName().equals(aItemName))
					{
						matchCount++;
					}
				}
				if (matchCount == aVoiceCount)
				{
					searching = false;
				}
				else
				{
					aStartNo++;
				}
			}
			else
			{
				// No further part carries the name, so null is returned.
				searching = false;
				aPart = null;
			}
		}
		return aPart;
	}
	/**
	 * The result titles the CompoundUndo; any drag that is not a move, including a link, is named
	 * a copy.
	 */
	protected static String describeAction(int action)
	{
		String actionName;
		if (TransferState.isDragAndDrop())
		{
			if (action == DnDConstants.ACTION_MOVE)
			{
				actionName = "move Synth";
			}
			else
			{
				actionName = "copy Synth";
			}
		}
		else
		{
			actionName = "paste Synth";
		}
		return actionName;
	}
	/**
	 * Applies the same range rules as PasteCopyHandler.canMoveTo, but the overlap checks run only
	 * within the source synth when the block's items share obj's parent. The block must also end
	 * within maxSize.
	 */
	protected static boolean canPasteBlock(An1xSynth an1xSynth, SynthList block, SynthItem obj, int maxSize, int action)
	{
		if (TransferState.isSourceSynth(an1xSynth) && block.getChild(0).getParent() == obj.getParent())
		{
			if (obj.getIndex() >= block.getFirstIndex() && obj.getIndex() <= block.getLastIndex())
			{
				return false;
			}
			if (action == DnDConstants.ACTION_MOVE)
			{
				return true;
			}
			if (obj.getIndex() < block.getFirstIndex() && obj.getIndex() + block.getSize() > block.getFirstIndex())
			{
				return false;
			}
		}
		if (obj.getIndex() + block.getSize() > maxSize)
		{
			return false;
		}
		return true;
	}
	protected static void addMoveOrCopy(int action, SynthItem item, SynthItem dest, CompoundUndo edit)
	{
		SynthEdit inner;
		// Clipboard pastes always become copies here, whatever action was passed.
		if (!TransferState.isDragAndDrop())
		{
			action = DnDConstants.ACTION_COPY;
		}
		if (action == DnDConstants.ACTION_MOVE)
		{
			inner = new MoveEdit(item, dest);
		}
		else
		{
			inner = new CopyEdit(item, dest);
		}
		inner.redo();
		edit.addEdit(inner);
	}
	/**
	 * Unlike the item overload, this one keeps action as given, so callers coerce it themselves
	 * where needed.
	 */
	protected static void addMoveOrCopy(int action, SynthList items, SynthItem dest, CompoundUndo edit)
	{
		SynthEdit inner;
		if (action == DnDConstants.ACTION_MOVE)
		{
			inner = new MoveEdit(items, dest);
		}
		else
		{
			inner = new CopyEdit(items, dest);
		}
		inner.redo();
		edit.addEdit(inner);
	}
}
