package app.undo;

/**
 * Undoable Remove of Voice Patterns from AN200<br>
 */
public final class RemoveAn200Patterns extends common.edit.SynthEdit {
    private app.an1x.voice.PatternPartList patterns;

    /**
     * Construct Remove of Voice Patterns from AN200
     *
     * @param synth The Synthesizer to have patterns removed
     */
    public RemoveAn200Patterns(welveRio.An1xSynth synth) {
        super();
        this.container = synth;
        description = "remove AN200 Patterns";
    }

    /**
     * Commit Remove
     */
    @Override
    public final void redo() {
        // The detached list is kept here for undo to reattach, so an undo must always follow a
        // redo.
        patterns = ((welveRio.An1xSynth) container).detachVoices();
    }

    /**
     * Retract Remove
     */
    @Override
    public final void undo() {
        ((welveRio.An1xSynth) container).setVoices( patterns );
    }
};
