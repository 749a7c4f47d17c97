package common.synth.base;

import java.io.IOException;
import java.io.OutputStream;

import javax.sound.midi.MidiMessage;

/** A raw MIDI frame held in the inherited data/length fields. */
public abstract class Frame extends MidiMessage {
    protected Frame() {
        super(null);
    }

    /** Writes the frame's bytes. */
    public void write(OutputStream out) throws IOException {
        out.write(data, 0, length);
    }

    /** Same as write. */
    public void writeTo(OutputStream out) throws IOException {
        write(out);
    }

    /** A copy made through the subclass's no-arg constructor. */
    @Override
    public Object clone() {
        try {
            Frame copy = getClass().getDeclaredConstructor().newInstance();
            copy.data = data == null ? null : data.clone();
            copy.length = length;
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
