/*
 * Sends, receives or parses scene 1 of the edit buffer; the send form writes scene index 0 of the
 * voice's scenes, and the no-argument form waits for 10 10 00.
 */
package sysex.an1x;

import app.an1x.voice.PacketWriter;

import java.io.BufferedInputStream;
import java.io.IOException;

/** Scene 1 of the edit buffer: 5C 10 10 00. */
public final class SceneOneMessage extends Payload {
    public SceneOneMessage() {
        super(AN1X, 0x10, 0x10, 0x00);
    }

    public SceneOneMessage(PacketWriter voice, int device) throws IOException {
        bulk(device, AN1X, 0x10, 0x10, 0x00, voice.getScenes().getScene(0)::writeTo);
    }

    public SceneOneMessage(BufferedInputStream in) throws IOException {
        // 800 is only nominal; the read length comes from header bytes 4 and 5.
        super(in, 800);
    }
}
