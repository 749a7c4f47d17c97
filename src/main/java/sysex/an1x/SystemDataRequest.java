package sysex.an1x;

import common.synth.midi.SysexRequest;

/** Asks for the system data (TempoEvent, 5C 00 00 00). */
public final class SystemDataRequest extends SysexRequest {
    public SystemDataRequest(int device) {
        super(device, 0x5C, 0x00, 0x00, 0x00);
    }
}
