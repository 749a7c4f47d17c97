/*
 * Builds the AN200 bulk message for song measures 128-255, or wraps one read back from a stream.
 */
package sysex.an200;

import app.song.SongMeasure;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** Measure mm (128-255) of song s: 6D (70+s) (mm-128) 00. */
public final class SongMeasureExtMessage extends Payload {
    public SongMeasureExtMessage(SongMeasure measure, int device) throws IOException {
        // Measure 200 of song 1 gives 0x70 + 1 = 71 and 200 - 128 = 72 (48 hex), so the address is
        // 71 48 00.
        bulk(device, AN200, 0x70 + measure.getParent().getIndex(), measure.getIndex() - 128, 0x00,
                measure::writeTo);
    }

    public SongMeasureExtMessage(BufferedInputStream in) throws IOException {
        super(in, 11);
    }
}
