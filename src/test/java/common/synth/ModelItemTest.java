/*
 * Checks that renaming a voice marks the voice, its list and the synth as changed but not the
 * songs, and that resetChanges clears those marks. It also checks that a SetMeasure applied
 * without an UndoManager sends exactly one event to the table model attached to the synth and
 * marks its song and the synth.
 */
package common.synth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.an1x.voice.PacketWriter;
import app.undo.SetMeasure;

import common.FileType;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import welveRio.An1xSynth;
import welveRio.Fixture;

public class ModelItemTest {
    /** A change marks the item and everything above it, tells the table, and resetChanges clears it. */
    @Test
    public void changesRiseToTheSynth() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN200_SYX);
        // Clears the marks the fixture's setup left, so the checks below see only this test's
        // edits.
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
}
