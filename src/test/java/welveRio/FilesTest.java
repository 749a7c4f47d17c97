/*
 * Round-trips every kind through a file in a temporary folder: each synth is saved, detected and
 * loaded again, then compared part by part with the one that was saved. The conversion test does
 * the same for each copy that copyAs makes for every allowed target, and checks the copied voices'
 * format and names. The remaining tests flip one bit in a saved file to see the checksum check
 * refuse it. They also feed in a text file and an empty MIDI file that no reader should accept.
 */
package welveRio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.an1x.voice.PacketWriter;
import app.format.FormatException;

import common.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 1-3: open, save and convert every file kind through An1xSynth. */
public class FilesTest {
    /** The file kinds, in the order of the File > Convert to menu. */
    private static final FileType[] KINDS = Arrays.copyOf(FileType.values(), 10);
    /**
     * A parent component for load that is never shown; one instance serves every test.
     */
    private static final JPanel PARENT = new JPanel();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Whole-memory synths of every kind, then single-voice SYX and MID synths built as copyAs builds them. */
    private static An1xSynth[] synths() throws IOException {
        // Indexes 10 to 15 take KINDS[4] to KINDS[9], so i = 10 gives KINDS[4]. Their one voice is
        // filled with seed i, so it differs from voice 0 of the whole-memory synths, which uses
        // seed 0.
        An1xSynth[] synths = new An1xSynth[16];
        for (int i = 0; i < 16; i++) {
            if (i < 10) {
                synths[i] = Fixture.synth(KINDS[i]);
            } else {
                synths[i] = new An1xSynth(null, KINDS[i - 6], 1, false, false);
                Fixture.fill(synths[i].getVoices().getVoice(0), i);
            }
        }
        return synths;
    }

    /**
     * newFile creates an empty file in the temporary folder; save then writes the synth into it,
     * and the file is returned for open.
     */
    private File save(An1xSynth synth) throws IOException {
        synth.setFile(folder.newFile());
        synth.save();
        return synth.getFile();
    }

    /** Opens the file as An1xFactory.open does. */
    private static An1xSynth open(File file, FileType expected) throws Exception {
        // The detected kind must match the kind that was saved, and a failed load reports the
        // kind's name in the assertion message.
        FileType type = An1xSynth.detectFileType(file);
        assertEquals(expected, type);
        An1xSynth synth = new An1xSynth(file, type);
        assertTrue(expected.name(), synth.load(PARENT, true));
        assertEquals(expected, synth.getSynthType());
        return synth;
    }

