/*
 * Sends or parses a voice's wheel 0 block in memory, with the voice's own index as address byte 7.
 */
package sysex.an200;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.IOException;

/** A voice's modulation wheel block (wheel 0) in memory: 5C 40 vv 00. */
public final class ModulationEvent extends Payload {
    public ModulationEvent(PacketWriter voice, int device) throws IOException {
        // Voice 3 gives 5C 40 03 00.
        bulk(device, AN1X, 0x40, voice.getIndex(), 0x00, voice.getWheels().getWheel(0)::writeTo);
    }

    public ModulationEvent(BufferedInputStream in) throws IOException {
        // 24 is only nominal; header bytes 4 and 5 set how many bytes are read.
        super(in, 24);
    }
}
