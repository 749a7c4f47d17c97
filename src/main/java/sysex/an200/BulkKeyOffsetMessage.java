package sysex.an200;

import app.params.core.Controller;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** The key data block of voice vv in memory: 6D 30 vv 00. */
public final class BulkKeyOffsetMessage extends Payload {
    public BulkKeyOffsetMessage(Controller keyData, int device) throws IOException {
        bulk(device, AN200, 0x30, keyData.getParent().getIndex(), 0x00, keyData::writeTo);
    }

    public BulkKeyOffsetMessage(BufferedInputStream in) throws IOException {
        super(in, 3);
    }
}
