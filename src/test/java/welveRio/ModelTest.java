/*
 * Checks the cross-reference queries of An1xSynth on two fixture files: isLinked,
 * findRelatedSongs, describeLinks and findSequencesForVoice. In the AN200 fixture, voice 3 is used
 * by the first measure of song 0 and voice 2 by nothing. In the AN1 fixture, voice 1 plays
 * sequences 4 to 6, so only those three of the sequences 3 to 7 count as linked.
 */
package welveRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.an1x.sequence.TempoTrackList;
import app.an1x.voice.PacketWriter;

import common.FileType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ModelTest {
    /** Which songs use a voice, which voices use a sequence, and a voice's sequences. */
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
        // Sequences 3 and 7 bracket the run 4..6, so the loop checks both edges as unlinked.
        for (int i = 3; i <= 7; i++)
            assertEquals("sequence " + i, i >= 4 && i <= 6, an1.isLinked(sequences.getSequence(i)));
        assertEquals(Arrays.asList(user), an1.findRelatedSongs(sequences.getSequence(6)));
        assertEquals(Arrays.asList("Voice 002  \"Category 02: Voice 1"), an1.describeLinks(sequences.getSequence(4)));
        assertTrue(an1.describeLinks(sequences.getSequence(7)).isEmpty());
        // subList(4, 7) is sequences 4, 5 and 6, the same run that the loop found linked.
        assertEquals(Arrays.asList(sequences.getObjects()).subList(4, 7), an1.findSequencesForVoice(user));
        assertTrue(an1.findSequencesForVoice(an1.getVoices().getVoice(0)).isEmpty());
        // A voice that plays sequences is not itself linked here, and neither is its own step
        // sequence.
        assertFalse(an1.isLinked(user.getStepSequence()));
        assertFalse(an1.isLinked(user));
    }
}
