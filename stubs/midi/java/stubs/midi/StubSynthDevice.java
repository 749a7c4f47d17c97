// Stand-in for the hardware synthesizer, for machines without one; used by the tests and the README's start command.
package stubs.midi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;

/**
 * The device "AN1x Stub". It stores every bulk dump it is sent (F0 43 0n MM bh bl A6 A7 A8 ... F7)
 * under (MM, A6, A7, A8) and answers a dump request (F0 43 2n MM a1 a2 a3 F7) with the frame stored
 * under (MM, a1, a2, a3), silence if none; a voice common request (5C 10 00 00) is answered with the
 * common and then the edit-buffer step sequence (5C 10 0E 00). With -Dstubs.midi.push=ms it sends
 * that step sequence unrequested ms after a Transmitter gets a receiver.
 */
public final class StubSynthDevice implements MidiDevice {
    static final MidiDevice.Info INFO = new MidiDevice.Info("AN1x Stub", "stubs", "Stand-in synthesizer", "1.0") { };
    static final StubSynthDevice DEVICE = new StubSynthDevice();

    private static final int VOICE_COMMON = key(0x5C, 0x10, 0x00, 0x00);
    private static final int EDIT_STEPS = key(0x5C, 0x10, 0x0E, 0x00);
    private static final Integer PUSH = Integer.getInteger("stubs.midi.push");
    private static final Map<Integer, byte[]> MEMORY = new ConcurrentHashMap<>();
    private static final List<byte[]> RECEIVED = new CopyOnWriteArrayList<>();
    private static final List<Transmitter> TRANSMITTERS = new CopyOnWriteArrayList<>();
    private static volatile boolean corrupt;
    private volatile boolean open;

    /** Every message sent to the device, sysex or short (e.g. a program change), in order. */
    public static List<byte[]> received() {
        return List.copyOf(RECEIVED);
    }

    /** The bulk dump stored under the model and address, or null. */
    public static byte[] stored(int model, int a1, int a2, int a3) {
        return MEMORY.get(key(model, a1, a2, a3));
    }

    /** Forgets every stored dump and received frame, and turns corruption off. */
    public static void reset() {
        MEMORY.clear();
        RECEIVED.clear();
        corrupt = false;
    }

    /** While on, every frame the device sends has one body bit flipped, so its checksum fails. */
    public static void setCorrupt(boolean on) {
        corrupt = on;
    }

    /** Sends the stored edit-buffer step sequence (5C 10 0E 00) unrequested, if there is one. */
    public static void pushEditBuffer() {
        byte[] frame = MEMORY.get(EDIT_STEPS);
        if (frame != null)
            reply(EDIT_STEPS, frame[2]);
    }

    private static int key(int model, int a1, int a2, int a3) {
        return (model & 0xFF) << 24 | (a1 & 0xFF) << 16 | (a2 & 0xFF) << 8 | a3 & 0xFF;
    }

    private static void receive(MidiMessage message) {
        byte[] b = message.getMessage();
        RECEIVED.add(b);
        if (!(message instanceof SysexMessage))
            return;
        if (b.length < 8 || b[1] != 0x43)
            return;
        int kind = b[2] & 0xF0, dev = b[2] & 0x0F;
        if (kind == 0x00 && b.length >= 11) {
            MEMORY.put(key(b[3], b[6], b[7], b[8]), b);
        } else if (kind == 0x20) {
            int key = key(b[3], b[4], b[5], b[6]);
            reply(key, dev);
            if (key == VOICE_COMMON)
                reply(EDIT_STEPS, dev);
        }
    }

    /** Sends the frame stored under key, with device number dev, to every Transmitter's receiver. */
    private static void reply(int key, int dev) {
        byte[] stored = MEMORY.get(key);
        if (stored == null)
            return;
        byte[] b = stored.clone();
        b[2] = (byte) dev;
        if (corrupt)
            b[9] ^= 1;
        try {
            SysexMessage message = new SysexMessage(b, b.length);
            for (Transmitter t : TRANSMITTERS)
                if (t.getReceiver() != null)
                    t.getReceiver().send(message, -1);
        } catch (InvalidMidiDataException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public MidiDevice.Info getDeviceInfo() {
        return INFO;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public void close() {
        open = false;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public long getMicrosecondPosition() {
        return -1;
    }

    @Override
    public int getMaxReceivers() {
        return -1;
    }

    @Override
    public int getMaxTransmitters() {
        return -1;
    }

    @Override
    public Receiver getReceiver() {
        return new Receiver() {
            @Override
            public void send(MidiMessage message, long timeStamp) {
                receive(message);
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public List<Receiver> getReceivers() {
        return List.of();
    }

    @Override
    public Transmitter getTransmitter() {
        Transmitter transmitter = new Transmitter() {
            private volatile Receiver receiver;

            @Override
            public void setReceiver(Receiver receiver) {
                this.receiver = receiver;
                if (PUSH != null)
                    CompletableFuture.runAsync(StubSynthDevice::pushEditBuffer,
                            CompletableFuture.delayedExecutor(PUSH, TimeUnit.MILLISECONDS));
            }

            @Override
            public Receiver getReceiver() {
                return receiver;
            }

            @Override
            public void close() {
                TRANSMITTERS.remove(this);
            }
        };
        TRANSMITTERS.add(transmitter);
        return transmitter;
    }

    @Override
    public List<Transmitter> getTransmitters() {
        return List.copyOf(TRANSMITTERS);
    }
}
