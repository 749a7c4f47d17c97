/*
 * Sends or parses one song measure; the parent song's index is added to 60 for address byte 6, and
 * the measure's index fills byte 7.
 */
package sysex.an200;

import app.song.SongMeasure;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** Measure mm (0-127) of song s: 6D (60+s) mm 00. */
public final class NoteOnEvent extends Payload {
    public NoteOnEvent(SongMeasure measure, int device) throws IOException {
        // Measure 4 of song 1 gives 6D 61 04 00.
        bulk(device, AN200, 0x60 + measure.getParent().getIndex(), measure.getIndex(), 0x00,
                measure::writeTo);
    }

    public NoteOnEvent(BufferedInputStream in) throws IOException {
        // 11 is only nominal; the header's count sets the bytes read.
        super(in, 11);
    }
}
