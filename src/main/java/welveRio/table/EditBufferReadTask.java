package welveRio.table;

import common.Application;
import common.BackgroundTask;
import common.Selection;
import common.synth.midi.MidiLink;
import common.synth.midi.Port;

import javax.sound.midi.ShortMessage;

/**
 * Makes the synth load the selected program from its memory into the edit buffer: a program
 * change for the selected number, sent in the background on the device number's channel.
 */
final class EditBufferReadTask {
	void start(Application application, Port port) {
		int program = Selection.getNumber() - 1;
		new BackgroundTask(application) {
			@Override
			public void work() throws Exception {
				MidiLink.open(port);
				try {
					ShortMessage change = new ShortMessage(ShortMessage.PROGRAM_CHANGE,
							MidiLink.getDeviceNumber(port), program, 0);
					MidiLink.receiver(port).send(change, -1);
				} finally {
					MidiLink.close(port);
				}
			}
		}.execute();
	}
}
