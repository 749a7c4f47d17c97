package welveRio.table;

import welveRio.selection.TrackSelection;
import welveRio.selection.VoiceSelection;
import welveRio.transfer.SongsTransferable;
import common.AppFrame;
import common.synth.SynthItem;
import common.synth.SynthList;
import common.synth.SynthTableType;
import common.synth.TableDropHandler;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetListener;

/**
 * Transfer handler of a SynthTable; several rows travel as the selection of the table's part.
 */
final class SynthDropHandler extends TableDropHandler {
	private final SynthTable table;

	SynthDropHandler(SynthTable table, AppFrame host, DropTargetListener listener) {
		super(table, host, listener);
		this.table = table;
	}

	@Override
	protected Transferable createSelection(SynthItem[] items) {
		return select(table.tableModel.getTableType(), items);
	}

	/**
	 * @return a list that refers to the items without taking them from their part.
	 */
	static SynthList select(SynthTableType type, SynthItem[] items) {
		switch (type) {
		case VOICE_TABLE:
			return new VoiceSelection(items);
		case SEQUENCE_TABLE:
			TrackSelection tracks = new TrackSelection();
			for (SynthItem item : items) {
				tracks.add(item);
			}
			return tracks;
		default:
			return new SongsTransferable(items);
		}
	}
}
