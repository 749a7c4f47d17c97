package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** A voice's AN200 extra common block in memory: 5C 01 vv 00. */
public final class ExpressionEvent extends Payload {
    public ExpressionEvent(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x01, voice.getIndex(), 0x00, voice::writeCommonData);
    }

    public ExpressionEvent(BufferedInputStream in) throws IOException {
        super(in, 2);
    }
}
