/*
 * Exercises the AN200 add and remove edits, SetMeasure with RemapSongMeasures, and SetArpeggio
 * with RemapVoices. Each edit is applied through run, posted to a Swing UndoManager, then stepped
 * back and forward. Each test checks the model both by slot contents and by object identity, so an
 * undo must bring back the same objects rather than equal copies. The first test turns off the
 * static AN200 songs setting, and the after-method puts it back.
 */
package app.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;
import app.song.SongCollection;
import app.song.SongMeasure;

import common.FileType;
import common.synth.Settings;
import common.synth.SynthItem;

import java.util.Arrays;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import org.junit.After;
import org.junit.Test;

import welveRio.An1xSynth;
import welveRio.Fixture;

public class ModelEditsTest {
    /**
     * Captured when the test instance is created, before any test method changes the static flag,
     * so restore puts back whatever value was set outside the tests.
     */
    private final boolean songsEnabled = Settings.an200SongsEnabled;

    @After
    public void restore() {
        Settings.an200SongsEnabled = songsEnabled;
    }

    /** Applies the edit the way its callers do: redo first, then it is posted. */
    private static UndoableEdit run(UndoableEdit edit) {
        // UndoManager.addEdit only records an edit and never performs it, so the change has to be
        // made here before the edit is posted.
        edit.redo();
        return edit;
    }

    /**
     * Checks the count first, so an extra or missing child fails even when the listed slots match;
     * each slot is compared by identity.
     */
    private static void assertParts(An1xSynth synth, SynthItem... parts) {
        assertEquals(parts.length, synth.getChildCount());
        for (int i = 0; i < parts.length; i++)
            assertSame(parts[i], synth.getChild(i));
    }

    private static SynthItem[] join(SynthItem a, SynthItem b, SynthItem[] rest) {
        // Arrays.copyOf pads the two-element array with nulls up to the full length, and arraycopy
        // fills those from index 2; with an empty rest the result is just {a, b}.
        SynthItem[] all = Arrays.copyOf(new SynthItem[] {a, b}, 2 + rest.length);
        System.arraycopy(rest, 0, all, 2, rest.length);
        return all;
    }

    /** Voices and songs added to and removed from each AN200 kind, undone and redone. */
    @Test
    public void an200ListsAreAddedAndRemoved() {
        Settings.an200SongsEnabled = false;
        for (FileType type : new FileType[] {FileType.AN200_SYX, FileType.AN200_MID, FileType.AN200_SYNTHESIZER}) {
            // The synth starts with neither voices nor songs; its parts at this point become rest,
            // the state that every undo of both edits must bring back.
            An1xSynth synth = new An1xSynth(null, type, 0, true, true);
            SynthItem[] rest = synth.getObjects();
            UndoManager manager = new UndoManager();
            manager.addEdit(run(new AddAn200Patterns(synth)));
            manager.addEdit(run(new AddAn200Songs(synth)));
            PatternPartList voices = synth.getVoices();
            SongCollection songs = synth.getSongs();
            assertEquals(128, voices.getChildCount());
            assertEquals(2, voices.getVoice(127).getFormat());
            assertEquals(10, songs.getChildCount());
            // The expected child order once both are added is the voice list first, the song
            // collection second, then the synth's earlier parts.
            SynthItem[] full = join(voices, songs, rest);
            assertParts(synth, full);
            // Undo runs newest first, so the songs go before the voices.
            manager.undo();
            manager.undo();
            assertParts(synth, rest);
            assertFalse(synth.hasVoices() || synth.hasSongs());
            manager.redo();
            manager.redo();
            assertParts(synth, full);

            // Songs are removed before voices; after undoing both, the children are expected back
            // in the full order.
            manager.addEdit(run(new RemoveAn200Songs(synth)));
            manager.addEdit(run(new RemoveAn200Patterns(synth)));
            assertParts(synth, rest);
            assertFalse(synth.hasVoices() || synth.hasSongs());
            manager.undo();
            manager.undo();
            assertParts(synth, full);
            manager.redo();
            manager.redo();
            assertParts(synth, rest);
            manager.undo();
            manager.undo();
            assertParts(synth, full);
            // The remove edits keep the objects they took out and put back the same instances, not
            // rebuilt ones.
            assertSame(voices, synth.getVoices());
            assertSame(songs, synth.getSongs());
        }
    }

