package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.IOException;

/** Send form of ExpressionEvent: a voice's AN200 extra common block, 5C 01 vv 00. */
public final class BulkVoiceCommonMessage extends Payload {
    public BulkVoiceCommonMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x01, voice.getIndex(), 0x00, voice::writeCommonData);
    }
}
