package app.undo;

/**
 * Undoable Remove of Songs from AN200<br>
 */
public final class RemoveAn200Songs extends common.edit.SynthEdit {
   private app.song.SongCollection songs;

    /**
     * Construct Remove of Songs from AN200
     *
     * @param synth The Synthesizer to have songs removed
     */
    public RemoveAn200Songs(welveRio.An1xSynth synth) {
        super();
        this.container = synth;
        description = "remove AN200 Songs";
    }

    /**
     * Commit Remove
     */
    @Override
    public final void redo() {
        // The detached collection is kept here for undo to reattach, so an undo must always follow
        // a redo.
        songs = ((welveRio.An1xSynth) container).detachSongs();
    }

    /**
     * Retract Remove
     */
    @Override
    public final void undo() {
        ((welveRio.An1xSynth) container).setSongs( songs );
    }
};
