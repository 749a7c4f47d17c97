package sysex.an1x;

import common.synth.midi.SysexRequest;

/** Asks for scene 2 of the edit buffer (SceneTwoMessage, 5C 10 11 00). */
public final class SceneTwoRequest extends SysexRequest {
    public SceneTwoRequest(int device) {
        super(device, 0x5C, 0x10, 0x11, 0x00);
    }
}
