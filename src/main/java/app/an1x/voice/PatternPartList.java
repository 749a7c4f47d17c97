package app.an1x.voice;

import common.synth.AFile;
import common.synth.SynthList;

import java.awt.datatransfer.DataFlavor;

/** The voices of a synth; it starts empty and its owner fills it. */
public class PatternPartList extends SynthList {
    public static final DataFlavor FLAVOR = new DataFlavor(PatternPartList.class, "AN1x Voices");

    public PatternPartList(AFile synth) {
        super(synth, 0);
        title = "Voices";
        titleLength = title.length();
        flavors[0] = FLAVOR;
    }

    public PacketWriter getVoice(int index) {
        return (PacketWriter) getChild(index);
    }

    public PacketWriter getPart(int index) {
        return getVoice(index);
    }

    @Override
    public PacketWriter get(int index) {
        return getVoice(index);
    }

    public void setVoice(PacketWriter voice, int index) {
        setChild(voice, index);
    }

    public void addVoice(PacketWriter voice) {
        addChild(voice);
    }

    /** The first voice at or after start with the given name, null when there is none. */
    public PacketWriter findByName(String name, int start) {
        for (int i = start; i < getChildCount(); i++) {
            if (getVoice(i).getName().equals(name))
                return getVoice(i);
        }
        return null;
    }

    @Override
    public String getTypeName() {
        return "Voices";
    }
}
