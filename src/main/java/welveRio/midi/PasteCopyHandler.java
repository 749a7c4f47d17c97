/*
 * Applies drops and pastes of tracks, track lists and library sequence entries onto an AN1x
 * synth's sequences, and decides which drop targets are allowed. Each paste method first records
 * the target in TransferState and then reads the payload back from TransferState rather than from
 * the Transferable. It then builds a CompoundUndo from move or copy edits that are already applied
 * and posts it to the undo support. copyAcross serves voice copies between synths: it maps each
 * voice's tracks onto matching destination tracks, copies unmatched tracks into the first long
 * enough run of empty tracks, and then applies a RemapVoices edit.
 */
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
	 * Flavors are tested in order, so a transferable offering several is handled by the first
	 * match; library imports go ahead only after the overwrite prompt agrees.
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
		// The edit is ended and posted only when it reports itself significant, so a declined
		// prompt or an unhandled flavor posts nothing.
		if (edit.isSignificant())
		{
			edit.end();
			undoSupport.postEdit(edit);
		}
	}
	/**
	 * The payload always goes onto the synth's own sequence list; block is used only as the
	 * TransferState target.
	 */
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
	 * Refuses any paste while this synth is the transfer source, and otherwise accepts only the
	 * synth itself or a track list as target.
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
	 * Only a TempoTrack whose parent is not a PacketWriter can take moved tracks. Within the
	 * source synth a target inside the moved range is refused. A move is then allowed without the
	 * size check, while a copy that would overlap the start of the range is refused. Example:
	 * tracks 5..7 (size 3) copied onto 3 gives 3+3=6 > 5, refused; onto 2 gives 5, not greater,
	 * allowed.
	 */
	public static boolean canMoveTo(An1xSynth an1xSynth, SynthItem obj, int action)
	{
		if (obj instanceof TempoTrack)
		{
			if (obj.getParent() instanceof PacketWriter)
			{
				return false;
			}
			TrackSelection movedTracks = (TrackSelection)TransferState.getTransferData();
			int targetTrackNo = ((TempoTrack)obj).getIndex();
			if (TransferState.isSourceSynth(an1xSynth))
			{
				if (targetTrackNo >= movedTracks.getFirstIndex() && targetTrackNo <= movedTracks.getLastIndex())
				{
					return false;
				}
				if (action == DnDConstants.ACTION_MOVE)
				{
					return true;
				}
				if (targetTrackNo < movedTracks.getFirstIndex() && targetTrackNo + movedTracks.getSize() > movedTracks.getFirstIndex())
				{
					return false;
				}
			}
			// The block must fit in the list: with 16 tracks, target 14 and 3 moved tracks gives
			// 17 > 16, refused.
			if (targetTrackNo + movedTracks.getSize() > an1xSynth.getSequences().getSize())
			{
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * A track accepts any track except the dragged one itself. A PacketWriter must be unlocked
	 * and, within the source synth, must not be the parent of the dragged item.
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
	 * Returns false, leaving edit untouched, when sequence copying is off in Settings or when
	 * tracks must be copied but no run of empty destination tracks fits them. Otherwise the remap
	 * is applied and added, and true is returned.
	 */
	public static boolean copyAcross(CompoundUndo edit, An1xSynth source, An1xSynth dest, SynthItem patch, boolean[] dontMap)
	{
		assert(patch instanceof PacketWriter || patch instanceof VoiceSelection || patch instanceof PatternPartList);
		if (!Settings.copySequences)
		{
			return false;
		}
		TrackSelection tracks = new TrackSelection();
		// Both maps are indexed by source track number; -1 marks an unmapped track. aSequenceMap
		// gets final destination numbers. aDestSequenceMap gets each queued track's position in
		// tracks.
		int[] aSequenceMap = newIndexArray(128);
		int[] aDestSequenceMap = newIndexArray(128);
		// A single voice is mapped directly; a voice selection or part list is walked child by
		// child, each child cast to PacketWriter.
		if (patch instanceof PacketWriter)
		{
			collectMappings(source, dest, tracks, patch, aSequenceMap, aDestSequenceMap);
		}
		else
		{
			for (int voiceNo = 0; voiceNo < patch.getSize(); voiceNo++)
			{
				collectMappings(source, dest, tracks, (PacketWriter)patch.getChild(voiceNo), aSequenceMap, aDestSequenceMap);
			}
		}
		// When every track found a match, nothing is copied and only the remap below runs.
		if (tracks.getSize() != 0)
		{
			// look for a run of empty destination tracks long enough for the unmatched tracks
			int trackCount = tracks.getSize();
			int aSequenceNo = 0;
			boolean searching = true;
			SynthItem aSeq = null;
			while (searching)
			{
				aSeq = null;
				TempoTrackList sequences = dest.getSequences();
				// Finds the next empty track at or after aSequenceNo.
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
					// Counts empty tracks among the trackCount positions from the candidate, with
					// a null child counting as not free. Example: needing 3 with empty tracks 4,
					// 5, 7, 8, 9: start 4 counts 2, start 5 counts 2, start 7 counts 3 and is
					// chosen.
					for (int offset = 0; offset < trackCount; offset++)
					{
						TempoTrack track = (TempoTrack)sequences.getChild(aSequenceNo + offset);
						if (track != null && track.isEmpty())
						{
							freeCount++;
						}
					}
					if (freeCount == trackCount)
					{
						searching = false;
					}
					else
					{
						aSequenceNo++;
					}
				}
				else
				{
					searching = false;
				}
			}
			// No later empty track began a long enough run, so nothing is copied or remapped.
			if (aSeq == null)
			{
				return false;
			}
			// This is always a copy, whatever action the user chose.
			addMoveOrCopy(DnDConstants.ACTION_COPY, tracks, (TempoTrack)aSeq, edit);
			// Turns each queued track's offset in tracks into a destination number: offset 1 with
			// the run starting at 20 maps to 21.
			for (int i = 0; i < aDestSequenceMap.length; i++)
			{
				if (aDestSequenceMap[i] != -1)
				{
					aSequenceMap[i] = aDestSequenceMap[i] + aSeq.getIndex();
				}
			}
		}
		// The remap is applied at once with redo and joins the same compound edit, so one undo
		// reverses both the track copies and the voice changes.
		SynthEdit remap = new RemapVoices(dest.getVoices(), aSequenceMap, "copy Voice", dontMap);
		remap.redo();
		edit.addEdit(remap);
		return true;
	}
	// maps the voice's source tracks onto matching destination tracks, or queues them for copying
	private static void collectMappings(An1xSynth source, An1xSynth dest, TrackSelection tracks, SynthItem item, int[] aSequenceMap, int[] aDestSequenceMap)
	{
		// Only PacketWriter items carry tracks to map; anything else is ignored.
		if (!(item instanceof PacketWriter))
		{
			return;
		}
		PacketWriter aVoice = (PacketWriter)item;
		Vector aListOfSongs = source.findSequencesForVoice(aVoice);
		if (aListOfSongs.size() == 0)
		{
			return;
		}
		// When the destination already holds a match for the voice's tracks, the source tracks map
		// onto consecutive destination tracks starting at that match.
		SynthItem firstMatch = dest.getSequences().findMatching(aListOfSongs);
		if (firstMatch != null)
		{
			SynthItem aDestTrack = firstMatch;
			Iterator iterator = aListOfSongs.iterator();
			while (iterator.hasNext())
			{
				aSequenceMap[((TempoTrack)iterator.next()).getIndex()] = aDestTrack.getIndex();
				aDestTrack = (TempoTrack)aDestTrack.getNext();
			}
			return;
		}
		// Otherwise each track is queued for copying, and its slot in aDestSequenceMap is its
		// position in tracks, looked up by name.
		Iterator iterator = aListOfSongs.iterator();
		while (iterator.hasNext())
		{
			SynthItem aTempoTrack = (TempoTrack)iterator.next();
			tracks.add(aTempoTrack);
			aDestSequenceMap[aTempoTrack.getIndex()] = tracks.indexOf(aTempoTrack.getName());
		}
	}
}
