/*
 * Calls the paste entry points of PasteOps, TrackPasteOps, PasteCopyHandler and PasteEditHandler
 * directly, without a window. Each paste learns its source from TransferState and posts its undo
 * step to a shared UndoableEditSupport whose listener is an UndoManager. The tests then undo and
 * redo through that manager and check the target before and after each step. TransferState is
 * static, so it is cleared after each test.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import welveRio.Fixture;
import welveRio.selection.TrackSelection;
import app.an1x.sequence.TempoTrack;
import app.an1x.sequence.TempoTrackList;
import app.an1x.system.TimbreTrack;
import app.an1x.voice.PacketWriter;
import app.an1x.voice.SequenceAssignment;
import app.song.SongCollection;
import common.FileType;
import common.TransferState;
import common.synth.SynthItem;
import common.synth.SynthList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEditSupport;

import org.junit.After;
import org.junit.Test;

import static java.awt.dnd.DnDConstants.ACTION_COPY;
import static java.awt.dnd.DnDConstants.ACTION_MOVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The paste calls of welveRio.midi, each with its undo and redo. */
public class PasteCallsTest {
    private final UndoManager undo = new UndoManager();
    private final UndoableEditSupport support = new UndoableEditSupport();

    {
        // Wires support to undo, so every edit a paste posts lands in this test's manager; JUnit
        // makes a new instance for each test, so no undo history carries over between tests.
        support.addUndoableEditListener(undo);
    }

    @After
    public void forget() {
        // Clears the static source so that a later test does not see this test's clipboard or
        // drag.
        TransferState.setSource(null, null, false);
    }

    private static byte[] bytes(TimbreTrack system) throws IOException {
        // System data has no item list to compare, so it is compared by the bytes that writeTo
        // produces.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        system.writeTo(out);
        return out.toByteArray();
    }

    /** What a part holds: its items, or the system data's bytes. */
    private static Object content(SynthItem part) throws IOException {
        // Returned as a string or a list, so assertEquals compares by value.
        return part instanceof TimbreTrack ? Arrays.toString(bytes((TimbreTrack) part))
            : Arrays.asList(((SynthList) part).getObjects());
    }

    private static SynthItem partOf(An1xSynth synth, SynthItem part) {
        // Maps a part of one synth to the same kind of part in another; anything that is not
        // system data, sequences or songs is taken as the voice list.
        return part instanceof TimbreTrack ? synth.getSystemData() : part instanceof TempoTrackList ? synth.getSequences()
            : part instanceof SongCollection ? synth.getSongs() : synth.getVoices();
    }

    /** A whole synth from the clipboard: every part both synths have, voices converted; a move is a copy. */
    @Test
    public void pasteFromTransferablePastesAWholeSynth() throws IOException {
        // The target is a fresh ANP synth holding default items; the source is the AN1 fixture.
        An1xSynth from = Fixture.synth(FileType.AN1), to = new An1xSynth(null, FileType.ANP);
        TransferState.setSource(from, from, false);
        // Even with ACTION_MOVE, the whole source synth keeps its voices, as the last check shows.
        PasteOps.pasteFromTransferable(to, ACTION_MOVE, from, support);
        // The second pass runs after the redo, so the same checks show that redo restores the
        // paste exactly.
        for (int pass = 0; pass < 2; pass++) {
            PacketWriter voice = to.getVoices().getVoice(5);
            assertEquals("Voice 5", voice.getName());
            assertEquals(1, voice.getFormat());
            assertEquals(from.getSequences().getSequence(9), to.getSequences().getSequence(9));
            assertArrayEquals(bytes(from.getSystemData()), bytes(to.getSystemData()));
            // A single undo removes the whole paste: voices go back to Init Voice, sequence 9 is
            // empty again and the 32 bytes of system data are all zero.
            undo.undo();
            assertEquals("Init Voice", to.getVoices().getVoice(5).getName());
            assertTrue(to.getSequences().getSequence(9).isEmpty());
            assertArrayEquals(new byte[32], bytes(to.getSystemData()));
            undo.redo();
        }
        assertEquals("Voice 5", from.getVoices().getVoice(5).getName());
    }

    /** One part from the clipboard: voices, sequences, system data, songs. */
    @Test
    public void pasteFromTransferablePastesOnePart() throws IOException {
        An1xSynth an1 = Fixture.synth(FileType.AN1), an200 = Fixture.synth(FileType.AN200_SYX);
        SynthItem[] parts = {an1.getVoices(), an1.getSequences(), an1.getSystemData(), an200.getSongs()};
        for (SynthItem part : parts) {
            // The source is the part's own synth and the target a fresh synth of that type, so
            // songs, which come from the AN200 fixture, are pasted into an AN200 synth.
            An1xSynth from = (An1xSynth) part.getSynth(), to = new An1xSynth(null, from.getSynthType());
            // The target's content before the paste, kept for the undo check.
            Object before = content(partOf(to, part));
            TransferState.setSource(from, part, false);
            PasteOps.pasteFromTransferable(to, ACTION_COPY, part, support);
            assertEquals(content(part), content(partOf(to, part)));
            undo.undo();
            assertEquals(before, content(partOf(to, part)));
            undo.redo();
            assertEquals(content(part), content(partOf(to, part)));
        }
    }

