package welveRio.table;

import common.synth.ObjectSelection;
import common.synth.TableAction;

import java.awt.event.ActionEvent;

/**
 * Hands the selected items of a table, with their synth, to {@link #handle}.
 */
abstract class SelectionHandler extends TableAction {
	private final SynthTable table;

	SelectionHandler(SynthTable table) {
		super(table);
		this.table = table;
	}

	protected abstract void handle(ObjectSelection selection);

	@Override
	public void actionPerformed(ActionEvent e) {
		handle(new ObjectSelection(getSelectedObjects()));
	}
}
