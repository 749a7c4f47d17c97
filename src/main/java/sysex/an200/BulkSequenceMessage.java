package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.IOException;

/** Send form of PacketBuilder: the whole voice vv, 5C 0E 48 20 vv 00 for an AN200 voice. */
public final class BulkSequenceMessage extends Payload {
    public BulkSequenceMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x20, voice.getIndex(), 0x00, out -> voice.writeTo(out, false, true));
    }
}
