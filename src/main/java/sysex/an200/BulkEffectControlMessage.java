/*
 * Sends or parses one effect block of a voice in memory; the block's index k makes address byte 6
 * equal to 20+k, and its parent voice's index fills byte 7.
 */
package sysex.an200;

import app.params.core.Controller;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** Effect block k (0-2) of voice vv in memory: 6D (20+k) vv 00. */
public final class BulkEffectControlMessage extends Payload {
    /**
     * Effect 2 of voice 5 gives 6D 22 05 00.
     */
    public BulkEffectControlMessage(Controller effect, int device) throws IOException {
        bulk(device, AN200, 0x20 + effect.getIndex(), effect.getParent().getIndex(), 0x00,
                effect::writeTo);
    }

    public BulkEffectControlMessage(BufferedInputStream in) throws IOException {
        // 102 is only nominal; the header's count decides the bytes read.
        super(in, 102);
    }
}
