/*
 * Sends, receives or parses a sequence held in memory; the send form puts the sequence's own index
 * in address byte 7.
 */
package sysex.an1x;

import app.an1x.sequence.TempoTrack;

import java.io.BufferedInputStream;
import java.io.IOException;

/** A sequence in memory: 5C 22 ss 00 (read back as PARTIAL_TONE). */
public final class SongEndEvent extends Payload {
    public SongEndEvent() {
        // The -1 in address byte 7 lets this receiver take a dump for any sequence number;
        // getIndex() then gives the number received.
        super(AN1X, 0x22, -1, 0x00);
    }

    public SongEndEvent(TempoTrack sequence, int device) throws IOException {
        bulk(device, AN1X, 0x22, sequence.getIndex(), 0x00, sequence::writeTo);
    }

    public SongEndEvent(BufferedInputStream in) throws IOException {
        super(in, 70);
    }
}
