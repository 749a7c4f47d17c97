package app.encode;

import app.an1x.voice.PacketWriter;
import sysex.an1x.Payload;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A datatype for storing outgoing packets
 * @see sysex.an1x.Payload
 */
public final class OutgoingPacket extends Payload {

    public OutgoingPacket() {}

    /**
     * Constructs a new outgoing packet for the given
     * voice and device number
     * @param device value written into the third byte
     */
    public OutgoingPacket(PacketWriter packetWriter, int device) throws IOException {
        data = null;
        length=0;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(0xF0);
        buffer.write('C');
        // Only the low eight bits of device reach the packet, so a device of 0x105 is sent as
        // 0x05.
        buffer.write(0|device);

        buffer.write('\\');
        buffer.write(0x0E);
        
        if (packetWriter.isNewFormat())
        	buffer.write( 0x48 );
        else
        	buffer.write( 0x28 );
       
        
        buffer.write(' ');
        // Only the low byte of the id is written.
        buffer.write(packetWriter.getAddress());
        buffer.write(0x00);

        packetWriter.writeTo(buffer, false, true);

        // Placeholder byte, overwritten by the checksum once the array is built; 0xF7 then ends
        // the packet.
        buffer.write(0x00);
        buffer.write(0xf7);

        data = buffer.toByteArray();

        length = data.length;
        // checksum byte sits just before the end marker
        data[data.length-2] = (byte) computeChecksum(4);
    }

    /**
     * Reads a packet from the content of a stream
     * @param input the stream to read from
     */
    public OutgoingPacket(BufferedInputStream input) throws IOException {
        super(input, 1832);
    }
}
