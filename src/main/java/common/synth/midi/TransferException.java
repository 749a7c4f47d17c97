package common.synth.midi;

/** A transfer with the synthesizer failed, for example no answer came in time. */
public class TransferException extends Exception {
    public TransferException(String message) {
        super(message);
    }
}
