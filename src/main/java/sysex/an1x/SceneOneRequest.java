package sysex.an1x;

import common.synth.midi.SysexRequest;

/** Asks for scene 1 of the edit buffer (SceneOneMessage, 5C 10 10 00). */
public final class SceneOneRequest extends SysexRequest {
    public SceneOneRequest(int device) {
        super(device, 0x5C, 0x10, 0x10, 0x00);
    }
}
