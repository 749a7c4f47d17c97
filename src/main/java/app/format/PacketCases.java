package app.format;

/**
 * MidiFile's reader kind for each welveRio.midi.MessageType code (index = code - 1); kind 0
 * keeps the event as plain MIDI.
 */
final class PacketCases {
    static final int[] byType = {
        4, 5, 6, 7, 8, 1, 2, 3, 9, 10, 11, 12, 13,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        14, 15, 16, 17, 18, 19, 20, 21,
        22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
        32, 33, 34, 35, 36, 37, 38, 39, 40, 41,
        0, 0
    };
}
