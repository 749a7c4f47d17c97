package common.synth.midi;

import sysex.an1x.Payload;

import java.io.IOException;

import javax.sound.midi.MidiUnavailableException;

/** A dump request F0 43 (0x20|dev) MM A6 A7 A8 F7; A6-A8 are bytes 6-8 of the dump asked for. */
public abstract class SysexRequest extends SysexMessage {
    protected SysexRequest(int device, int model, int a6, int a7, int a8) {
        data = new byte[] {(byte) 0xF0, 0x43, (byte) (0x20 | device & 0x0F), (byte) model,
                (byte) a6, (byte) a7, (byte) a8, (byte) 0xF7};
        length = data.length;
    }

    /**
     * Sends the request and waits up to timeoutMs for the answer in receiver. The input queue is
     * not cleared first: frames queued earlier (e.g. a dump that follows a reply) stay for later.
     */
    public void request(Payload receiver, Port port, int timeoutMs)
            throws TransferException, IOException, MidiUnavailableException {
        send(port);
        receiver.receive(port, timeoutMs);
    }
}
