// Stand-in for the hardware synthesizer, for machines without one; used by the tests and the README's start command.
package stubs.midi;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

/** Publishes the one stand-in device, so that MidiSystem lists it. */
public class StubSynthProvider extends MidiDeviceProvider {
    @Override
    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] { StubSynthDevice.INFO };
    }

    @Override
    public MidiDevice getDevice(MidiDevice.Info info) {
        if (info != StubSynthDevice.INFO)
            throw new IllegalArgumentException("Unknown device " + info);
        return StubSynthDevice.DEVICE;
    }
}
