package common;

import common.synth.Settings;
import common.synth.midi.MidiLink;
import common.synth.midi.Port;

import javax.sound.midi.MidiUnavailableException;

/** Whether MIDI can be used right now. */
public final class MidiStatus {
    /** True when MIDI is enabled and an output device for the primary port exists (nothing is opened). */
    public static boolean isReady() {
        if (!Settings.midiEnabled)
            return false;
        try {
            MidiLink.findDevice(Port.PRIMARY, true);
            return true;
        } catch (MidiUnavailableException e) {
            return false;
        }
    }
}
