package sysex;

/** Byte helpers for sysex frames. */
public final class SysexUtil {
    /** Data count of a bulk dump from header bytes 4 and 5 (7-bit halves): 0E 28 gives 1832. */
    public static int getLength(byte hi, byte lo) {
        return (hi & 0x7F) << 7 | lo & 0x7F;
    }
}