    /** SetMeasure on two measures, then RemapSongMeasures over the songs. */
    @Test
    public void measuresAreSetAndRemapped() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN200_SYX);
        SongCollection songs = synth.getSongs();
        SongMeasure a = songs.getSong(0).getMeasure(0);
        SongMeasure b = songs.getSong(2).getMeasure(1);
        SongMeasure c = songs.getSong(4).getMeasure(9);
        SongMeasure preset = songs.getSong(0).getMeasure(2);
        UndoManager manager = new UndoManager();
        // The fixture gave a 259 and b 257, and c starts at 0, as the check after both undos
        // shows.
        manager.addEdit(run(new SetMeasure(a, 256 + 5)));
        manager.addEdit(run(new SetMeasure(c, 256 + 7)));
        int[] map = new int[128];
        // -1 marks an index the remap leaves alone; the other entries send 0 to 9, 5 to 0 and 1 to
        // 2.
        Arrays.fill(map, -1);
        map[0] = 9;
        map[5] = 0;
        map[1] = 2;
        manager.addEdit(run(new RemapSongMeasures(songs, map, "remap")));
        // Trace: SetMeasure took a from 259 to 261, and map[5] = 0 makes it 256; b's 257 becomes
        // 258 by map[1] = 2; c's 263 stays because map[7] is -1.
        assertEquals("256 258 263", values(a, b, c));
        manager.undo();
        assertEquals("261 257 263", values(a, b, c));
        manager.undo();
        manager.undo();
        assertEquals("259 257 0", values(a, b, c));
        manager.redo();
        manager.redo();
        manager.redo();
        assertEquals("256 258 263", values(a, b, c));
        // The preset measure holds 0 and is expected to keep it, even though map[0] is 9 and every
        // edit was redone.
        assertEquals(0, preset.getPatchValue());
    }

    /**
     * Joins the patch values with single spaces, in argument order.
     */
    private static String values(SongMeasure... measures) {
        StringBuilder text = new StringBuilder();
        for (SongMeasure measure : measures)
            text.append(text.length() == 0 ? "" : " ").append(measure.getPatchValue());
        return text.toString();
    }

    /** SetArpeggio on a voice, then RemapVoices over the voices that use sequences. */
    @Test
    public void sequenceAssignmentsAreSetAndRemapped() throws Exception {
        An1xSynth synth = Fixture.synth(FileType.AN1);
        PatternPartList voices = synth.getVoices();
        PacketWriter one = voices.getVoice(1);
        PacketWriter five = voices.getVoice(5);
        // Voice five now uses two sequences starting at 10, alongside the fixture's voice 1
        // starting at 4.
        Fixture.useSequences(five, 10, 2);
        UndoManager manager = new UndoManager();
        manager.addEdit(run(new SetArpeggio(one.getSequenceAssignment(), 20)));
        int[] map = new int[128];
        Arrays.fill(map, -1);
        map[0] = 50;
        map[20] = 30;
        map[10] = 12;
        boolean[] enabled = new boolean[128];
        Arrays.fill(enabled, true);
        // Every entry of enabled is true, so every voice is open to the remap: 20 goes to 30 and
        // 10 to 12, while map[0] = 50 is expected to leave voice 0's value at 0.
        manager.addEdit(run(new RemapVoices(voices, map, "remap", enabled)));
        // Byte 13 of the written voice data holds the start sequence in the fixture's layout, so
        // 30 here shows the remap reached the stored bytes.
        assertEquals(30, Fixture.bytes(one)[13]);
        assertSame(synth.getSequences().getSequence(12), synth.findSequencesForVoice(five).get(0));
        assertEquals(0, voices.getVoice(0).getSequenceAssignment().getValue());
        manager.undo();
        assertEquals(20, one.getSequenceAssignment().getValue());
        assertEquals(10, five.getSequenceAssignment().getValue());
        manager.undo();
        // Undoing SetArpeggio brings back the fixture's start of 4.
        assertEquals(4, Fixture.bytes(one)[13]);
        manager.redo();
        manager.redo();
        assertEquals(30, one.getSequenceAssignment().getValue());
        assertEquals(12, five.getSequenceAssignment().getValue());
    }
}
