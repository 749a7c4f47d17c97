package welveRio.midi;

import welveRio.An1xSynth;
import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;
import common.undo.CompoundUndo;

/**
    Paste operations for voices; a voice is converted to the family of the synth it goes to.
 */
public final class VoicePasteOps extends PasteSupport {

    /**
        Returns the voice in the format of synth's family, or the voice itself when no conversion
        applies.
     */
    public static PacketWriter toSynthFamily(PacketWriter voice, An1xSynth synth) {
        if (voice.isConvertible() && synth.isAnsFamily()) {
            return voice.toPlgFormat();
        } else if (!voice.isAn200Voice() && synth.isAn2Family()) {
            return voice.toAn200Format();
        } else if (voice.isLegacyFormat() && synth.isAn1Family()) {
            return voice.toAn1xFormat();
        } else if (voice.isLegacyFormat() && synth.isAnsFamily()) {
            return voice.toPlgFormat();
        }
        return voice;
    }

    /** Copies (or moves) voice i of from onto voice i of to, for every voice both lists hold. */
    public static void copyVoices(int mode, PatternPartList from, PatternPartList to, CompoundUndo e) {
        int count = Math.min(from.getChildCount(), to.getChildCount());
        for (int i = 0; i < count; i++) {
            copyVoice(mode, from.getVoice(i), to.getVoice(i), e);
        }
    }

    public static void copyVoice(int mode, PacketWriter from, PacketWriter to, CompoundUndo e) {
        addMoveOrCopy(mode, toSynthFamily(from, (An1xSynth) to.getSynth()), to, e);
    }

    public static void pasteVoices(int mode, PatternPartList from, PatternPartList to, CompoundUndo e) {
        copyVoices(mode, from, to, e);
    }
}
