package common.synth.midi;

/** Data received from the synthesizer failed its checksum. */
public class ChecksumException extends TransferException {
    public ChecksumException(String message) {
        super(message);
    }
}
