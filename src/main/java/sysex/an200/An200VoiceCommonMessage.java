package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.IOException;

/** The AN200 extra common block of the edit buffer: 5C 10 12 00. */
public final class An200VoiceCommonMessage extends Payload {
    public An200VoiceCommonMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x10, 0x12, 0x00, voice::writeCommonData);
    }
}
