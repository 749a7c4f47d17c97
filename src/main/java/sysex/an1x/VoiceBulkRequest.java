package sysex.an1x;

import common.synth.midi.SysexRequest;

/** Asks for memory voice vv (PatternEvent, 5C 11 vv 00). */
public final class VoiceBulkRequest extends SysexRequest {
    public VoiceBulkRequest(int device, int voice) {
        super(device, 0x5C, 0x11, voice, 0x00);
    }
}
