/*
 * Sends wheel 1 of a voice as an edit-buffer dump at 10 31 00, under model byte 5C (AN1X).
 */
package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.IOException;

/** Wheel 1 of the edit buffer: 5C 10 31 00. */
public final class An200SceneTwoMessage extends Payload {
    public An200SceneTwoMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x10, 0x31, 0x00, voice.getWheels().getWheel(1)::writeTo);
    }
}
