/*
 * Acts as the transfer handler for the SynthTree, limiting which data flavors it accepts and
 * turning the tree selection into the item to transfer. A single selected library entry passes
 * through as is. A multiple selection is rebuilt from all selected tree paths into a
 * LibraryItemSelection or a TrackSelection, depending on the kind of the given item.
 */
package welveRio.table;

import welveRio.An1xSynth;
import welveRio.selection.LibraryItemSelection;
import welveRio.selection.TrackSelection;
import welveRio.selection.VoiceSelection;
import common.AppFrame;
import common.synth.SynthItem;
import common.synth.TreeTransferHandler;
import library.LibraryItem;
import library.SequenceEntry;
import library.VoiceEntry;
import app.song.Song;
import app.song.SongCollection;
import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;
import app.an1x.sequence.TempoTrackList;
import app.an1x.sequence.TempoTrack;

import java.awt.datatransfer.DataFlavor;

final class SelectionTransferFilter extends TreeTransferHandler
{
	/**
	 * Its selection count and paths decide what is transferred; it is kept apart from the
	 * sourceTree handed to the superclass.
	 */
	private SynthTree tree;
	public SelectionTransferFilter(SynthTree tree, AppFrame owner, SynthTree sourceTree)
	{
		super(owner, sourceTree);
		this.tree = tree;
	}
	@Override protected final boolean isSupportedFlavor(DataFlavor flavor)
	{
		if (flavor.equals(An1xSynth.FLAVOR) || flavor.equals(PatternPartList.FLAVOR) || flavor.equals(PacketWriter.FLAVOR) || flavor.equals(VoiceSelection.FLAVOR) || flavor.equals(TempoTrackList.FLAVOR) || flavor.equals(TempoTrack.FLAVOR) || flavor.equals(TrackSelection.FLAVOR) || flavor.equals(SongCollection.flavor) || flavor.equals(Song.flavor) || flavor.equals(LibraryItemSelection.FLAVOR))
		{
			return true;
		}
		return false;
	}
	@Override protected final SynthItem filterSelection(SynthItem sel)
	{
		// A single selection of any other kind, or a multiple selection led by an unknown kind,
		// yields null.
		if (tree.getSelectionCount() == 1)
		{
			if (sel instanceof VoiceEntry || sel instanceof SequenceEntry || sel instanceof LibraryItem)
			{
				return sel;
			}
		}
		else
		{
			// A multiple selection of voice entries is still wrapped as a LibraryItemSelection,
			// not a VoiceSelection.
			if (sel instanceof VoiceEntry)
			{
				return new LibraryItemSelection(tree.getSelectionPaths());
			}
			else if (sel instanceof SequenceEntry)
			{
				return new TrackSelection(tree.getSelectionPaths());
			}
			else if (sel instanceof LibraryItem)
			{
				return new LibraryItemSelection(tree.getSelectionPaths());
			}
		}
		return null;
	}
	/**
	 * Imports trigger no action from this handler.
	 */
	@Override protected final void notifyImport(SynthItem obj, String format) { }
}
