/*
 * Frames the bytes that voice.getReverb() returns as an edit-buffer dump at 10 0D 00, or reads
 * such a dump back from a stream.
 */
package sysex.an1x;

import app.an1x.voice.PacketWriter;

import java.io.BufferedInputStream;
import java.io.IOException;

/** The voice's 68-byte reverb block: 5C 10 0D 00. */
public final class ReverbEvent extends Payload {
    public ReverbEvent(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x10, 0x0D, 0x00, out -> out.write(voice.getReverb()));
    }

    public ReverbEvent(BufferedInputStream in) throws IOException {
        // 68 is only nominal; header bytes 4 and 5 decide how many bytes are read.
        super(in, 68);
    }
}
