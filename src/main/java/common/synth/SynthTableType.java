package common.synth;

/**
 * The part of a synth that a table shows.
 */
public enum SynthTableType {
    VOICE_TABLE("Voices"),
    SEQUENCE_TABLE("Sequences"),
    SONG_TABLE("Songs");

    private final String label;

    SynthTableType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
