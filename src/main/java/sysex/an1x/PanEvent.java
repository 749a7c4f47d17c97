package sysex.an1x;

import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;

import java.io.BufferedInputStream;
import java.io.IOException;

/** The step sequence of the edit buffer (a voice's own or a sequence): 5C 10 0E 00. */
public final class PanEvent extends Payload {
    public PanEvent() {
        super(AN1X, 0x10, 0x0E, 0x00);
    }

    public PanEvent(PacketWriter voice, int device) throws IOException {
        this(voice.getStepSequence(), device);
    }

    public PanEvent(TempoTrack sequence, int device) throws IOException {
        bulk(device, AN1X, 0x10, 0x0E, 0x00, sequence::writeTo);
    }

    public PanEvent(BufferedInputStream in) throws IOException {
        super(in, 70);
    }
}
