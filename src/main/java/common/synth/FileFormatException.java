package common.synth;

/** A file that is not of the expected format, or whose data fails its checks. */
public class FileFormatException extends SynthException {
    public FileFormatException() {
    }

    public FileFormatException(String message) {
        super(message);
    }
}
