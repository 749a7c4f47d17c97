/*
 * Sends, receives or parses scene 2 of the edit buffer; the send form writes scene index 1 of the
 * voice's scenes, and the no-argument form waits for 10 11 00.
 */
package sysex.an1x;

import app.an1x.voice.PacketWriter;

import java.io.BufferedInputStream;
import java.io.IOException;

/** Scene 2 of the edit buffer: 5C 10 11 00. */
public final class SceneTwoMessage extends Payload {
    public SceneTwoMessage() {
        super(AN1X, 0x10, 0x11, 0x00);
    }

    public SceneTwoMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x10, 0x11, 0x00, voice.getScenes().getScene(1)::writeTo);
    }

    public SceneTwoMessage(BufferedInputStream in) throws IOException {
        // 800 is only nominal; the read length comes from header bytes 4 and 5.
        super(in, 800);
    }
}
