package common.synth.midi;

import common.synth.base.Frame;

import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;

/** A system exclusive frame that can be sent to a port. */
public abstract class SysexMessage extends Frame {
    /** Sends the frame to the port's open output; no pause. */
    public void send(Port port) throws IOException, MidiUnavailableException {
        try {
            MidiLink.receiver(port).send(new javax.sound.midi.SysexMessage(data, length), -1);
        } catch (InvalidMidiDataException e) {
            throw new IOException(e);
        }
    }
}
