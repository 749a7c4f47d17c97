package sysex;

import common.FileType;
import common.synth.Settings;
import common.synth.midi.Port;

/** The synth model on each port, by model index: 0 = AN1x, 1 = PLG150-AN, 2 = AN200. */
public final class SynthSettings {
    private static final FileType[] TYPES = {
        FileType.AN1X_SYNTHESIZER, FileType.PLG150AN_SYNTHESIZER, FileType.AN200_SYNTHESIZER };
    private static final String[] NAMES = { "AN1x", "PLG150-AN", "AN200" };

    public static int getModelIndex(Port port) {
        return port == Port.PRIMARY ? Settings.primaryDevice : Settings.secondaryDevice;
    }

    /** The synth type of a model index; EMPTY (never null) for an unknown index. */
    public static FileType getSynthType(int modelIndex) {
        return modelIndex >= 0 && modelIndex < TYPES.length ? TYPES[modelIndex] : FileType.EMPTY;
    }

    public static String getSynthName(Port port) {
        return getSynthName(getModelIndex(port));
    }

    public static String getSynthName(int modelIndex) {
        return modelIndex >= 0 && modelIndex < NAMES.length ? NAMES[modelIndex] : "Synthesizer";
    }
}
