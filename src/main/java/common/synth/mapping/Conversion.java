package common.synth.mapping;

/**
 * Says which library entry goes into which slot of a synth (An1xSynth.restoreState): keys are
 * voices from 0, sequences from 128 and songs from 256, values are entry ids.
 */
public class Conversion {
    private final IndexMap indexMap = new IndexMap();

    public IndexMap getIndexMap() {
        return indexMap;
    }
}
