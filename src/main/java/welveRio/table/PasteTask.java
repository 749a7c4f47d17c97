package welveRio.table;

import welveRio.midi.PasteCopyHandler;
import welveRio.paste.SongPaster;
import welveRio.paste.VoicePaster;
import app.song.Song;
import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;
import common.Application;
import common.TransferState;
import common.synth.SynthTableType;

import java.awt.datatransfer.Transferable;

/**
 * This class handles pasting objects into an SynthTable. 
 * <p>
 *
 */

final class PasteTask extends common.BackgroundTask {
	// INSTANCE VARIABLES
	private int action;
	private Transferable transferable;
	private SynthTable table;
	// CONSTRUCTORS
	/**
	 * Creates the paste task.
	 * @param table a reference to the SynthTable.
	 * @param host the application.
	 * @param action the DnD action.
	 * @param transferable the data to paste.
	 */
	PasteTask(SynthTable table, Application host, int action,
						 Transferable transferable) {
		super(host);
		this.table = table;
		this.action = action;
		this.transferable = transferable;
	}
	// INSTANCE METHODS
	/**
	 * Pastes the data into the object at the selected row.
	 */
	@Override
	public final void work()	 {
		// The target object comes from the current selection; the DnD action is
		// passed to the paster separately. With no selection nothing is pasted and the refresh
		// below is skipped.
		int selectedRow = table.getSelectedRow();
		if ((((SynthTableModel)table.tableModel).getTableType() == 
			 SynthTableType.VOICE_TABLE)) {
			if (selectedRow == -1) {
				return;
			}
			PacketWriter voice = table.synth.getVoices().get(selectedRow);
			VoicePaster.paste(table.host, table.synth, action, transferable, voice, table.undoSupport);
		}
		else if ((((SynthTableModel)table.tableModel).getTableType() == 
				  SynthTableType.SEQUENCE_TABLE)) {
			if (selectedRow == -1) {
				return;
			}
			TempoTrack seq = table.synth.getSequences().get(selectedRow);
			PasteCopyHandler.pasteEdits(table.host, table.synth, action, transferable, seq, table.undoSupport);
		}
		else {
			if (selectedRow == -1) {
				return;
			}
			Song song = table.synth.getSongs().getSong(selectedRow);
			SongPaster.paste(table.host, table.synth, action, transferable, song, table.undoSupport);
		}
		// After a paste into any table type, the synth is copied to the application and all views
		// are refreshed.
		table.synth.attach(table.host.getApplication());		
		table.host.getApplication().refreshViews();
	}
	/**
	 * Clears the drag state and updates the table.
	 */
	@Override
	public final void done() {
		// The drag state is cleared first, so the table update sees no leftover drop marker.
		TransferState.clear();
		TransferState.update(table);	
	}
}
