package sysex.an200;

import app.params.core.Controller;

import sysex.an1x.Payload;

import java.io.IOException;

/** EQ block k (0-3) of the edit buffer: 6D 08 A7 00 with A7 = 08, 00, 01, 02 for k = 0-3. */
public final class VoiceEqMessage extends Payload {
    public VoiceEqMessage(Controller eq, int device) throws IOException {
        int k = eq.getIndex();
        bulk(device, AN200, 0x08, k == 0 ? 0x08 : k - 1, 0x00, eq::writeTo);
    }
}
