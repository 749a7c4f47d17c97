/*
 * Wraps a sequence as a library entry; its own flavor lets transfer code tell library sequences
 * from library voices and songs.
 */
package library;

import app.an1x.sequence.TempoTrack;

import java.awt.datatransfer.DataFlavor;

/** A library entry holding a sequence. */
public class SequenceEntry extends LibraryItem {
    public static final DataFlavor FLAVOR = new DataFlavor(SequenceEntry.class, "Library Sequence");

    public SequenceEntry(TempoTrack sequence) {
        super(sequence, FLAVOR);
    }
}
