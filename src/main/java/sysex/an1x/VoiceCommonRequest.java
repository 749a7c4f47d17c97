package sysex.an1x;

import common.synth.midi.SysexRequest;

/**
 * Asks for the edit buffer's voice common block (VoiceCommonMessage, 5C 10 00 00); the synth
 * follows it with the step sequence (PanEvent).
 */
public final class VoiceCommonRequest extends SysexRequest {
    public VoiceCommonRequest(int device) {
        super(device, 0x5C, 0x10, 0x00, 0x00);
    }
}
