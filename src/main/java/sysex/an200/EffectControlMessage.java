package sysex.an200;

import app.params.core.Controller;

import sysex.an1x.Payload;

import java.io.IOException;

/** Effect block k (0-2) of the edit buffer: 6D 10 0k 00. */
public final class EffectControlMessage extends Payload {
    public EffectControlMessage(Controller effect, int device) throws IOException {
        bulk(device, AN200, 0x10, effect.getIndex(), 0x00, effect::writeTo);
    }
}
