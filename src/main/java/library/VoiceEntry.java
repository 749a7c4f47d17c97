/*
 * Wraps a voice as a library entry; its own flavor lets transfer code tell library voices from
 * library sequences and songs.
 */
package library;

import app.an1x.voice.PacketWriter;

import java.awt.datatransfer.DataFlavor;

/** A library entry holding a voice. */
public class VoiceEntry extends LibraryItem {
    public static final DataFlavor FLAVOR = new DataFlavor(VoiceEntry.class, "Library Voice");

    public VoiceEntry(PacketWriter voice) {
        super(voice, FLAVOR);
    }
}
