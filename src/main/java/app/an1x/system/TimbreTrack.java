package app.an1x.system;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The system data of an AN1x family synth.
 * Layout: one block of 32 bytes, default all zero; no field of it is read on its own.
 */
public class TimbreTrack extends SynthItem {
    public static final DataFlavor FLAVOR = new DataFlavor(TimbreTrack.class, "AN1x System Data");
    private static final int SIZE = 32;
    private byte[] data = new byte[SIZE];

    /** The index is the synth's slot for its system data (An1xSynth.setSystemData). */
    public TimbreTrack(SynthItem parent) {
        super(parent, 2);
        title = "System Data";
        titleLength = title.length();
        flavors[0] = FLAVOR;
    }

    /** Reads the system data; a shorter stream fills what it holds. */
    public void setData(InputStream in) throws IOException {
        in.readNBytes(data, 0, SIZE);
        touch();
    }

    public void readData(InputStream in) throws IOException {
        setData(in);
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data);
    }

    @Override
    public String getTypeName() {
        return "System Data";
    }

    @Override
    public void reset() {
        Arrays.fill(data, (byte) 0);
    }

    @Override
    public Object clone() {
        TimbreTrack copy = (TimbreTrack) super.clone();
        copy.data = data.clone();
        return copy;
    }
}
