package welveRio.table;

import common.TransferState;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a cell of a SynthTable and marks the row under a drag: green where the drop is
 * accepted, red where it is not, with a blue bar when references follow the move.
 */
final class SynthCellRenderer extends DefaultTableCellRenderer {
	private static final Color ACCEPTED = new Color(200, 255, 200);
	private static final Color REFUSED = new Color(255, 210, 210);
	private final SynthTable table;

	SynthCellRenderer(SynthTable table) {
		this.table = table;
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected, boolean hasFocus,
												   int row, int column) {
		setBackground(null);
		super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);
		if (TransferState.getDropTable() == table && TransferState.getDropRow() == row) {
			setBackground(TransferState.isDropAcceptable() ? ACCEPTED : REFUSED);
			if (TransferState.isDropLinked()) {
				setBorder(BorderFactory.createMatteBorder(0, 4, 0, 0, Color.BLUE));
			}
		}
		return this;
	}
}
