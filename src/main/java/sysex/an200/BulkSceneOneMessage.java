package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.IOException;

/** Send form of ModulationEvent: wheel 0 of voice vv, 5C 40 vv 00. */
public final class BulkSceneOneMessage extends Payload {
    public BulkSceneOneMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x40, voice.getIndex(), 0x00, voice.getWheels().getWheel(0)::writeTo);
    }
}
