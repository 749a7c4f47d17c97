package common.synth;

/** A checked failure of the synth data model. */
public class SynthException extends Exception {
    public SynthException() {
    }

    public SynthException(String message) {
        super(message);
    }
}
