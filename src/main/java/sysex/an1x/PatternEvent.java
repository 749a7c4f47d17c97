/*
 * Sends, receives or parses a whole voice held in memory; the send form puts the voice's own index
 * in address byte 7.
 */
package sysex.an1x;

import app.an1x.voice.PacketWriter;

import java.io.BufferedInputStream;
import java.io.IOException;

/** A whole AN1x voice in memory: 5C 11 vv 00. */
public final class PatternEvent extends Payload {
    public PatternEvent() {
        // The -1 in address byte 7 lets this receiver take a dump for any voice number; getIndex()
        // then gives the number received.
        super(AN1X, 0x11, -1, 0x00);
    }

    public PatternEvent(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x11, voice.getIndex(), 0x00, out -> voice.writeTo(out, false, true));
    }

    public PatternEvent(BufferedInputStream in) throws IOException {
        super(in, 1832);
    }
}
