package welveRio.table;

import welveRio.An1xSynth;
import app.undo.ImportFromSynthMemory;
import common.FileType;
import common.synth.TableAction;

import java.awt.event.ActionEvent;

/**
 * Reads the selected items from the synth's memory on the item's port, in the background.
 */
final class ImportMemoryAction extends TableAction {
	private final SynthTable table;

	ImportMemoryAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	/**
	 * An AN1x family file takes the received data as it is; for other files a stand-in for the
	 * synthesizer receives it, so that voices are converted to the file's format.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		An1xSynth synth = table.synth;
		An1xSynth factory = synth.isAn1Family() ? synth : new An1xSynth(null, FileType.AN1X_SYNTHESIZER);
		redoInBackground(new ImportFromSynthMemory(table.host, factory, getPort(e), getSelectedObjects()));
	}
}
