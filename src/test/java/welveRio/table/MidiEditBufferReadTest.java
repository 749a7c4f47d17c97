package welveRio.table;

import static org.junit.Assert.assertArrayEquals;

import common.Selection;
import common.synth.Settings;
import common.synth.midi.Port;

import java.util.List;

import org.junit.After;
import org.junit.Test;

import stubs.midi.StubSynthDevice;

/** Triple click below the window: the task asks the synth to load the selected memory item into its edit buffer. */
public class MidiEditBufferReadTest {
    private final String output = Settings.primaryOutput, input = Settings.primaryInput;
    private final int device = Settings.primaryDeviceNumber, type = Selection.getType(), number = Selection.getNumber();

    @After
    public void tearDown() {
        Settings.primaryOutput = output;
        Settings.primaryInput = input;
        Settings.primaryDeviceNumber = device;
        Selection.set(type, number);
        StubSynthDevice.reset();
    }

    @Test(timeout = 10000)
    public void sendsAProgramChangeForTheSelectedNumberOnTheDevicesChannel() throws InterruptedException {
        Settings.primaryOutput = Settings.primaryInput = "AN1x Stub";
        Settings.primaryDeviceNumber = 3;
        StubSynthDevice.reset();
        Selection.set(0, 6); // voice 6, program 5
        new EditBufferReadTask().start(null, Port.PRIMARY);
        List<byte[]> received;
        while ((received = StubSynthDevice.received()).isEmpty())
            Thread.sleep(20);
        assertArrayEquals(new byte[] { (byte) 0xC3, 5 }, received.get(0));
    }
}
