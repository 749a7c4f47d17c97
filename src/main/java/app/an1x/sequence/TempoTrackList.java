package app.an1x.sequence;

import common.synth.AFile;
import common.synth.SynthList;

import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

/** The 128 memory sequences of a synth. */
public class TempoTrackList extends SynthList {
    public static final DataFlavor FLAVOR = new DataFlavor(TempoTrackList.class, "AN1x Sequences");

    public TempoTrackList(AFile synth) {
        super(synth, 0);
        title = "Sequences";
        titleLength = title.length();
        flavors[0] = FLAVOR;
        for (int i = 0; i < 128; i++)
            addChild(new TempoTrack(this, i));
    }

    public TempoTrack getSequence(int index) {
        return (TempoTrack) getChild(index);
    }

    public TempoTrack getTrack(int index) {
        return getSequence(index);
    }

    @Override
    public TempoTrack get(int index) {
        return getSequence(index);
    }

    /**
     * The first sequence from which the given sequences follow in order, each equal to its
     * sequence here; null when there is no such run.
     */
    public TempoTrack findMatching(Vector sequences) {
        for (int j = 0; j + sequences.size() <= getChildCount(); j++) {
            int k = 0;
            while (k < sequences.size() && sequences.get(k).equals(getChild(j + k)))
                k++;
            if (k == sequences.size())
                return getSequence(j);
        }
        return null;
    }

    @Override
    public String getTypeName() {
        return "Sequences";
    }
}
