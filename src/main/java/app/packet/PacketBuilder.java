/*
 * Builds a MIDI system exclusive message, opened by 240 and closed by 247, around a PacketWriter's
 * bytes, or reads one through Payload's stream constructor with 1832.
 */
package app.packet;

import app.an1x.voice.PacketWriter;

import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PacketBuilder extends Payload {
    public PacketBuilder() {
        super();
    }

    public PacketBuilder(PacketWriter packetWriter, int device) throws IOException {
        data = null;
        length = 0;
        ByteArrayOutputStream midiData = new ByteArrayOutputStream();
        int status = 240;
        midiData.write(status);
        status = 67;
        midiData.write(status);
        status = 0x00;
        // The third byte carries the device number, and write keeps only its low eight bits.
        status |= device;
        midiData.write(status);
        status = 92;
        midiData.write(status);
        status = 14;
        midiData.write(status);
        // The sixth byte is the only header byte that depends on the writer's format flag: 72 for
        // the new format, 40 otherwise.
        if (packetWriter.isNewFormat())
            status = 72;
        else
            status = 40;
        midiData.write(status);
        status = 32;
        midiData.write(status);
        status = packetWriter.getAddress();
        midiData.write(status);
        status = 0;
        midiData.write(status);
        packetWriter.writeTo(midiData, false, true);
        // This zero holds the checksum's place until the whole array exists and the real value can
        // be written over it.
        status = 0;
        midiData.write(status);
        status = 247;
        midiData.write(status);
        data = midiData.toByteArray();
        length = data.length;
        // checksum goes just before the closing byte
        int checksum = computeChecksum(4);
        // The checksum slot is always second from the end, just before the closing 247, whatever
        // the payload length.
        int position = data.length - 2;
        data[position] = (byte) checksum;
    }

    public PacketBuilder(BufferedInputStream input) throws IOException {
        super(input, 1832);
    }
}
