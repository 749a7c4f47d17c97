package welveRio.midi;

import welveRio.An1xSynth;
import welveRio.selection.LibraryItemSelection;
import welveRio.selection.TrackSelection;
import welveRio.selection.VoiceSelection;
import common.AppFrame;
import common.TransferState;
import common.synth.SynthItem;
import common.synth.Settings;
import common.undo.CompoundUndo;
import common.edit.SynthEdit;
import app.undo.RemapVoices;
import library.LibraryImport;
import library.SequenceEntry;
import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;
import app.an1x.sequence.TempoTrackList;
import app.an1x.sequence.TempoTrack;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.undo.UndoableEditSupport;

public class PasteCopyHandler extends PasteSupport
{
	/**
	 * Pastes tracks, track selections or library imports onto block. A library import first asks
	 * before overwriting something with the same identity.
	 */
	public static void pasteEdits(AppFrame owner, An1xSynth an1xSynth, int action, Transferable transferable, TempoTrack block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		String name = describeAction(action);
		CompoundUndo edit = new CompoundUndo(name, true);
		if (transferable.isDataFlavorSupported(TempoTrack.FLAVOR))
		{
			TempoTrack data = (TempoTrack)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
		}
		else if (transferable.isDataFlavorSupported(TrackSelection.FLAVOR))
		{
			TrackSelection data = (TrackSelection)TransferState.getTransferData();
			addMoveOrCopy(action, data, block, edit);
		}
		else if (transferable.isDataFlavorSupported(SequenceEntry.FLAVOR))
		{
			SequenceEntry track = (SequenceEntry)TransferState.getTransferData();
			if (confirmOverwrite(owner, an1xSynth.getSequences(), track))
			{
				LibraryImport.importInto(action, track, block, edit);
			}
		}
		else if (transferable.isDataFlavorSupported(LibraryItemSelection.FLAVOR))
		{
			LibraryItemSelection source = (LibraryItemSelection)TransferState.getTransferData();
			if (confirmOverwriteAll(owner, an1xSynth.getSequences(), source))
			{
				LibraryImport.importInto(action, source, block, edit);
			}
		}
		// The edit is ended and posted only if something was added, so a refused overwrite leaves
		// no empty undo step.
		if (edit.isSignificant())
		{
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	public static void pasteBlock(An1xSynth an1xSynth, int action, Transferable transferable, TempoTrackList block, UndoableEditSupport undoSupport)
	{
		TransferState.setTarget(block, an1xSynth);
		String name = describeAction(action);
		if (transferable.isDataFlavorSupported(TempoTrackList.FLAVOR))
		{
			CompoundUndo edit = new CompoundUndo(name);
			TempoTrackList sourceBlock = (TempoTrackList)TransferState.getTransferData();
			TempoTrackList synthSeqs = an1xSynth.getSequences();
			addMoveOrCopy(action, sourceBlock, synthSeqs, edit);
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	/**
	 * Pasting is refused when the source is this same synth, and onto any node other than the
	 * synth or its sequence bank.
	 */
	public static boolean canPasteInto(An1xSynth an1xSynth, SynthItem obj)
	{
		if (TransferState.isSourceSynth(an1xSynth))
		{
			return false;
		}
		if (!(obj instanceof An1xSynth) && !(obj instanceof TempoTrackList))
		{
			return false;
		}
		return true;
	}
	/**
	 * Tells whether the dragged track selection can land at obj. Within the same synth, e.g. moved
	 * tracks 4..6 (size 3): a target of 4..6 is refused. A move elsewhere is accepted. A copy to 2
	 * is refused because 2+3 > 4 overlaps.
	 */
	public static boolean canMoveTo(An1xSynth an1xSynth, SynthItem obj, int action)
	{
		if (obj instanceof TempoTrack)
		{
			if (((SynthItem)obj).getParent() instanceof PacketWriter)
			{
				return false;
			}
			TrackSelection movedSongs = (TrackSelection)TransferState.getTransferData();
			int targetTrackNo = ((TempoTrack)obj).getIndex();
			if (TransferState.isSourceSynth(an1xSynth))
			{
				if (targetTrackNo >= movedSongs.getFirstIndex() && targetTrackNo <= movedSongs.getLastIndex())
				{
					return false;
				}
				if (action == DnDConstants.ACTION_MOVE)
				{
					return true;
				}
				if (targetTrackNo < movedSongs.getFirstIndex() && targetTrackNo + movedSongs.getSize() > movedSongs.getFirstIndex())
				{
					return false;
				}
			}
			// The block must fit: target 10 with 3 tracks in a 12-track bank gives 13 > 12, so it
			// is refused.
			if (targetTrackNo + movedSongs.getSize() > an1xSynth.getSequences().getSize())
			{
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * A track can't be copied onto itself, and a voice can't be copied onto the parent of the
	 * dragged node. Locked voices are never targets.
	 */
	public static boolean canCopyFrom(An1xSynth an1xSynth, SynthItem obj)
	{
		if (obj instanceof TempoTrack)
		{
			if (TransferState.isSourceSynth(an1xSynth))
			{
				if (obj == TransferState.getTransferData())
				{
					return false;
				}
				return true;
			}
			return true;
		}
		else if (obj instanceof PacketWriter)
		{
			if (((PacketWriter)obj).isLocked())
			{
				return false;
			}
			if (TransferState.isSourceSynth(an1xSynth))
			{
				if (obj == ((SynthItem)TransferState.getTransferData()).getParent())
				{
					return false;
				}
				return true;
			}
			return true;
		}
		return false;
	}
	public static void addMoveOrCopy(int action, TempoTrackList source, TempoTrackList dest, CompoundUndo edit)
	{
		PasteSupport.addMoveOrCopy(action, source, dest, edit);
	}
	/**
	 * Copies the tracks used by the voices, then remaps the copied voices onto the destination
	 * tracks. Returns false when sequence copying is off or no free run of tracks exists.
	 */
	public static boolean copyAcross(CompoundUndo edit, An1xSynth source, An1xSynth dest, SynthItem patch, boolean[] dontMap)
	{
		assert(patch instanceof PacketWriter || patch instanceof VoiceSelection || patch instanceof PatternPartList);
		if (!Settings.copySequences)
		{
			return false;
		}
		TrackSelection songs = new TrackSelection();
		// Both maps are indexed by source track number; -1 marks an unmapped track. aSequenceMap
		// gets final destination numbers. aDestSequenceMap gets each queued track's position in
		// songs.
		int[] aSequenceMap = newIndexArray(128);
		int[] aDestSequenceMap = newIndexArray(128);
		if (patch instanceof PacketWriter)
		{
			collectMappings(source, dest, songs, patch, aSequenceMap, aDestSequenceMap);
		}
		else
		{
			for (int songNo = 0; songNo < patch.getSize(); songNo++)
			{
				collectMappings(source, dest, songs, (PacketWriter)patch.getChild(songNo), aSequenceMap, aDestSequenceMap);
			}
		}
		if (songs.getSize() != 0)
		{
			// look for a run of empty destination tracks long enough for the unmatched songs
			int aVoiceCount = songs.getSize();
			int aSequenceNo = 0;
			boolean searching = true;
			SynthItem theSongs = dest.getSequences();
			SynthItem aSeq = null;
			while (searching)
			{
				aSeq = null;
				TempoTrackList sequences = dest.getSequences();
				for (int aSeqNo = aSequenceNo; aSeqNo < sequences.getSize(); aSeqNo++)
				{
					TempoTrack aSeq1 = sequences.getTrack(aSeqNo);
					if (aSeq1.isEmpty())
					{
						aSeq = aSeq1;
						break;
					}
				}
				if (aSeq != null)
				{
					aSequenceNo = aSeq.getIndex();
					int freeCount = 0;
					for (int newVoiceTrackNo = 0; newVoiceTrackNo < aVoiceCount; newVoiceTrackNo++)
					{
						// A slot past the end of the bank is null and counts as not free, so the
						// run must fit inside the bank.
						TempoTrack track = (TempoTrack)theSongs.getChild(aSequenceNo + newVoiceTrackNo);
						if (track != null && track.isEmpty())
						{
							freeCount++;
						}
					}
					if (freeCount == aVoiceCount)
					{
						searching = false;
					}
					else
					{
						// The run is too short, so the search restarts just after its first empty
						// track.
						aSequenceNo++;
					}
				}
				else
				{
					searching = false;
				}
			}
			// No empty track was left to start a run.
			if (aSeq == null)
			{
				return false;
			}
			addMoveOrCopy(DnDConstants.ACTION_COPY, songs, (TempoTrack)aSeq, edit);
			for (int i = 0; i < aDestSequenceMap.length; i++)
			{
				if (aDestSequenceMap[i] != -1)
				{
					// Queued positions become real numbers: positions 0 and 1 with a run starting
					// at 5 map to 5 and 6.
					aSequenceMap[i] = aDestSequenceMap[i] + aSeq.getIndex();
				}
			}
		}
		SynthEdit copyVoice = new RemapVoices(dest.getVoices(), aSequenceMap, "copy Voice", dontMap);
		// Run now so the compound edit holds an applied step.
		copyVoice.redo();
		edit.addEdit((RemapVoices)copyVoice);
		return true;
	}
	// maps the voice's source tracks onto matching destination tracks, or queues them for copying
	private static void collectMappings(An1xSynth source, An1xSynth dest, TrackSelection songs, SynthItem ofVoices, int[] aSequenceMap, int[] aDestSequenceMap)
	{
		if (!(ofVoices instanceof PacketWriter))
		{
			return;
		}
		PacketWriter aVoice = (PacketWriter)ofVoices;
		Vector aListOfSongs = source.findSequencesForVoice(aVoice);
		if (aListOfSongs.size() == 0)
		{
			return;
		}
		// When the destination already holds matching tracks, they are reused in order and nothing
		// is queued for copying.
		SynthItem aSong1 = dest.getSequences().findMatching(aListOfSongs);
		if (aSong1 != null)
		{
			SynthItem aDestTrack = aSong1;
			Iterator iterator = aListOfSongs.iterator();
			while (iterator.hasNext())
			{
				aSequenceMap[((TempoTrack)iterator.next()).getIndex()] = aDestTrack.getIndex();
				aDestTrack = (TempoTrack)aDestTrack.getNext();
			}
			return;
		}
		Iterator iterator = aListOfSongs.iterator();
		while (iterator.hasNext())
		{
			SynthItem aTempoTrack = (TempoTrack)iterator.next();
			songs.add(aTempoTrack);
			// Records the track's place in the queue; it is resolved to a destination number once
			// the free run is known.
			aDestSequenceMap[aTempoTrack.getIndex()] = songs.indexOf(aTempoTrack.getName());
		}
	}
}
