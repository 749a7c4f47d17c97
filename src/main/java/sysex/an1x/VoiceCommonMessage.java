/*
 * Sends, receives or parses the edit buffer's voice common block; the send form writes only what
 * writeCommon produces, not the whole voice.
 */
package sysex.an1x;

import app.an1x.voice.PacketWriter;

import java.io.BufferedInputStream;
import java.io.IOException;

/** The voice common block of the edit buffer: 5C 10 00 00. */
public final class VoiceCommonMessage extends Payload {
    public VoiceCommonMessage() {
        super(AN1X, 0x10, 0x00, 0x00);
    }

    public VoiceCommonMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x10, 0x00, 0x00, voice::writeCommon);
    }

    public VoiceCommonMessage(BufferedInputStream in) throws IOException {
        // 162 is only nominal; header bytes 4 and 5 give the real count of bytes read.
        super(in, 162);
    }
}
