package app.params.core;

import common.synth.SynthItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A fixed-size block of a voice: a window of size bytes at offset in a byte array. Scenes look
 * into the voice's own bulk bytes; the AN200 blocks have arrays of their own. Every block
 * defaults to all zero.
 */
public class Controller extends SynthItem {
    private final byte[] data;
    private final int offset;
    private final int size;

    public Controller(SynthItem voice, int index, byte[] data, int offset, int size) {
        super(voice, index);
        this.data = data;
        this.offset = offset;
        this.size = size;
    }

    /** Reads the block's bytes; a shorter stream fills what it holds. */
    public void setData(InputStream in) throws IOException {
        in.readNBytes(data, offset, size);
        touch();
    }

    public void readData(InputStream in) throws IOException {
        setData(in);
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data, offset, size);
    }

    public byte[] getData() {
        return Arrays.copyOfRange(data, offset, offset + size);
    }

    /** True when any byte differs from its default, zero. */
    public boolean isNonDefault() {
        for (int i = offset; i < offset + size; i++) {
            if (data[i] != 0)
                return true;
        }
        return false;
    }

    @Override
    public String getTypeName() {
        return "Controller";
    }
}
