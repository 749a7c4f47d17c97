package welveRio.selection;

import common.synth.SynthItem;
import common.synth.SynthList;

import java.awt.datatransfer.DataFlavor;

/** Several voices of one file, carried by cut, copy and drag; the voices stay in their list. */
public class VoiceSelection extends SynthList {
    public static final DataFlavor FLAVOR = new DataFlavor(VoiceSelection.class, "Voices");

    public VoiceSelection(SynthItem[] voices) {
        super(null, 0);
        flavors[0] = FLAVOR;
        for (SynthItem voice : voices) {
            addChild(voice);
        }
    }

    @Override
    public String getTypeName() {
        return "Voices";
    }
}
