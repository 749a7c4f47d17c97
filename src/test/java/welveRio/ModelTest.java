package welveRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.an1x.sequence.TempoTrackList;
import app.an1x.voice.PacketWriter;

import common.FileType;
import common.synth.Settings;
import common.synth.SynthItem;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ModelTest {
    /** Parts of a synth, one letter each, in FileType order; the AN200 kinds' G (songs) follows the setting. */
    private static final String[] PARTS = {"VQT", "VQT", "VQ", "V", "VQT", "VQT", "VG", "VQT", "VQT", "VGT",
                                           "VQTA", "VQTA", "VGSAPR", "VQT", "VQT", "VQT"};
    private static final String FORMATS = "0112012012012000";
    private static final List<String> KINDS = Arrays.asList("PatternPartList", "TempoTrackList", "SongCollection",
        "TimbreTrack", "SystemSetting", "AuxData", "PresetPatternNameList", "RhythmInstrumentList");
    private final boolean songsEnabled = Settings.an200SongsEnabled;

    @After
    public void restore() {
        Settings.an200SongsEnabled = songsEnabled;
    }

    private static String parts(An1xSynth synth) {
        StringBuilder text = new StringBuilder();
        for (SynthItem part : synth.getObjects())
            text.append("VQGTSAPR".charAt(KINDS.indexOf(part.getClass().getSimpleName())));
        return text.toString();
    }

    @Test
    public void constructorBuildsThePartsOfEachType() {
        for (boolean songs : new boolean[] {true, false}) {
            Settings.an200SongsEnabled = songs;
            for (FileType type : FileType.values()) {
                An1xSynth synth = new An1xSynth(null, type);
                String expected = PARTS[type.ordinal()];
                assertEquals(type.name(), songs ? expected : expected.replace("G", ""), parts(synth));
                assertEquals(128, synth.getVoices().getChildCount());
                PacketWriter last = synth.getVoices().getVoice(127);
                assertEquals(type.name(), FORMATS.charAt(type.ordinal()) - '0', last.getFormat());
                assertEquals(127, last.getIndex());
                assertEquals(synth.hasSequences(), expected.contains("Q"));
                assertEquals(synth.hasSystemData(), expected.contains("T"));
                assertEquals(synth.hasGlobalData(), expected.contains("S"));
                assertEquals(synth.hasSongs(), songs && expected.contains("G"));
            }
        }
        assertEquals("A", parts(new An1xSynth(null, FileType.AN1X_SYNTHESIZER, 0, false, false)));
        assertEquals(5, new An1xSynth(null, FileType.AN1, 5, true, true).getVoices().getChildCount());
    }

    /** Job 11: which songs use a voice, which voices use a sequence, and a voice's sequences. */
    @Test
    public void referencesAreFound() throws Exception {
        An1xSynth an200 = Fixture.synth(FileType.AN200_SYX);
        PacketWriter used = an200.getVoices().getVoice(3);
        PacketWriter free = an200.getVoices().getVoice(2);
        assertTrue(an200.isLinked(used));
        assertFalse(an200.isLinked(free));
        assertEquals(Arrays.asList(an200.getSongs().getSong(0).getMeasure(0)), an200.findRelatedSongs(used));
        assertTrue(an200.findRelatedSongs(free).isEmpty());
        List<?> links = an200.describeLinks(used);
        assertEquals(1, links.size());
        String link = (String) links.get(0);
        assertTrue(link, link.startsWith("Song 01:  \"Song 01 (") && link.endsWith("Measure: 001"));
        assertTrue(an200.describeLinks(free).isEmpty());

        An1xSynth an1 = Fixture.synth(FileType.AN1);
        TempoTrackList sequences = an1.getSequences();
        PacketWriter user = an1.getVoices().getVoice(1);
        for (int i = 3; i <= 7; i++)
            assertEquals("sequence " + i, i >= 4 && i <= 6, an1.isLinked(sequences.getSequence(i)));
        assertEquals(Arrays.asList(user), an1.findRelatedSongs(sequences.getSequence(6)));
        assertEquals(Arrays.asList("Voice 002  \"Category 02: Voice 1"), an1.describeLinks(sequences.getSequence(4)));
        assertTrue(an1.describeLinks(sequences.getSequence(7)).isEmpty());
        assertEquals(Arrays.asList(sequences.getObjects()).subList(4, 7), an1.findSequencesForVoice(user));
        assertTrue(an1.findSequencesForVoice(an1.getVoices().getVoice(0)).isEmpty());
        assertFalse(an1.isLinked(user.getStepSequence()));
        assertFalse(an1.isLinked(user));
    }
}
