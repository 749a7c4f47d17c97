package app.decode;

import common.synth.base.Frame;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * A datatype for storing the header of incoming packets
 * @see common.synth.base.Frame
 */
public final class IncomingHeader extends Frame {

    public IncomingHeader() {}

    /**
     * Reads an incoming header from the content of a stream
     * @param input the stream to read from
     */
    public IncomingHeader(BufferedInputStream input) throws IOException{
        // The header is a fixed nine bytes, and length follows the array so the two always agree.
        data = new byte[9];
        length=data.length;

        input.readNBytes(data, 0, data.length);

    }
}
