package app.undo;

/**
 * Undoable Add of Songs to AN200<br>
 */
public final class AddAn200Songs extends common.edit.SynthEdit {
     private app.song.SongCollection songs;

    /**
     * Construct Add of Songs to AN200
     *
     * @param synth The Synthesizer to have songs added
     */
    public AddAn200Songs(welveRio.An1xSynth synth) {
        // The collection created here is the only one this edit installs. A redo after an undo
        // puts back the same object, along with any content it has gained.
        super();
        this.container = synth;
        description = "add AN200 Songs";

        // create songs
        songs = new app.song.SongCollection( (welveRio.An1xSynth) this.container );
    }

    /**
     * Commit Add
     */
    @Override
    public final void redo() {
        ((welveRio.An1xSynth) container).setSongs( songs );
    }

    /**
     * Retract Add
     */
    @Override
    public final void undo() {
        ((welveRio.An1xSynth) container).detachSongs();
    }
};
