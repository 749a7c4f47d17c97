package welveRio.table;

import app.undo.ImportFromEditBuffer;
import common.synth.TableAction;

import java.awt.event.ActionEvent;

/**
 * Reads the synth's edit buffer on the item's port into the selected item, in the background.
 */
final class ImportEditBufferAction extends TableAction {
	private final SynthTable table;

	ImportEditBufferAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		redoInBackground(new ImportFromEditBuffer(table.host, getPort(e), getSelectedObjects()[0]));
	}
}
