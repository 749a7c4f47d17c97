package sysex.an1x;

import common.synth.midi.MidiLink;
import common.synth.midi.Port;
import common.synth.midi.SysexMessage;
import common.synth.midi.TransferException;

import sysex.SynthSettings;
import sysex.SysexUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.midi.MidiUnavailableException;

/**
 * A bulk dump: F0 43 (0x00|dev) MM bh bl A6 A7 A8 [n data] cs F7, where bh bl is n in two 7-bit
 * halves and cs is the checksum over bytes 4 to end-3.
 */
public abstract class Payload extends SysexMessage {
    /** Model bytes of the two families. */
    protected static final int AN1X = 0x5C, AN200 = 0x6D;

    /** Writes a message body; the model's byte writers fit as method references. */
    protected interface Body {
        void writeTo(OutputStream out) throws IOException;
    }

    /** Model and address bytes 6-8 a receiver waits for (-1 matches any); null takes any dump. */
    private final int[] expected;

    /** An empty message; isValid() is false until it is filled. */
    public Payload() {
        expected = null;
    }

    /** An empty receiver that takes only dumps of this model and address (-1 matches any byte). */
    protected Payload(int model, int a6, int a7, int a8) {
        expected = new int[] {model, a6, a7, a8};
    }

    /**
     * Reads exactly one message, starting at its F0. The data count comes from the header; n is
     * only the nominal count of the message type.
     */
    public Payload(BufferedInputStream in, int n) throws IOException {
        this();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        byte[] head = in.readNBytes(6);
        frame.write(head);
        if (head.length == 6) {
            frame.write(in.readNBytes(SysexUtil.getLength(head[4], head[5]) + 5));
        }
        data = frame.toByteArray();
        length = data.length;
    }

    /** Builds the frame of a bulk dump whose data the body writes. */
    protected final void bulk(int device, int model, int a6, int a7, int a8, Body body)
            throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.writeTo(bytes);
        int n = bytes.size();
        ByteArrayOutputStream frame = new ByteArrayOutputStream(n + 11);
        frame.write(new byte[] {(byte) 0xF0, 0x43, (byte) (device & 0x0F), (byte) model,
                (byte) (n >> 7 & 0x7F), (byte) (n & 0x7F), (byte) a6, (byte) a7, (byte) a8});
        bytes.writeTo(frame);
        frame.write(0);
        frame.write(0xF7);
        data = frame.toByteArray();
        length = data.length;
        data[length - 2] = (byte) computeChecksum(4);
    }

    /** The checksum over data[from] to the byte before the checksum slot. */
    protected int computeChecksum(int from) {
        int sum = 0;
        for (int i = from; i < length - 2; i++) {
            sum += data[i];
        }
        return -sum & 0x7F;
    }

    /** Address byte 7: the voice, sequence or measure number. */
    public int getIndex() {
        return data[7];
    }

    /** Address byte 6, whose low nibble is the part or song. */
    public int getChannel() {
        return data[6];
    }

    /** The message's data bytes. */
    public InputStream getData() {
        return new ByteArrayInputStream(data, 9, length - 11);
    }

    /** True when a complete frame is held and its checksum holds. */
    public boolean isValid() {
        return data != null && length >= 11 && data[0] == (byte) 0xF0 && data[1] == 0x43
                && data[length - 1] == (byte) 0xF7 && data[length - 2] == computeChecksum(4);
    }

    /** Waits the port's timeout for this message; see receive(Port, int). */
    public void receive(Port port) throws TransferException, IOException, MidiUnavailableException {
        receive(port, MidiLink.getTimeout(port));
    }

    /**
     * Takes the first dump meant for this message from the port's input within timeoutMs and
     * discards the frames before it. A bad checksum does not throw; callers test isValid().
     */
    public void receive(Port port, int timeoutMs)
            throws TransferException, IOException, MidiUnavailableException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = deadline - System.currentTimeMillis()) {
            byte[] frame = MidiLink.take(port, (int) left);
            if (frame == null) {
                break;
            }
            if (isMeantFor(frame)) {
                data = frame;
                length = frame.length;
                return;
            }
        }
        throw new TransferException("Timeout receiving data from the "
                + SynthSettings.getSynthName(port) + " " + Port.describe(port));
    }

    private boolean isMeantFor(byte[] frame) {
        if (frame.length < 11 || frame[1] != 0x43 || (frame[2] & 0xF0) != 0) {
            return false;
        }
        if (expected != null) {
            if (frame[3] != expected[0]) {
                return false;
            }
            for (int i = 1; i < 4; i++) {
                if (expected[i] >= 0 && frame[5 + i] != expected[i]) {
                    return false;
                }
            }
        }
        return true;
    }
}
