package common.synth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.an1x.voice.PacketWriter;
import app.song.Song;
import app.song.SongCollection;
import app.undo.SetMeasure;

import common.FileType;

import java.io.ByteArrayInputStream;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import welveRio.An1xSynth;
import welveRio.Fixture;

public class ModelItemTest {
    /** A change marks the item and everything above it, tells the table, and resetChanges clears it. */
    @Test
    public void changesRiseToTheSynth() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN200_SYX);
        synth.resetChanges();
        assertFalse(synth.isChanged());
        PacketWriter voice = synth.getVoices().getVoice(4);
        voice.setName("Renamed");
        assertTrue(voice.isModified() && synth.getVoices().isChanged() && synth.isChanged());
        assertFalse(synth.getSongs().isChanged());
        synth.resetChanges();
        assertFalse(voice.isModified() || synth.isChanged());
        int[] events = {0};
        DefaultTableModel model = new DefaultTableModel();
        model.addTableModelListener(e -> events[0]++);
        synth.setTableModel(model);
        new SetMeasure(synth.getSongs().getSong(5).getMeasure(7), 300).redo();
        assertEquals(1, events[0]);
        assertTrue(synth.getSongs().getSong(5).isChanged() && synth.isChanged());
    }

    /** Clones are deep and keep their place; reset keeps an item's children but empties a list. */
    @Test
    public void clonesAreDeepAndResetsKeepChildren() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN200_SYX);
        SongCollection songs = synth.getSongs();
        SongCollection all = (SongCollection) songs.clone();
        Song copy = all.getSong(2);
        assertEquals(257, copy.getMeasure(1).getPatchValue());
        assertEquals(2, copy.getIndex());
        assertSame(all, copy.getParent());
        assertSame(copy, copy.getMeasure(1).getParent());
        copy.getMeasure(1).setPatchValue(300);
        assertEquals(257, songs.getSong(2).getMeasure(1).getPatchValue());

        PacketWriter voice = synth.getVoices().getVoice(3);
        byte[] bytes = Fixture.bytes(voice);
        PacketWriter twin = (PacketWriter) voice.clone();
        assertEquals(voice, twin);
        assertSame(twin, twin.getSequenceAssignment().getParent());
        twin.getScene(1).setData(new ByteArrayInputStream(new byte[] {99}));
        twin.getEq(2).setData(new ByteArrayInputStream(new byte[] {99}));
        twin.getSequenceAssignment().setValue(9);
        assertNotEquals(voice, twin);
        assertArrayEquals(bytes, Fixture.bytes(voice));
        assertNotEquals(99, voice.getEq(2).getData()[0]);

        Song song = songs.getSong(0);
        song.reset();
        assertEquals(256, song.getChildCount());
        assertEquals(0, song.getMeasure(0).getPatchValue());
        twin.reset();
        assertEquals(new PacketWriter(synth.getVoices(), 3, 2), twin);
        synth.getVoices().reset();
        assertEquals(0, synth.getVoices().getChildCount());
    }
}