    /**
     * A synth without system data yields an empty array, so two such synths compare equal.
     */
    private static byte[] system(An1xSynth synth) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (synth.hasSystemData())
            synth.getSystemData().writeTo(out);
        return out.toByteArray();
    }

    /**
     * Compares the text, the part counts, each voice, all 128 sequences, all 256 measures of each
     * song, and the system, header and trailer bytes, labelling each assert with the kind.
     */
    private static void assertSameContent(An1xSynth saved, An1xSynth opened) throws IOException {
        String kind = saved.getSynthType().name();
        assertEquals(kind, saved.toString(), opened.toString());
        assertEquals(kind, saved.countParts(), opened.countParts());
        // MidiFile.write never writes the AN200 effect, key and EQ blocks
        boolean blocks = saved.getSynthType() != FileType.AN200_MID;
        if (saved.hasVoices()) {
            assertEquals(kind, saved.getVoices().getChildCount(), opened.getVoices().getChildCount());
            for (int i = 0; i < saved.getVoices().getChildCount(); i++) {
                PacketWriter voice = saved.getVoices().getVoice(i), other = opened.getVoices().getVoice(i);
                // For AN200_MID only the format and the written bytes are compared, since the
                // effect, key and EQ blocks are not written.
                assertTrue(kind + " voice " + i, blocks ? voice.equals(other) : voice.getFormat() == other.getFormat()
                    && Arrays.equals(Fixture.bytes(voice), Fixture.bytes(other)));
            }
        }
        // hasSequences sits in the loop condition, so a synth without sequences skips the loop
        // entirely.
        for (int i = 0; saved.hasSequences() && i < 128; i++)
            assertEquals(kind, saved.getSequences().getSequence(i), opened.getSequences().getSequence(i));
        for (int i = 0; saved.hasSongs() && i < saved.getSongs().getChildCount(); i++) {
            for (int m = 0; m < 256; m++)
                assertEquals(kind, saved.getSongs().getSong(i).getMeasure(m), opened.getSongs().getSong(i).getMeasure(m));
        }
        assertEquals(kind, saved.hasSystemData(), opened.hasSystemData());
        assertArrayEquals(kind, system(saved), system(opened));
        assertArrayEquals(kind, saved.getHeaderBytes(), opened.getHeaderBytes());
        assertArrayEquals(kind, saved.getTrailerBytes(), opened.getTrailerBytes());
    }

    @Test
    public void savedFileOpensAgainWithSameTypeAndContent() throws Exception {
        for (An1xSynth synth : synths()) {
            FileType type = synth.getSynthType();
            if (type == FileType.AN1 || type == FileType.ANP || type == FileType.ANS)
                synth.setTrailerBytes(Fixture.pattern(20, type.ordinal()));
            assertSameContent(synth, open(save(synth), type));
        }
    }

    @Test
    public void everyAllowedConversionSavesAndOpensWithConvertedVoices() throws Exception {
        for (An1xSynth source : synths()) {
            // No synth may convert to its own kind.
            assertFalse(source.canConvertTo(source.getSynthType()));
            for (FileType target : KINDS) {
                // the Convert to menu offers SYX and MID targets only to a synth with voices
                if (!source.canConvertTo(target) || target.ordinal() >= 4 && !source.hasVoices())
                    continue;
                // copyAs gives a new synth of the target kind, which must survive its own save and
                // open.
                An1xSynth copy = source.copyAs(target);
                assertSameContent(copy, open(save(copy), target));
                // The expected voice format is 2 for AN200 kinds and AN2, 1 for PLG kinds, ANS and
                // ANP, and 0 for the rest; for example, an AN200_SYX target expects 2.
                int format = target.name().startsWith("AN200") || target == FileType.AN2 ? 2
                    : target.name().startsWith("PLG") || target == FileType.ANS || target == FileType.ANP ? 1 : 0;
                // The shorter voice list bounds the loop, because a single-voice source or target
                // holds fewer voices than the other.
                for (int i = 0; i < Math.min(source.getVoices().getChildCount(), copy.getVoices().getChildCount()); i++) {
                    PacketWriter voice = copy.getVoices().getVoice(i);
                    assertEquals(source + " to " + target, format, voice.getFormat());
                    assertEquals(source.getVoices().getVoice(i).getName(), voice.getName());
                }
            }
        }
        // Two conversions that canConvertTo is expected to refuse.
        assertFalse(Fixture.synth(FileType.AN1X_MID).canConvertTo(FileType.MID));
        assertFalse(Fixture.synth(FileType.AN200_SYX).canConvertTo(FileType.SYX));
    }

    @Test
    public void corruptedChecksumIsRefusedUnlessLoadedAnyway() throws Exception {
        // KINDS[0] and KINDS[1] are left out; each of the eight others is saved and then
        // corrupted.
        for (FileType type : Arrays.copyOfRange(KINDS, 2, 10)) {
            An1xSynth synth = Fixture.synth(type);
            File file = save(synth);
            byte[] bytes = Files.readAllBytes(file.toPath());
            int i = 0;
            // Scans for the first place where 0x43 and 0 are followed by 0x5C or 0x6D; the byte
            // eight places on has its low bit flipped.
            while (bytes[i] != 0x43 || bytes[i + 1] != 0 || bytes[i + 2] != 0x5C && bytes[i + 2] != 0x6D)
                i++;
            bytes[i + 8] ^= 1;
            Files.write(file.toPath(), bytes);
            try {
                // A strict load must throw, so reaching fail means the corrupted file was
                // accepted.
                new An1xSynth(file, type).load(PARENT, true);
                fail(type.name());
            } catch (FormatException e) {
                assertEquals("File has Checksum Errors", e.getMessage());
            }
            An1xSynth opened = new An1xSynth(file, type);
            // The false third argument lets the load go through despite the checksum error; voice
            // 1's bytes must still match the saved synth.
            opened.loadFile(PARENT, true, false);
            assertEquals(type, opened.getSynthType());
            assertArrayEquals(type.name(), Fixture.bytes(synth.getVoices().getVoice(1)), Fixture.bytes(opened.getVoices().getVoice(1)));
        }
    }

    @Test
    public void fileNoReaderAcceptsIsRefused() throws Exception {
        File text = folder.newFile();
        Files.write(text.toPath(), "no synth data here".getBytes());
        // Plain text matches no kind, so detection gives EMPTY, and a load forced as AN1X_SYX
        // still fails.
        assertEquals(FileType.EMPTY, An1xSynth.detectFileType(text));
        assertFalse(new An1xSynth(text, FileType.AN1X_SYX).load(PARENT, true));
        File midi = folder.newFile();
        // A valid MIDI file with one empty track at 480 ticks per quarter note; whatever kind is
        // detected, load must return false.
        Sequence notes = new Sequence(Sequence.PPQ, 480);
        notes.createTrack();
        MidiSystem.write(notes, 0, midi);
        assertFalse(new An1xSynth(midi, An1xSynth.detectFileType(midi)).load(PARENT, true));
    }
}
