package welveRio.table;

import common.synth.SynthItem;
import common.synth.TableAction;
import common.synth.midi.Port;

import java.awt.event.ActionEvent;

/**
 * Sends the selected item to the synth's edit buffer on the item's port (not undoable).
 */
final class ExportEditBufferAction extends TableAction {
	private final SynthTable table;

	ExportEditBufferAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SynthItem item = getSelectedObjects()[0];
		Port port = getPort(e);
		if (table.canTransmit(item, port, true)) {
			table.transmitToEditBuffer(item, port);
		}
	}
}
