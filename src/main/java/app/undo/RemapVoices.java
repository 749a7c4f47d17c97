package app.undo;

/**
 * Undoable Remap of the Voices assigned to the parts of a set of patterns<br>
 */
public final class RemapVoices extends common.edit.SynthEdit {
    private int[] mapping;       // new values for the voice remap table
    /**
     * This is indexed by list position p. Parts that fail the type and target test keep the value
     * 0.
     */
    private int[] originalIndices; // current values for the voice remap table
    private boolean[] enabled;   // true for voices used in the remap

    /**
     * Construct Remap of Voices
     *
     * @param patterns  the set of patterns to perform the remap on
     * @param mapping      the new voice ids to set for each old voice id
     * @param description  human readable text label describing the undo
     * @param enabled      array of voices enabled for the remap operation
     */
    public RemapVoices(app.an1x.voice.PatternPartList patterns, int[] mapping, String description, boolean[] enabled) {
        super();
        container = patterns;
        this.mapping = mapping;
        this.description = description;
        originalIndices = new int[container.size()];
        this.enabled = enabled;

        // get existing voice ids for the old voice slots in each pattern
        for( int p = 0; p < container.size(); p++ ) {
            app.an1x.voice.PacketWriter pp = ((app.an1x.voice.PatternPartList) container).get( p );

            app.an1x.voice.SequenceAssignment setting = pp.getSetting();

            // Only settings of type 1 with a target above 2 take part. Redo and undo apply the
            // same test, so the captured set and the restored set match.
            if( setting.getType() == 1 ) {
                if( setting.getTarget() > 2 )
                    originalIndices[p] = setting.getValue();
            }
        }
    }

    /**
     * Commit Remap of Voices
     */
    @Override
    public final void redo() {
        for( int p = 0; p < container.size(); p++ ) {
            app.an1x.voice.PacketWriter pp = ((app.an1x.voice.PatternPartList) container).get( p );

            // enabled is indexed by the part's own index, while originalIndices is indexed by list
            // position.
            if( enabled[pp.getIndex()] ) {
                app.an1x.voice.SequenceAssignment pa = pp.getSetting();

                if( pa.getType() == 1 ) {
                    if( pa.getTarget() > 2 ) {
                        // The current value is used as an index into mapping, so mapping needs an
                        // entry for every value such a setting can hold.
                        int oldIndex = pp.getSetting().getValue();
                        // -1 leaves the voice unchanged
                        if( mapping[oldIndex] != -1 )
                            pp.getSetting().setValue( mapping[oldIndex] );
                    }
                }
            }
        }
    }

    /**
     * Retract Remap of Voices
     */
    @Override
    public final void undo() {
        for( int p = 0; p < container.size(); p++ ) {
            app.an1x.voice.PacketWriter pp = ((app.an1x.voice.PatternPartList) container).get( p );

            if( enabled[pp.getIndex()] ) {
                app.an1x.voice.SequenceAssignment pa = pp.getSetting();

                if( pa.getType() == 1 ) {
                    if( pa.getTarget() > 2 ) {
                        // Undo writes back the captured value even for entries whose mapping was
                        // -1, which leaves those settings unchanged.
                        pp.getSetting().setValue( originalIndices[p] );
                    }
                }
            }
        }
    }
};
