package welveRio.table;

import common.synth.SynthTableType;
import common.synth.TableAction;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

/**
 * Shows the part named by the client property "ViewNumber" of the menu item.
 */
final class ShowViewAction extends TableAction {
	private final SynthTable table;

	ShowViewAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		table.tableModel.setTableType((SynthTableType) ((JComponent) e.getSource()).getClientProperty("ViewNumber"));
	}
}
