package app.an1x.voice;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;

/**
 * Which memory sequences a voice plays: in mode 1 with a target above 2 the voice uses the
 * sequences from the start value on (how many, the voice's sequence setting tells). It is the
 * voice's only child; the voice keeps its values in step with bytes 11..13 of its bulk.
 */
public class SequenceAssignment extends SynthItem {
    public static final DataFlavor FLAVOR = new DataFlavor(SequenceAssignment.class, "AN1x Sequence Assignment");
    private int mode;
    private int target;
    private int start;

    public SequenceAssignment(PacketWriter voice) {
        super(voice, 0);
        flavors[0] = FLAVOR;
    }

    public int getMode() {
        return mode;
    }

    public int getType() {
        return getMode();
    }

    public int getTarget() {
        return target;
    }

    public int getElementCount() {
        return getTarget();
    }

    /** The first sequence the voice uses. */
    public int getStart() {
        return start;
    }

    public int getValue() {
        return getStart();
    }

    public void setValue(int value) {
        start = value;
        touch();
    }

    @Override
    public String getTypeName() {
        return "Sequence Assignment";
    }

    @Override
    public void reset() {
        mode = 0;
        target = 0;
        start = 0;
    }

    /** Takes the values from the three bytes at off. */
    void load(byte[] data, int off) {
        mode = data[off] & 0x7F;
        target = data[off + 1] & 0x7F;
        start = data[off + 2] & 0x7F;
    }

    /** Puts the values into the three bytes at off. */
    void store(byte[] data, int off) {
        data[off] = (byte) mode;
        data[off + 1] = (byte) target;
        data[off + 2] = (byte) start;
    }
}
