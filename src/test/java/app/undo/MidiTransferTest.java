/*
 * Runs the MIDI edits TransmitToEditBuffer, ExportToSynthMemory, ImportFromEditBuffer,
 * ImportFromSynthMemory and ImportAn200Memory, and An1xSynth.transmit, against StubSynthDevice on
 * the primary port, comparing the frames it receives and stores byte for byte with the items' own
 * writers and checking that imports undo to the very objects they replaced. setUp points the
 * primary port's Settings at the stub with zero delays; tearDown restores the values saved in the
 * field initialiser. A Swing timer answers option-pane dialogs, so error prompts land in reports
 * and become assertions instead of blocking the test.
 */
package app.undo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;
import app.song.Song;

import common.FileType;
import common.synth.Settings;
import common.synth.SynthItem;
import common.synth.midi.Port;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.SysexMessage;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import stubs.midi.StubSynthDevice;
import welveRio.An1xSynth;
import welveRio.Fixture;

/** The MIDI jobs through the app/undo edits the table drives, against the stand-in synth (run under Xvfb). */
public class MidiTransferTest {
    /**
     * A dialog left unanswered or a reply that never comes fails the test after 60 seconds instead
     * of hanging the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(60);
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every job in this class uses the primary port, so only the primary settings are changed and
     * restored.
     */
    private static final Port P = Port.PRIMARY;
    /**
     * Captured when the instance is built, before setUp runs; JUnit builds a new instance for each
     * test, so each tearDown restores what its own test found, in the order of the casts there.
     */
    private final Object[] saved = { Settings.primaryOutput, Settings.primaryInput, Settings.primaryDevice,
        Settings.packetDelay, Settings.shortDelay, Settings.primaryDelay, Settings.primaryTimeout,
        Settings.transmitEnabled, Settings.autoTransmit };
    /** The messages of the error dialogs shown; each is answered Yes (OK). */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Written by the test thread and read by the timer on the event thread, hence volatile.
     */
    private volatile boolean cancel;
    /**
     * seen.add is false only from the second tick a window is found showing, so a dialog is
     * answered one tick after it first appears.
     */
    private final Set<Window> seen = new HashSet<>();
    /** Answers a dialog one tick after it is seen, when its modal loop runs (closing earlier can hang show()). */
    private final Timer closer = new Timer(20, e -> {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof JDialog && !seen.add(w)
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                // A String message is an error prompt such as the checksum question; answering Yes
                // lets the job go on, which is why two checksum reports can arrive from one
                // import.
                if (pane.getMessage() instanceof String) {
                    reports.add((String) pane.getMessage());
                    pane.setValue(JOptionPane.YES_OPTION);
                } else if (cancel) {
                    pane.setValue(pane.getOptions()[0]); // the progress monitor's Cancel
                }
            }
        }
    });

    @Before
    public void setUp() {
        // Both directions of the primary port go to the port named "AN1x Stub"; device number 0
        // and zero delays keep the runs quick, and a timeout of 300 lets the timeout test end
        // soon.
        Settings.primaryOutput = Settings.primaryInput = "AN1x Stub";
        Settings.primaryDevice = Settings.packetDelay = Settings.shortDelay = Settings.primaryDelay = 0;
        Settings.primaryTimeout = 300;
        // Each test starts with nothing received or stored, so counts and stored frames come from
        // that test alone.
        StubSynthDevice.reset();
        closer.start();
    }

    @After
    public void tearDown() {
        closer.stop();
        StubSynthDevice.reset();
        Settings.primaryOutput = (String) saved[0];
        Settings.primaryInput = (String) saved[1];
        Settings.primaryDevice = (Integer) saved[2];
        Settings.packetDelay = (Integer) saved[3];
        Settings.shortDelay = (Integer) saved[4];
        Settings.primaryDelay = (Integer) saved[5];
        Settings.primaryTimeout = (Integer) saved[6];
        Settings.transmitEnabled = (Boolean) saved[7];
        Settings.autoTransmit = (Boolean) saved[8];
    }

    /**
     * Lets a writer method such as voice::writeCommon or sequence::writeTo be captured as a lambda
     * and turned into a byte array by bytes.
     */
    private interface Writer {
        void writeTo(OutputStream out) throws IOException;
    }

    private static byte[] bytes(Writer writer) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeTo(out);
        return out.toByteArray();
    }

    /** The data bytes of the dump the stand-in holds under the model and address. */
    private static byte[] stored(int model, int a6, int a7, int a8) {
        // StubSynthDevice.stored returns a whole frame, or null when nothing sits at that address;
        // the copy drops 9 leading and 2 trailing bytes, so a 20-byte frame yields the 9 bytes at
        // indices 9 to 17 for comparison with writer output.
        byte[] frame = StubSynthDevice.stored(model, a6, a7, a8);
        return frame == null ? null : Arrays.copyOfRange(frame, 9, frame.length - 2);
    }

    /**
     * Runs the export on the calling thread with no window and a null factory, so StubSynthDevice
     * can be inspected as soon as redo returns.
     */
    private static void export(SynthItem... items) {
        new ExportToSynthMemory(null, null, P, items).redo();
    }

    @Test
    public void transmitToEditBufferSendsTheMessageSetOfThePortsModel() throws IOException {
        An1xSynth synth = Fixture.synth(FileType.AN1);
        PacketWriter voice = synth.getVoices().getVoice(2);
        int[] frames = { 4, 3, 14 }; // AN1x: common, steps, scene 1 and 2; PLG150-AN without scene 2; AN200 set
        // Settings.primaryDevice chooses the model and indexes frames, so the same voice must
        // produce 4, 3 and 14 messages in turn; the reset before each pass keeps the counts apart.
        for (int model = 0; model < 3; model++) {
            StubSynthDevice.reset();
            Settings.primaryDevice = model;
            new TransmitToEditBuffer(null, P, voice).redo();
            assertEquals("model " + model, frames[model], StubSynthDevice.received().size());
        }
        StubSynthDevice.reset(); // a PLG150-AN voice goes to the AN200 as an AN200 voice
        new TransmitToEditBuffer(null, P, Fixture.synth(FileType.ANP).getVoices().getVoice(2)).redo();
        assertEquals(frames[2], StubSynthDevice.received().size());
        assertEquals(0x6D, StubSynthDevice.received().get(13)[3]); // AN200 effect data
        Settings.primaryDevice = 0;
        StubSynthDevice.reset();
        new TransmitToEditBuffer(null, P, voice).redo();
        // With model 0 again, the common block and scene 1 must each be stored under their own
        // address exactly as the voice writes them.
        assertArrayEquals(bytes(voice::writeCommon), stored(0x5C, 0x10, 0x00, 0x00));
        assertArrayEquals(voice.getScenes().getScene(1).getData(), stored(0x5C, 0x10, 0x11, 0x00));
        TempoTrack sequence = synth.getSequences().getSequence(5);
        new TransmitToEditBuffer(null, P, sequence).redo();
        assertArrayEquals(bytes(sequence::writeTo), stored(0x5C, 0x10, 0x0E, 0x00));
        assertTrue(reports.isEmpty());
    }

    @Test
    public void exportToSynthMemoryWritesEachKindByteForByte() throws IOException {
        An1xSynth an1 = Fixture.synth(FileType.AN1);
        PacketWriter voice = an1.getVoices().getVoice(2);
        TempoTrack sequence = an1.getSequences().getSequence(5);
        // Three kinds in one export; voice 2 and sequence 5 must appear as the third address byte,
        // and each stored frame must equal its writer's output.
        export(voice, sequence, an1.getSystemData());
        assertArrayEquals(Fixture.bytes(voice), stored(0x5C, 0x11, 2, 0));
        assertArrayEquals(bytes(sequence::writeTo), stored(0x5C, 0x22, 5, 0));
        assertArrayEquals(bytes(an1.getSystemData()::writeTo), stored(0x5C, 0, 0, 0));

        Settings.primaryDevice = 2;
        StubSynthDevice.reset();
        An1xSynth an200 = Fixture.synth(FileType.AN200_SYNTHESIZER);
        PacketWriter an2Voice = an200.getVoices().getVoice(3);
        Song song = an200.getSongs().getSong(2);
        export(an2Voice, song, an200.getGlobalData());
        // Model 2 is set and the stub cleared first, so these 12 + 256 + 1 = 269 messages are the
        // AN200 export alone.
        assertEquals(12 + 256 + 1, StubSynthDevice.received().size());
        assertArrayEquals(bytes(an2Voice::writeCommonData), stored(0x5C, 0x01, 3, 0));
        assertArrayEquals(bytes(song.getMeasure(1)::writeTo), stored(0x6D, 0x62, 1, 0));
        // Measures past 128 use the next address block: measure 1 is stored at 0x62 offset 1,
        // while measure 200 goes to 0x72 offset 200 - 128 = 72.
        assertArrayEquals(bytes(song.getMeasure(200)::writeTo), stored(0x6D, 0x72, 200 - 128, 0));
        assertArrayEquals(bytes(an200.getGlobalData()::writeTo), stored(0x6D, 0, 0, 0));

        An1xSynth factory = new An1xSynth(null, FileType.AN200_SYNTHESIZER); // a separate factory takes copies
        ExportToSynthMemory edit = new ExportToSynthMemory(null, factory, P, new SynthItem[] { song });
        edit.redo();
        // Redo writes the exported copy into the factory, where measure 1 of song 2 then reads
        // 257; undo must bring that back to 0.
        assertEquals(256 + 1, factory.getSongs().getSong(2).getMeasure(1).getPatchValue());
        edit.undo();
        assertEquals(0, factory.getSongs().getSong(2).getMeasure(1).getPatchValue());
        assertTrue(reports.isEmpty());
    }

    @Test
    public void cancelStopsTheExport() throws IOException {
        An1xSynth synth = Fixture.synth(FileType.AN1);
        // A packet delay of 20 slows the export so the timer can press Cancel on the progress
        // pane; the check needs some messages sent but fewer than 128.
        Settings.packetDelay = 20;
        cancel = true;
        export(synth.getVoices().getObjects());
        int sent = StubSynthDevice.received().size();
        assertTrue("sent " + sent, sent > 0 && sent < 128);
    }

    @Test
    public void importFromEditBufferBringsBackVoiceAndSequenceUndoably() throws Exception {
        An1xSynth source = Fixture.synth(FileType.AN1);
        An1xSynth target = new An1xSynth(null, FileType.ANP);
        PacketWriter voice = source.getVoices().getVoice(2), old = target.getVoices().getVoice(7);
        // Fills the stub's edit buffer, which ImportFromEditBuffer then reads back into the ANP
        // file's voice 7.
        new TransmitToEditBuffer(null, P, voice).redo();
        ImportFromEditBuffer edit = new ImportFromEditBuffer(null, P, old);
        edit.redo();
        // The import puts a new object into slot 7, so the slot is read again; after undo the slot
        // must hold the very old object.
        PacketWriter got = target.getVoices().getVoice(7);
        assertEquals(1, got.getFormat()); // the file's family
        assertArrayEquals(Fixture.bytes(voice), Fixture.bytes(got));
        edit.undo();
        assertSame(old, target.getVoices().getVoice(7));

        TempoTrack sequence = source.getSequences().getSequence(5), oldSequence = target.getSequences().getSequence(9);
        new TransmitToEditBuffer(null, P, sequence).redo();
        ImportFromEditBuffer importSequence = new ImportFromEditBuffer(null, P, oldSequence);
        // This import waits for the edit buffer to be pushed, so it runs on its own thread while
        // the loop pushes every 50 milliseconds until redo returns.
        Thread redo = new Thread(importSequence::redo);
        redo.start();
        while (redo.isAlive()) { // the synth sends its edit buffer when asked on its panel
            StubSynthDevice.pushEditBuffer();
            redo.join(50);
        }
        assertArrayEquals(bytes(sequence::writeTo), bytes(target.getSequences().getSequence(9)::writeTo));
        importSequence.undo();
        assertSame(oldSequence, target.getSequences().getSequence(9));
        assertTrue(reports.isEmpty());
    }

    @Test
    public void importFromSynthMemoryConvertsToTheFilesFamilyUndoably() throws IOException {
        An1xSynth source = Fixture.synth(FileType.AN1);
        PacketWriter voice = source.getVoices().getVoice(2);
        TempoTrack sequence = source.getSequences().getSequence(5);
        export(voice, sequence, source.getSystemData());
        for (FileType type : new FileType[] { FileType.AN1, FileType.ANP }) {
            // as the table's Import action: an AN1x file receives itself, others through an AN1x synth
            An1xSynth target = new An1xSynth(null, type);
            An1xSynth factory = type == FileType.AN1 ? target : new An1xSynth(null, FileType.AN1X_SYNTHESIZER);
            SynthItem[] old = { target.getVoices().getVoice(2), target.getSequences().getSequence(5),
                target.getSystemData() };
            ImportFromSynthMemory edit = new ImportFromSynthMemory(null, factory, P, old);
            edit.redo();
            // The AN1 file keeps format 0 and the ANP file gets format 1, yet both must hold bytes
            // equal to the source voice.
            assertEquals(type == FileType.AN1 ? 0 : 1, target.getVoices().getVoice(2).getFormat());
            assertArrayEquals(Fixture.bytes(voice), Fixture.bytes(target.getVoices().getVoice(2)));
            assertArrayEquals(bytes(sequence::writeTo), bytes(target.getSequences().getSequence(5)::writeTo));
            assertArrayEquals(bytes(source.getSystemData()::writeTo), bytes(target.getSystemData()::writeTo));
            edit.undo();
            assertSame(old[0], target.getVoices().getVoice(2));
            assertSame(old[1], target.getSequences().getSequence(5));
            assertSame(old[2], target.getSystemData());
            // Undo must put back all three original objects and leave the voice list as the file's
            // first child.
            assertSame(target.getVoices(), target.getChild(0));
        }
        // An AN2 file fed through an AN1X_SYNTHESIZER factory receives the voice converted, so it
        // must match the source voice's toAn200Format bytes.
        An1xSynth an2 = new An1xSynth(null, FileType.AN2);
        new ImportFromSynthMemory(null, new An1xSynth(null, FileType.AN1X_SYNTHESIZER), P,
                new SynthItem[] { an2.getVoices().getVoice(2) }).redo();
        assertArrayEquals(Fixture.bytes(voice.toAn200Format()), Fixture.bytes(an2.getVoices().getVoice(2)));
        assertTrue(reports.isEmpty());
    }

    @Test
    public void importFromSynthMemoryReportsTimeoutAndChecksum() throws IOException {
        An1xSynth synth = Fixture.synth(FileType.AN1);
        PacketWriter voice = synth.getVoices().getVoice(2);
        // Nothing is stored in the freshly reset stub, so the import must report exactly one
        // message, and it begins with Timeout.
        new ImportFromSynthMemory(null, synth, P, new SynthItem[] { voice }).redo();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).startsWith("Timeout"));

        reports.clear();
        export(voice, synth.getSequences().getSequence(5));
        // With setCorrupt the two items fail the checksum one after another; the timer answers
        // each prompt Yes, so both reports arrive in item order.
        StubSynthDevice.setCorrupt(true);
        new ImportFromSynthMemory(null, synth, P, new SynthItem[] { voice, synth.getSequences().getSequence(5) })
                .redo();
        assertEquals(List.of("Checksum Error importing Voice 2\nContinue?",
                "Checksum Error importing Performance 5\nContinue?"), reports);
        // The failed import leaves the original voice in its slot.
        assertSame(voice, synth.getVoices().getVoice(2));
    }

    @Test
    public void transmitSendsOnlyChangedItemsWhenAllowed() throws IOException {
        An1xSynth synth = Fixture.synth(FileType.AN1X_SYNTHESIZER);
        // After resetChanges, only the rename of voice 3 counts as a change.
        synth.resetChanges();
        synth.getVoices().getVoice(3).setName("Changed");
        // Neither the call with autoTransmit off nor the one with transmitEnabled off may send
        // anything, as the empty count confirms.
        Settings.autoTransmit = false;
        synth.transmit(null, P, false);
        Settings.transmitEnabled = false;
        synth.transmit(null, P, true);
        assertEquals(0, StubSynthDevice.received().size());
        Settings.transmitEnabled = true;
        // Once transmitEnabled is on, exactly one frame is sent: voice 3, stored at its memory
        // address.
        synth.transmit(null, P, true);
        assertEquals(1, StubSynthDevice.received().size());
        assertArrayEquals(Fixture.bytes(synth.getVoices().getVoice(3)), stored(0x5C, 0x11, 3, 0));
        synth.transmit(null, P, true); // nothing changed since
        An1xSynth file = Fixture.synth(FileType.AN1); // only synthesizer types transmit
        file.transmit(null, P, true);
        assertEquals(1, StubSynthDevice.received().size());
    }

    @Test
    public void importAn200MemoryInstallsItemsOfASplitDump() throws Exception {
        An1xSynth source = Fixture.synth(FileType.AN200_SYX);
        File file = folder.newFile("dump.syx");
        source.setFile(file);
        source.save();
        byte[] dump = Files.readAllBytes(file.toPath());
        Vector<SysexMessage> messages = new Vector<>();
        // Each frame ending in 0xF7 is cut at its midpoint into two messages; the second starts
        // one byte early and turns that byte into 0xF7. For a 10-byte frame, cut is 4, so bytes 0
        // to 3 go first and bytes 3 to 9 follow, with byte 3 overwritten.
        for (int start = 0, end = 0; end < dump.length; end++) {
            if (dump[end] == (byte) 0xF7) { // each frame arrives in two parts: F0 ... and F7 ... F7
                int cut = start + (end - start) / 2;
                messages.add(new SysexMessage(Arrays.copyOfRange(dump, start, cut), cut - start));
                byte[] rest = Arrays.copyOfRange(dump, cut - 1, end + 1);
                rest[0] = (byte) 0xF7;
                messages.add(new SysexMessage(rest, rest.length));
                start = end + 1;
            }
        }
        An1xSynth target = new An1xSynth(null, FileType.AN200_SYX);
        SynthItem[] old = { target.getVoices().getVoice(3), target.getSongs().getSong(2) };
        An1xSynth factory = new An1xSynth(null, FileType.AN200_SYNTHESIZER);
        // The split messages are handed to the edit directly; the checks below show voice 3 and
        // song 2 rebuilt from them while voice 4 stays untouched.
        ImportAn200Memory edit = new ImportAn200Memory(null, factory, P, old, messages);
        edit.redo();
        PacketWriter voice = target.getVoices().getVoice(3);
        assertArrayEquals(Fixture.bytes(source.getVoices().getVoice(3)), Fixture.bytes(voice));
        assertArrayEquals(source.getVoices().getVoice(3).getEq(1).getData(), voice.getEq(1).getData());
        assertEquals(256 + 1, target.getSongs().getSong(2).getMeasure(1).getPatchValue());
        assertEquals("Init Voice", target.getVoices().getVoice(4).getName()); // only the chosen items
        edit.undo();
        // Undo restores the default voice 3 and measure 1's patch value of 0.
        assertEquals("Init Voice", target.getVoices().getVoice(3).getName());
        assertEquals(0, target.getSongs().getSong(2).getMeasure(1).getPatchValue());

        edit = new ImportAn200Memory(null, target, P, new SynthItem[] { target.getSongs().getSong(2) }, messages);
        edit.redo(); // the synth as its own factory: the dump is parsed into its songs
        assertEquals(256 + 1, target.getSongs().getSong(2).getMeasure(1).getPatchValue());
        edit.undo();
        assertEquals(0, target.getSongs().getSong(2).getMeasure(1).getPatchValue());
    }
}
