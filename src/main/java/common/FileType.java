package common;

/**
 * The kinds of synth a file or connection holds: the four editor file formats, SYX and MID
 * files of each family, the connected synthesizers, the generic MID and SYX targets, and EMPTY
 * for a file that no reader accepts.
 */
public enum FileType {
    AN1, ANP, ANS, AN2,
    AN1X_SYX, PLG150AN_SYX, AN200_SYX,
    AN1X_MID, PLG150AN_MID, AN200_MID,
    AN1X_SYNTHESIZER, PLG150AN_SYNTHESIZER, AN200_SYNTHESIZER,
    MID, SYX, EMPTY
}
