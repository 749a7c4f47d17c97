/*
 * Checks that converting a voice between its format families with toAn1xFormat, toPlgFormat and
 * toAn200Format keeps the bytes the families share, along with parent, index, name and sequence
 * start, gives the remaining bytes defaults, and leaves the source voice unchanged.
 */
package app.an1x.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import common.FileType;

import java.util.Arrays;

import org.junit.Test;

import welveRio.Fixture;

public class ModelVoiceTest {
    /** Conversion between the families keeps the shared bytes and gives the rest defaults. */
    @Test
    public void conversionKeepsSharedBytes() throws Exception {
        PacketWriter voice = Fixture.synth(FileType.AN200_SYX).getVoices().getVoice(1);
        Fixture.useSequences(voice, 4, 3);
        byte[] full = Fixture.bytes(voice);
        assertEquals(1864, full.length);
        // The AN200_SYX voice writes 1864 bytes; the two other families write exactly the first
        // 1832, so their whole output must equal this prefix.
        byte[] shared = Arrays.copyOf(full, 1832);
        for (PacketWriter copy : new PacketWriter[] {voice.toAn1xFormat(), voice.toPlgFormat()}) {
            assertArrayEquals(shared, Fixture.bytes(copy));
            assertEquals(4, copy.getSequenceAssignment().getStart());
            assertSame(voice.getParent(), copy.getParent());
            assertEquals(1, copy.getIndex());
        }
        assertEquals(1, voice.toPlgFormat().getFormat());
        PacketWriter back = voice.toAn1xFormat().toAn200Format();
        assertEquals(2, back.getFormat());
        // Arrays.copyOf pads the prefix with zeros up to 1864, so the tail the round trip could
        // not carry must come back all zero.
        assertArrayEquals(Arrays.copyOf(shared, 1864), Fixture.bytes(back));
        assertTrue(voice.getWheel(0).isNonDefault());
        assertFalse(back.getWheel(0).isNonDefault() || back.getEq(3).isNonDefault());
        PacketWriter same = voice.toAn200Format();
        // Converting to the format a voice already has still returns a new object, equal to the
        // source, and the source's own bytes stay as they were.
        assertNotSame(voice, same);
        assertEquals(voice, same);
        assertArrayEquals(full, Fixture.bytes(voice));
        assertEquals("Voice 1", voice.toAn1xFormat().getName());
    }
}
