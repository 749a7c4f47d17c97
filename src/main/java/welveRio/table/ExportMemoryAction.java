package welveRio.table;

import app.undo.ExportToSynthMemory;
import common.synth.TableAction;

import java.awt.event.ActionEvent;

/**
 * Writes the selected items into the synth's memory on the item's port, in the background.
 */
final class ExportMemoryAction extends TableAction {
	private final SynthTable table;

	ExportMemoryAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		redoInBackground(new ExportToSynthMemory(table.host, null, getPort(e), getSelectedObjects()));
	}
}
