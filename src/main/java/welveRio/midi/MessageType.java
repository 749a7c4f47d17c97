/*
 * Defines the integer codes, from 1 to 63, that name each kind of SysEx frame, so the parser, file
 * loader and per-type tables agree. Where a line declares two names they share one code and are
 * interchangeable. The BULK_ names carry the address bytes a writer uses, as the AN200 messages
 * show.
 */
package welveRio.midi;

/**
 * Message type codes, one table: SysexParser.readMessageType returns the BULK_ and XG_ names,
 * SysexFile switches on the other names of the same codes, parseMessages and setFlagForType
 * switch on code - 1 and app.format.PacketCases.byType is indexed by code - 1. 24 and 33 are
 * spare. The writers' addresses (sysex.an1x, sysex.an200) are chosen so that each frame comes
 * back as the code whose reader loads it.
 */
public final class MessageType {
    /**
     * Code 1 is index 0 in byType and case 0 of the code - 1 switches, so renumbering any code
     * moves its entry in those tables.
     */
    public static final int VOICE_COMMON = 1, BULK_5C_10_00 = 1;
    public static final int VOICE_SCENE = 2, BULK_5C_10_10 = 2;
    public static final int VOICE_ENVELOPE = 3, BULK_5C_10_11 = 3;
    public static final int VOICE_SEQUENCE = 4, BULK_5C_10_0D = 4;
    public static final int EFFECT_TONE = 5, BULK_5C_10_0E = 5;
    public static final int SYSTEM_DATA = 6, BULK_5C_11 = 6;
    public static final int PARTIAL_TONE = 7, BULK_5C_22 = 7;
    public static final int TONE_PATCH = 8, BULK_5C_00_00 = 8;
    public static final int PATTERN_VOICE = 9, BULK_5C_20_28 = 9;
    public static final int PATTERN_FILTER = 10, BULK_5C_20 = 10;
    public static final int PATTERN_EFFECT = 11, BULK_5C_OTHER = 11;
    public static final int PATTERN_COMMON = 12, BULK_5C_40 = 12;
    public static final int PATTERN_PART = 13, BULK_5C_41 = 13;
    /**
     * Codes 14 to 18 carry a single name each.
     */
    public static final int BULK_5C_10_12 = 14;
    public static final int BULK_5C_10_30 = 15;
    public static final int BULK_5C_10_31 = 16;
    public static final int BULK_5C_00_08 = 17;
    /**
     * SystemSettingMessage writes 6D with 00 00 00, which reads back as 18.
     */
    public static final int BULK_6D_00_00 = 18;
    /**
     * Codes 19 to 23 each carry a bulk-dump name and an XG parameter name.
     */
    public static final int BULK_DUMP_1 = 19, XG_PARAM_00_00_00 = 19;
    public static final int BULK_DUMP_2 = 20, XG_PARAM_00_00_7E = 20;
    public static final int BULK_DUMP_3 = 21, XG_PARAM_00_00_7F = 21;
    public static final int BULK_DUMP_4 = 22, XG_PARAM_OTHER = 22;
    public static final int BULK_DUMP_5 = 23, XG_PARAM_70_03 = 23;
    public static final int BULK_DUMP_6 = 24;
    public static final int BULK_6D_02_01 = 25;
    /**
     * VoiceEqMessage writes EQ block 0 at 08 08 and blocks 1-3 at 08 00-02, giving code 26 for k =
     * 0 and 27-29 for k = 1-3.
     */
    public static final int BULK_6D_08_08 = 26;
    public static final int BULK_6D_08_00 = 27;
    public static final int BULK_6D_08_01 = 28;
    public static final int BULK_6D_08_02 = 29;
    public static final int BULK_6D_10_00 = 30;
    public static final int BULK_6D_10_01 = 31;
    public static final int BULK_6D_10_02 = 32;
    /**
     * Sequence tracks 1-3 sit at 6D 20-22 (codes 34-36), the common block at 6D 30 (37).
     */
    public static final int SEQUENCE_TRACK_1 = 34, BULK_6D_20 = 34;
    public static final int SEQUENCE_TRACK_2 = 35, BULK_6D_21 = 35;
    public static final int SEQUENCE_TRACK_3 = 36, BULK_6D_22 = 36;
    public static final int SEQUENCE_COMMON = 37, BULK_6D_30 = 37;
    /**
     * Song track 1 is 6D 48 while tracks 2-4 are 6D 40-42, the same first-block-apart order as the
     * EQ codes.
     */
    public static final int SONG_TRACK_1 = 38, BULK_6D_48 = 38;
    public static final int SONG_TRACK_2 = 39, BULK_6D_40 = 39;
    public static final int SONG_TRACK_3 = 40, BULK_6D_41 = 40;
    public static final int SONG_TRACK_4 = 41, BULK_6D_42 = 41;
    /**
     * Lower measures 1-10 run 6D 60-69 as codes 42-51.
     */
    public static final int LOWER_MEASURES_1 = 42, BULK_6D_60 = 42;
    public static final int LOWER_MEASURES_2 = 43, BULK_6D_61 = 43;
    public static final int LOWER_MEASURES_3 = 44, BULK_6D_62 = 44;
    public static final int LOWER_MEASURES_4 = 45, BULK_6D_63 = 45;
    public static final int LOWER_MEASURES_5 = 46, BULK_6D_64 = 46;
    public static final int LOWER_MEASURES_6 = 47, BULK_6D_65 = 47;
    public static final int LOWER_MEASURES_7 = 48, BULK_6D_66 = 48;
    public static final int LOWER_MEASURES_8 = 49, BULK_6D_67 = 49;
    public static final int LOWER_MEASURES_9 = 50, BULK_6D_68 = 50;
    public static final int LOWER_MEASURES_10 = 51, BULK_6D_69 = 51;
    /**
     * SongMeasureExtMessage writes song s at 6D (70+s), so song 0 reads back as 52 and song 9 as
     * 61.
     */
    public static final int UPPER_MEASURES_1 = 52, BULK_6D_70 = 52;
    public static final int UPPER_MEASURES_2 = 53, BULK_6D_71 = 53;
    public static final int UPPER_MEASURES_3 = 54, BULK_6D_72 = 54;
    public static final int UPPER_MEASURES_4 = 55, BULK_6D_73 = 55;
    public static final int UPPER_MEASURES_5 = 56, BULK_6D_74 = 56;
    public static final int UPPER_MEASURES_6 = 57, BULK_6D_75 = 57;
    public static final int UPPER_MEASURES_7 = 58, BULK_6D_76 = 58;
    public static final int UPPER_MEASURES_8 = 59, BULK_6D_77 = 59;
    public static final int UPPER_MEASURES_9 = 60, BULK_6D_78 = 60;
    public static final int UPPER_MEASURES_10 = 61, BULK_6D_79 = 61;
    /**
     * 62 and 63 follow the last measure code, 61, each with two names.
     */
    public static final int INVALID = 62, UNRECOGNIZED = 62;
    public static final int END_OF_DATA = 63, NO_MESSAGE = 63;
}
