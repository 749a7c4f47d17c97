/*
 * Sends, receives or parses the system data dump at 00 00 00, with the system object writing its
 * own bytes into the frame.
 */
package sysex.an1x;

import app.an1x.system.TimbreTrack;

import java.io.BufferedInputStream;
import java.io.IOException;

/** The system data: 5C 00 00 00. */
public final class TempoEvent extends Payload {
    public TempoEvent() {
        super(AN1X, 0x00, 0x00, 0x00);
    }

    public TempoEvent(TimbreTrack system, int device) throws IOException {
        bulk(device, AN1X, 0x00, 0x00, 0x00, system::writeTo);
    }

    public TempoEvent(BufferedInputStream in) throws IOException {
        // 32 is only nominal; the header's count sets how many bytes are read.
        super(in, 32);
    }
}
