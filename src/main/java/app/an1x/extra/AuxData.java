package app.an1x.extra;

import common.synth.AFile;
import common.synth.SynthList;

/** The auxiliary part of a connected synthesizer; it holds no items. */
public class AuxData extends SynthList {
    public AuxData(AFile synth) {
        super(synth, 0);
        title = "Aux Data";
        titleLength = title.length();
    }

    @Override
    public String getTypeName() {
        return "Aux Data";
    }
}