    /** System data (pasteTrack), the sequence bank (pasteBlock) and one sequence (pasteEdits) from another file. */
    @Test
    public void trackBlockAndSequencePastes() throws IOException {
        An1xSynth from = Fixture.synth(FileType.AN1), to = new An1xSynth(null, FileType.AN1);
        TransferState.setSource(from, from.getSystemData(), false);
        // Three pastes in a row, each its own undo step: system data, then the whole sequence
        // bank, then sequence 5 onto sequence 100.
        TrackPasteOps.pasteTrack(to, ACTION_MOVE, from.getSystemData(), to.getSystemData(), support);
        assertArrayEquals(bytes(from.getSystemData()), bytes(to.getSystemData()));
        TempoTrackList sequences = to.getSequences();
        TransferState.setSource(from, from.getSequences(), false);
        PasteCopyHandler.pasteBlock(to, ACTION_COPY, from.getSequences(), sequences, support);
        assertEquals(content(from.getSequences()), content(sequences));
        TempoTrack five = from.getSequences().getSequence(5);
        TransferState.setSource(from, five, false);
        PasteCopyHandler.pasteEdits(null, to, ACTION_COPY, five, sequences.getSequence(100), support);
        assertEquals(five, sequences.getSequence(100));
        // Undo goes back one step at a time in reverse order: sequence 100 returns to the bank's
        // copy of the source's sequence 100, then the bank empties, then the system data is zero
        // again.
        undo.undo();
        assertEquals(from.getSequences().getSequence(100), sequences.getSequence(100));
        undo.undo();
        assertTrue(sequences.getSequence(9).isEmpty());
        undo.undo();
        assertArrayEquals(new byte[32], bytes(to.getSystemData()));
        // Three redos replay all three pastes in their original order.
        undo.redo();
        undo.redo();
        undo.redo();
        assertEquals(five, sequences.getSequence(100));
        assertArrayEquals(bytes(from.getSystemData()), bytes(to.getSystemData()));
    }

    /** A sequence sets the voice's first sequence; an assignment is copied whole (bytes 11..13). */
    @Test
    public void pasteEditHandlerSetsTheSequenceAssignment() throws IOException {
        An1xSynth from = Fixture.synth(FileType.AN1), to = Fixture.synth(FileType.AN1);
        PacketWriter voice = to.getVoices().getVoice(2);
        TempoTrack nine = from.getSequences().getSequence(9);
        TransferState.setSource(from, nine, false);
        // A single sequence pasted onto a voice's assignment makes it the voice's first sequence,
        // so the start becomes 9.
        PasteEditHandler.paste(to, ACTION_COPY, nine, voice.getSequenceAssignment(), support);
        assertEquals(9, voice.getSequenceAssignment().getStart());
        SequenceAssignment used = from.getVoices().getVoice(1).getSequenceAssignment();
        TransferState.setSource(from, used, false);
        PasteEditHandler.paste(to, ACTION_COPY, used, voice.getSequenceAssignment(), support);
        // The whole assignment of source voice 1 is copied, so bytes 11 to 13 of the voice's data
        // match it.
        assertArrayEquals(new byte[] {1, 3, 4}, Arrays.copyOfRange(Fixture.bytes(voice), 11, 14));
        undo.undo();
        assertEquals(9, voice.getSequenceAssignment().getStart());
        undo.undo();
        // Before the first paste, the voice's assignment bytes were zero.
        assertArrayEquals(new byte[3], Arrays.copyOfRange(Fixture.bytes(voice), 11, 14));
        undo.redo();
        undo.redo();
        assertArrayEquals(new byte[] {1, 3, 4}, Arrays.copyOfRange(Fixture.bytes(voice), 11, 14));
    }

    @Test
    public void pasteChecksFollowTheirRules() throws IOException {
        An1xSynth synth = Fixture.synth(FileType.AN1), other = Fixture.synth(FileType.AN1);
        TempoTrackList sequences = synth.getSequences();
        TrackSelection dragged = new TrackSelection();
        for (int i = 4; i <= 6; i++) {
            dragged.add(sequences.getSequence(i));
        }
        TransferState.setSource(synth, dragged, true);
        // Dropped at sequence 2, the block of three would cover 2..4 and overlap its own sequence
        // 4: a move is allowed there but a copy is not.
        assertTrue(PasteCopyHandler.canMoveTo(synth, sequences.getSequence(2), ACTION_MOVE));
        assertFalse("a copy onto its overlap", PasteCopyHandler.canMoveTo(synth, sequences.getSequence(2), ACTION_COPY));
        // A voice's step sequence does not accept dropped sequences, even in another file.
        assertFalse("a voice's own sequence",
            PasteCopyHandler.canMoveTo(other, other.getVoices().getVoice(0).getStepSequence(), ACTION_COPY));
        // A synth cannot be pasted into itself, while another file accepts the dragged sequences
        // as a whole file or into its sequence list, but not into its voices.
        assertFalse("same file", PasteCopyHandler.canPasteInto(synth, synth));
        assertTrue(PasteCopyHandler.canPasteInto(other, other));
        assertTrue(PasteCopyHandler.canPasteInto(other, other.getSequences()));
        assertFalse(PasteCopyHandler.canPasteInto(other, other.getVoices()));
        TransferState.setSource(synth, sequences.getSequence(5), false);
        // A sequence cannot be copied onto itself; the same index in the other file is allowed.
        assertFalse("onto itself", PasteCopyHandler.canCopyFrom(synth, sequences.getSequence(5)));
        assertTrue(PasteCopyHandler.canCopyFrom(other, other.getSequences().getSequence(5)));
        PacketWriter voice = synth.getVoices().getVoice(1);
        TransferState.setSource(synth, voice.getStepSequence(), true);
        // A voice's own step sequence cannot be dropped onto that voice, but it can be dropped
        // onto another voice in the same file.
        assertFalse("onto its own voice", PasteCopyHandler.canCopyFrom(synth, voice));
        assertTrue(PasteCopyHandler.canCopyFrom(synth, synth.getVoices().getVoice(2)));
    }
}
