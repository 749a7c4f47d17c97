package sysex.an1x;

import common.synth.midi.SysexRequest;

/** Asks for memory sequence ss (SongEndEvent, 5C 22 ss 00). */
public final class PerformanceRequest extends SysexRequest {
    public PerformanceRequest(int device, int sequence) {
        super(device, 0x5C, 0x22, sequence, 0x00);
    }
}
