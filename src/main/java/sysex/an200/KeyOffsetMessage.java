package sysex.an200;

import app.params.core.Controller;

import sysex.an1x.Payload;

import java.io.IOException;

/** The key data block of the edit buffer: 6D 02 01 00. */
public final class KeyOffsetMessage extends Payload {
    public KeyOffsetMessage(Controller keyData, int device) throws IOException {
        bulk(device, AN200, 0x02, 0x01, 0x00, keyData::writeTo);
    }
}
