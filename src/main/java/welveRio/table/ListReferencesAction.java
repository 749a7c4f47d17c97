package welveRio.table;

import common.synth.TableAction;

import java.awt.event.ActionEvent;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Lists what refers to the selected item: the song measures that play a voice, or the voices
 * that play a sequence.
 */
final class ListReferencesAction extends TableAction {
	private final SynthTable table;

	ListReferencesAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JList<Object> list = new JList<>(table.synth.describeLinks(getSelectedObjects()[0]).toArray());
		JOptionPane.showMessageDialog(table.host, new JScrollPane(list), "List References",
				JOptionPane.INFORMATION_MESSAGE);
	}
}
