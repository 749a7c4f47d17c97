package app.undo;

/**
 * Undoable Add of Voice Patterns to AN200<br>
 */
public final class AddAn200Patterns extends common.edit.SynthEdit {
    private app.an1x.voice.PatternPartList patterns;

    /**
     * Construct Add of Voice Patterns to AN200
     *
     * @param synth The Synthesizer to have patterns added
     */
    public AddAn200Patterns(welveRio.An1xSynth synth) {
        super();
        this.container = synth;
        description = "add AN200 Patterns";

        // create patterns
        patterns = new app.an1x.voice.PatternPartList( (welveRio.An1xSynth) this.container );
        // The 128 parts, indexed 0 to 127, are built once here. A redo after an undo therefore
        // reinstalls the same list.
        for( int w = 0; w < 128; w++ ) {
            patterns.add( new app.an1x.voice.PacketWriter( patterns, w, 2 ) );
        }
    }

    /**
     * Commit Add
     */
    @Override
    public final void redo() {
        ((welveRio.An1xSynth) container).setVoices( patterns );
    }

    /**
     * Retract Add
     */
    @Override
    public final void undo() {
        ((welveRio.An1xSynth) container).detachVoices();
    }
};
