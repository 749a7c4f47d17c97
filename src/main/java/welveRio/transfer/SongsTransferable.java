package welveRio.transfer;

import common.synth.SynthItem;
import common.synth.SynthList;

import java.awt.datatransfer.DataFlavor;

/** Several songs of one file, carried by cut, copy and drag; the songs stay in their list. */
public class SongsTransferable extends SynthList {
    public static final DataFlavor FLAVOR = new DataFlavor(SongsTransferable.class, "Songs");

    public SongsTransferable(SynthItem[] songs) {
        super(null, 0);
        flavors[0] = FLAVOR;
        for (SynthItem song : songs) {
            addChild(song);
        }
    }

    @Override
    public String getTypeName() {
        return "Songs";
    }
}
