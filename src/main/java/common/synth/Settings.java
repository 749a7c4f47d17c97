package common.synth;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Every setting, as a public static field. The values are read once from the resource
 * settings.properties (key = field name); a Java system property of the same name overrides one.
 */
public final class Settings {
    public static boolean midiEnabled;          // MIDI menu items are offered
    public static boolean secondaryEnabled;     // the secondary port is offered
    public static int primaryDevice;            // model index of the synth on each port (SynthSettings)
    public static int secondaryDevice;
    public static boolean primaryFullVoice;     // send the AN1x voice layout to a PLG150-AN or AN200 port
    public static boolean secondaryFullVoice;
    public static boolean transmitEnabled;      // changed items may be sent automatically
    public static boolean autoTransmit;         // send changed items without being asked
    public static boolean logTransmission;      // log each item sent or received
    public static boolean an200SongsEnabled;    // AN200 files get a song collection
    public static boolean copySequences;        // pasting voices also copies their sequences
    public static boolean forceWrite;           // files get every item, even unchanged or default ones

    // MIDI device names of each port; empty: the first device that is neither a Sequencer nor a Synthesizer
    public static String primaryOutput;
    public static String primaryInput;
    public static String secondaryOutput;
    public static String secondaryInput;
    public static int primaryDeviceNumber;      // sysex device number 0..15
    public static int secondaryDeviceNumber;
    public static int primaryTimeout;           // reply timeout, ms
    public static int secondaryTimeout;
    public static int primaryDelay;             // pause after each AN200 message, ms
    public static int secondaryDelay;
    public static int packetDelay;              // pause after each memory item, ms
    public static int shortDelay;               // pause between the edit-buffer parts of a voice, ms

    static {
        Properties values = new Properties();
        try (InputStream in = Settings.class.getResourceAsStream("/settings.properties")) {
            values.load(in);
            for (Field field : Settings.class.getFields()) {
                String value = System.getProperty(field.getName(), values.getProperty(field.getName()));
                if (value == null)
                    continue;
                value = value.trim();
                if (field.getType() == boolean.class)
                    field.setBoolean(null, Boolean.parseBoolean(value));
                else if (field.getType() == int.class)
                    field.setInt(null, Integer.parseInt(value));
                else
                    field.set(null, value);
            }
        } catch (IOException | IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
