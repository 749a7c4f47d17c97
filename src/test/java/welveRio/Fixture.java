package welveRio;

import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;
import app.params.core.Controller;
import app.song.Song;

import common.FileType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Synths with known content for the tests, filled through the model's own readers: every voice
 * and sequence has its own name and data, voice 1 uses sequences 4 to 6 where there are sequences (common bytes 11..14:
 * mode 1, target 3, start 4, setting 40), measure 0 of song 0 plays voice 3 and measure 1 of song 2
 * plays voice 1, and the system data is set.
 */
public final class Fixture {
    private Fixture() {
    }

    public static An1xSynth synth(FileType type) throws IOException {
        An1xSynth synth = new An1xSynth(null, type);
        if (synth.hasVoices()) {
            for (int i = 0; i < synth.getVoices().getChildCount(); i++)
                fill(synth.getVoices().getVoice(i), i);
        }
        if (synth.hasSequences()) {
            for (int i = 0; i < 128; i++) {
                TempoTrack sequence = synth.getSequences().getSequence(i);
                sequence.setData(new ByteArrayInputStream(pattern(70, i)), false);
                sequence.setName("Seq " + i);
            }
            if (synth.hasVoices())
                useSequences(synth.getVoices().getVoice(1), 4, 3);
        }
        if (synth.hasSongs()) {
            synth.getSongs().getSong(0).getMeasure(0).setPatchValue(256 + 3);
            synth.getSongs().getSong(2).getMeasure(1).setPatchValue(256 + 1);
        }
        if (synth.hasSystemData())
            synth.getSystemData().setData(new ByteArrayInputStream(pattern(32, 7)));
        return synth;
    }

    /** Gives the voice data of its own, named "Voice <seed>", category seed. */
    public static void fill(PacketWriter voice, int seed) throws IOException {
        byte[] bulk = bytes(voice);
        byte[] data = pattern(bulk.length, seed);
        System.arraycopy(data, 15, bulk, 15, bulk.length - 15);
        bulk[11] = bulk[12] = bulk[13] = 0;
        bulk[14] = 37;
        voice.readVoiceData(new ByteArrayInputStream(bulk), false, true);
        voice.setName("Voice " + seed);
        voice.setCategory(seed % common.Category.COUNT);
        if (voice.isAn200Voice()) {
            voice.readCommonData(new ByteArrayInputStream(pattern(2, seed)));
            Controller[] parts = {voice.getWheel(0), voice.getWheel(1), voice.getEffect(0), voice.getEffect(1),
                voice.getEffect(2), voice.getKeyData(), voice.getEq(0), voice.getEq(1), voice.getEq(2), voice.getEq(3)};
            for (int i = 0; i < parts.length; i++)
                parts[i].setData(new ByteArrayInputStream(pattern(parts[i].getData().length, seed + i)));
        }
    }

    /** Sets the voice to use count sequences from start. */
    public static void useSequences(PacketWriter voice, int start, int count) throws IOException {
        byte[] bulk = bytes(voice);
        bulk[11] = 1;
        bulk[12] = 3;
        bulk[13] = (byte) start;
        bulk[14] = (byte) (37 + count);
        voice.readVoiceData(new ByteArrayInputStream(bulk), false, true);
    }

    public static byte[] bytes(PacketWriter voice) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        voice.writeTo(out, false, true);
        return out.toByteArray();
    }

    /** length 7-bit bytes that differ with the seed. */
    public static byte[] pattern(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
            data[i] = (byte) ((seed * 7 + i * 3 + 1) % 100);
        return data;
    }
}
