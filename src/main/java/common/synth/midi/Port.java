package common.synth.midi;

/** The two MIDI ports a synthesizer can sit on. */
public enum Port {
    PRIMARY, SECONDARY;

    /** The port's name, as shown after the synth name in progress titles. */
    public static String describe(Port port) {
        return port == PRIMARY ? "Primary Port" : "Secondary Port";
    }
}
