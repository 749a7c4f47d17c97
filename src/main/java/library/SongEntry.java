package library;

import app.song.Song;

import java.awt.datatransfer.DataFlavor;

/** A library entry holding a song. */
public class SongEntry extends LibraryItem {
    public static final DataFlavor FLAVOR = new DataFlavor(SongEntry.class, "Library Song");

    public SongEntry(Song song) {
        super(song, FLAVOR);
    }
}
