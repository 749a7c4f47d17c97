package common.synth.midi;

import common.Application;
import common.Log;
import common.synth.Settings;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Transmitter;
import javax.swing.JOptionPane;

/**
 * The MIDI state of each port: output device and Receiver, input device and Transmitter, and a
 * queue of the complete sysex frames received. Opening nests, with a count per port.
 */
public final class MidiLink {
    private static final Link[] LINKS = { new Link(), new Link() };

    /** One port's devices, and the receiver on its input that queues sysex frames. */
    private static final class Link implements Receiver {
        final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
        MidiDevice out, in;
        Receiver receiver;
        Transmitter transmitter;
        ByteArrayOutputStream part; // a split sysex being joined
        int count;

        /** Keeps only sysex; split sysex (F0 ... then F7 ... continuations) is joined. */
        @Override
        public void send(MidiMessage message, long timeStamp) {
            if (!(message instanceof SysexMessage))
                return;
            byte[] b = message.getMessage();
            boolean end = b[b.length - 1] == (byte) 0xF7;
            if (message.getStatus() == SysexMessage.SYSTEM_EXCLUSIVE) {
                if (end) {
                    queue.add(b);
                } else {
                    part = new ByteArrayOutputStream();
                    part.write(b, 0, b.length);
                }
            } else if (part != null) {
                part.write(b, 1, b.length - 1);
                if (end) {
                    queue.add(part.toByteArray());
                    part = null;
                }
            }
        }

        @Override
        public void close() {
        }

        void shut() {
            if (transmitter != null)
                transmitter.close();
            if (receiver != null)
                receiver.close();
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            out = in = null;
            receiver = null;
            transmitter = null;
            part = null;
            queue.clear();
        }
    }

    /** Opens the port's devices (input first listening), or counts one more user when open. */
    public static synchronized void open(Port port) throws MidiUnavailableException {
        Link link = LINKS[port.ordinal()];
        if (link.count == 0) {
            MidiDevice out = findDevice(port, true), in = findDevice(port, false);
            try {
                in.open();
                link.in = in;
                link.transmitter = in.getTransmitter();
                link.transmitter.setReceiver(link);
                out.open();
                link.out = out;
                link.receiver = out.getReceiver();
            } catch (MidiUnavailableException | RuntimeException e) {
                link.shut();
                throw e;
            }
        }
        link.count++;
    }

    /** Counts one user less; the last closes the devices. Does nothing when the port is not open. */
    public static synchronized void close(Port port) {
        Link link = LINKS[port.ordinal()];
        if (link.count > 0 && --link.count == 0)
            link.shut();
    }

    /**
     * The device the settings name for the port's output or input; when none is named, the first
     * device that is neither a Sequencer nor a Synthesizer. Either way it must offer that direction.
     */
    public static MidiDevice findDevice(Port port, boolean output) throws MidiUnavailableException {
        String name = port == Port.PRIMARY ? (output ? Settings.primaryOutput : Settings.primaryInput)
                : (output ? Settings.secondaryOutput : Settings.secondaryInput);
        for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
            MidiDevice device = MidiSystem.getMidiDevice(info);
            boolean chosen = name == null || name.isEmpty()
                    ? !(device instanceof Sequencer || device instanceof Synthesizer) : info.getName().equals(name);
            if (chosen && (output ? device.getMaxReceivers() : device.getMaxTransmitters()) != 0)
                return device;
        }
        throw new MidiUnavailableException("No MIDI " + (output ? "output" : "input") + " for the " + Port.describe(port));
    }

    /** The open port's Receiver, to which messages are sent. */
    public static synchronized Receiver receiver(Port port) throws MidiUnavailableException {
        Receiver receiver = LINKS[port.ordinal()].receiver;
        if (receiver == null)
            throw new MidiUnavailableException(Port.describe(port) + " is not open");
        return receiver;
    }

    /** The next complete sysex frame (F0..F7) received on the port, or null after timeoutMs. */
    public static byte[] take(Port port, int timeoutMs) {
        try {
            return LINKS[port.ordinal()].queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Sleeps; an interrupt is kept as the thread's flag. */
    public static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The pause after each memory item or song measure, ms. */
    public static int getPacketDelay() {
        return Settings.packetDelay;
    }

    /** The pause between the edit-buffer parts of one voice, ms. */
    public static int getShortDelay() {
        return Settings.shortDelay;
    }

    /** The port's pause after each AN200 message, ms. */
    public static int getDelay(Port port) {
        return port == Port.PRIMARY ? Settings.primaryDelay : Settings.secondaryDelay;
    }

    /** The sysex device number (0..15) of the synth on the port. */
    public static int getDeviceNumber(Port port) {
        return port == Port.PRIMARY ? Settings.primaryDeviceNumber : Settings.secondaryDeviceNumber;
    }

    /** The reply timeout of the port, ms. */
    public static int getTimeout(Port port) {
        return port == Port.PRIMARY ? Settings.primaryTimeout : Settings.secondaryTimeout;
    }

    public static int getDefaultDeviceNumber() {
        return getDeviceNumber(Port.PRIMARY);
    }

    public static int getDefaultTimeout() {
        return getTimeout(Port.PRIMARY);
    }

    /** Reports a failed item; returns true when the user chooses to go on with the next of several. */
    public static boolean reportTransferError(Component parent, Exception e, int tokenCount) {
        if (tokenCount < 2) {
            reportError(parent, e);
            return false;
        }
        Log.error("Application Error", e);
        return JOptionPane.showConfirmDialog(parent, e.getMessage() + "\nContinue?", Application.getTitle() + " Error",
                JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION;
    }

    public static void reportError(Component parent, Exception e) {
        Log.error("Application Error", e);
        JOptionPane.showMessageDialog(parent, e.getMessage(), Application.getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
    }
}
