package sysex.an200;

import app.params.core.Controller;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** EQ block k (0-3) of voice vv in memory: 6D A6 vv 00 with A6 = 48, 40, 41, 42 for k = 0-3. */
public final class BulkVoiceEqMessage extends Payload {
    public BulkVoiceEqMessage(Controller eq, int device) throws IOException {
        int k = eq.getIndex();
        int voice = eq.getParent().getIndex();
        bulk(device, AN200, k == 0 ? 0x48 : 0x40 + k - 1, voice, 0x00, eq::writeTo);
    }

    public BulkVoiceEqMessage(BufferedInputStream in) throws IOException {
        super(in, 15);
    }
}
