/*
 * Holds a fixed nine-byte frame header read from a stream, storing it in the inherited data and
 * length fields.
 */
package app.header;

import common.synth.base.Frame;

import java.io.BufferedInputStream;
import java.io.IOException;

public final class FrameHeader extends Frame {
      public FrameHeader() {
        super();
    }

    public FrameHeader(BufferedInputStream input) throws IOException {
        data = new byte[9];
        length = data.length;
        input.readNBytes(data, 0, data.length);
    }
}
