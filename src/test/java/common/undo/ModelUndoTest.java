/*
 * Checks that copy, move and sort edits give back the exact earlier objects on undo and the same
 * results on redo. Several edits are gathered in one CompoundUndo so that a single UndoManager
 * step undoes them together, while the sorts are posted one by one.
 */
package common.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import app.an1x.sequence.TempoTrackList;
import app.an1x.voice.PatternPartList;

import common.FileType;
import common.edit.CopyEdit;
import common.synth.SynthItem;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.junit.Test;

import welveRio.An1xSynth;
import welveRio.Fixture;

public class ModelUndoTest {
    /**
     * Performs the edit here, so it is already in effect before it is added to a group or a
     * manager.
     */
    private static UndoableEdit run(UndoableEdit edit) {
        edit.redo();
        return edit;
    }

    /**
     * Checks only the first items.length slots, by identity, so a short argument list tests just
     * the head of a sorted list.
     */
    private static void assertSlots(SynthItem list, SynthItem... items) {
        for (int i = 0; i < items.length; i++)
            assertSame(items[i], list.getChild(i));
    }

    /** Copies and a move grouped in one CompoundUndo, as a paste posts them, undone and redone. */
    @Test
    public void copiesAndMovesAreOneStep() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN1);
        An1xSynth other = Fixture.synth(FileType.AN1X_SYNTHESIZER);
        PatternPartList voices = synth.getVoices();
        SynthItem[] before = voices.getObjects();
        SynthItem system = synth.getSystemData();
        // Gives the other synth's system data its own content, so the copy into synth differs from
        // what synth held.
        other.getSystemData().setData(new java.io.ByteArrayInputStream(Fixture.pattern(32, 9)));
        CompoundUndo group = new CompoundUndo("paste");
        // A fresh group is expected to count as not significant before anything is added.
        assertFalse(group.isSignificant());
        group.addEdit(run(new CopyEdit(before[0], before[5])));
        group.addEdit(run(new MoveEdit(before[1], before[6])));
        // The source is the voice list of a fresh AN1 synth, copied onto the last slot; the list
        // is expected to keep 128 voices, with slot 127 reading "Init Voice".
        group.addEdit(run(new CopyEdit(new An1xSynth(null, FileType.AN1, 2, false, false).getVoices(), before[127])));
        group.addEdit(run(new CopyEdit(other.getSystemData(), system)));
        // Closes the group; the manager then receives it as a single edit.
        group.end();
        UndoManager manager = new UndoManager();
        manager.addEdit(group);
        // The first pass checks the state after the group ran, the second the state after the
        // manager's redo.
        for (int pass = 0; pass < 2; pass++) {
            assertEquals(before[0], voices.getVoice(5));
            // Equal content but a different object: the copy puts a new voice in slot 5 and sets
            // its index to 5.
            assertNotSame(before[0], voices.getVoice(5));
            assertEquals(5, voices.getVoice(5).getIndex());
            assertEquals(before[1], voices.getVoice(6));
            assertEquals("Init Voice", voices.getVoice(1).getName());
            // Moving voice 1 away leaves an "Init Voice" in slot 1 with index 1.
            assertEquals(1, voices.getVoice(1).getIndex());
            assertEquals("Init Voice", voices.getVoice(127).getName());
            assertEquals(128, voices.getChildCount());
            assertNotSame(system, synth.getSystemData());
            assertSame(synth, synth.getSystemData().getParent());
            manager.undo();
            assertSlots(voices, before);
            // The moved voice keeps its own name through the undo.
            assertEquals("Voice 1", before[1].getName());
            assertSame(system, synth.getSystemData());
            manager.redo();
        }
    }

    /** Sorting by name and by category; lists without categories sort by name. */
    @Test
    public void sortsAreUndone() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN1);
        PatternPartList voices = synth.getVoices();
        SynthItem[] before = voices.getObjects();
        UndoManager manager = new UndoManager();
        SortEdit byName = new SortEdit(voices, 0);
        manager.addEdit(run(byName));
        // Names sort as text, so "Voice 10" and "Voice 100" come before "Voice 2".
        assertSlots(voices, before[0], before[1], before[10], before[100], before[101]);
        assertEquals(3, voices.getVoice(3).getIndex());
        // getOrder()[3] is expected to be before[3], not before[100], which now sits in slot 3.
        assertSame(before[3], byName.getOrder()[3]);
        manager.undo();
        assertSlots(voices, before);
        assertEquals(100, before[100].getIndex());
        manager.redo();
        manager.addEdit(run(new SortEdit(voices, 1)));
        // Applied on top of the name sort; the expected head is ordered by category, and voices of
        // one category follow in name order, as "Voice 112" comes before "Voice 16".
        assertSlots(voices, before[0], before[112], before[16], before[32], before[48]);
        manager.undo();
        manager.undo();
        assertSlots(voices, before);

        TempoTrackList sequences = synth.getSequences();
        SynthItem[] order = sequences.getObjects();
        // Sequences carry no category, so sort key 1 falls back to the names "Seq 0", "Seq 1",
        // "Seq 10", "Seq 100".
        manager.addEdit(run(new SortEdit(sequences, 1)));
        assertSlots(sequences, order[0], order[1], order[10], order[100]);
        manager.undo();
        assertSlots(sequences, order);
    }
}
