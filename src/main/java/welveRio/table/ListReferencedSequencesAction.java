/*
 * Shows a scrolling list dialog over the host window that names each sequence
 * findSequencesForVoice returns for the first selected item, as its number text and its name in
 * quotes.
 */
package welveRio.table;

import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;
import common.synth.TableAction;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Lists the numbers and names of the sequences that the selected voice plays.
 */
final class ListReferencedSequencesAction extends TableAction {
	private final SynthTable table;

	ListReferencedSequencesAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Vector<String> lines = new Vector<>();
		// Only the first selected item is used, and it must be a PacketWriter or the cast throws;
		// each returned object is likewise cast to TempoTrack.
		for (Object o : table.synth.findSequencesForVoice((PacketWriter) getSelectedObjects()[0])) {
			TempoTrack sequence = (TempoTrack) o;
			lines.add("Sequence " + sequence.getNumberText() + ":  \"" + sequence.getName() + "\"");
		}
		JOptionPane.showMessageDialog(table.host, new JScrollPane(new JList<>(lines)),
				"List Referenced Sequences", JOptionPane.INFORMATION_MESSAGE);
	}
}
