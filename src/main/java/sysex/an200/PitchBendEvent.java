package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** A voice's pitch bend wheel block (wheel 1) in memory: 5C 41 vv 00. */
public final class PitchBendEvent extends Payload {
    public PitchBendEvent(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x41, voice.getIndex(), 0x00, voice.getWheels().getWheel(1)::writeTo);
    }

    public PitchBendEvent(BufferedInputStream in) throws IOException {
        super(in, 24);
    }
}
