package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.IOException;

/** Send form of PitchBendEvent: wheel 1 of voice vv, 5C 41 vv 00. */
public final class BulkSceneTwoMessage extends Payload {
    public BulkSceneTwoMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x41, voice.getIndex(), 0x00, voice.getWheels().getWheel(1)::writeTo);
    }
}
