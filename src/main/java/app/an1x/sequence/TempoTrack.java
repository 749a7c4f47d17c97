package app.an1x.sequence;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A sequence of 70 bytes: a memory sequence of a synth, or the step sequence of a voice, which
 * looks into the voice's own bulk bytes.
 * Layout: bytes 0..10 name (11 ASCII characters, space padded), 11..69 sequence data; an empty
 * sequence has all sequence data bytes zero.
 */
public class TempoTrack extends SynthItem {
    public static final DataFlavor FLAVOR = new DataFlavor(TempoTrack.class, "AN1x Sequence");
    private static final int SIZE = 70;
    private static final int NAME_LENGTH = 11;
    private byte[] data;
    private int offset;

    public TempoTrack(SynthItem parent, int index) {
        this(parent, index, new byte[SIZE], 0);
        reset();
    }

    /** A sequence over the 70 bytes at offset of the given array (a voice's step sequence). */
    public TempoTrack(SynthItem parent, int index, byte[] data, int offset) {
        super(parent, index);
        flavors[0] = FLAVOR;
        this.data = data;
        this.offset = offset;
    }

    /**
     * Reads the sequence bytes; a shorter stream fills what it holds. The flag is not used
     * (callers pass false).
     */
    public void setData(InputStream in, boolean flag) throws IOException {
        in.readNBytes(data, offset, SIZE);
        touch();
    }

    public void readData(InputStream in, boolean flag) throws IOException {
        setData(in, flag);
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data, offset, SIZE);
    }

    /** Takes the memory number the sequence was requested with as its number. */
    public void setSourceNumber(int sourceNumber) {
        number = sourceNumber;
    }

    /** True when the sequence holds no data (a free slot). */
    public boolean isEmpty() {
        for (int i = offset + NAME_LENGTH; i < offset + SIZE; i++) {
            if (data[i] != 0)
                return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return getText(data, offset, NAME_LENGTH);
    }

    @Override
    public void setName(String name) {
        putText(data, offset, NAME_LENGTH, name);
        touch();
    }

    @Override
    public String getTypeName() {
        return "Sequence";
    }

    @Override
    public void reset() {
        Arrays.fill(data, offset, offset + SIZE, (byte) 0);
        putText(data, offset, NAME_LENGTH, "Init Seq");
    }

    /** Sequences are equal when their 70 bytes are. */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof TempoTrack))
            return false;
        TempoTrack other = (TempoTrack) object;
        return Arrays.equals(data, offset, offset + SIZE, other.data, other.offset, other.offset + SIZE);
    }

    /** A copy with bytes of its own. */
    @Override
    public Object clone() {
        TempoTrack copy = (TempoTrack) super.clone();
        copy.data = Arrays.copyOfRange(data, offset, offset + SIZE);
        copy.offset = 0;
        return copy;
    }
}
