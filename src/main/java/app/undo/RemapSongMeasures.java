package app.undo;

/**
 * Undoable Remap of the patch values of the measures of a collection of songs<br>
 * Only measures with patch values from 256 to 383 are remapped<br>
 */
public final class RemapSongMeasures extends common.edit.SynthEdit {
    private app.song.SongCollection song; // the song being remapped
    private int[] measureMap;     // new measure patch values for the measure remap table
    /**
     * The table has one row per song and one entry per measure. It holds -1 for measures that take
     * no part in the remap.
     */
    private int[][] remapTable;   // current measure patch values for the measure remap table, -1 where not remapped
    
    /**
     * Construct Remap of Songs
     *
     * @param song      song collection for remapping a group of songs together
     * @param measureMap the new measure patch values to set for each old measure patch value
     * @param description human readable text label describing the undo
     */
    public RemapSongMeasures(app.song.SongCollection song, int[] measureMap, String description) {
        // With no selection given, every song in the collection is enabled.
        this(song, measureMap, description, welveRio.midi.PasteSupport.newBooleanArray(song.size(), true));
    }

    /**
     * Construct Remap of Songs
     *
     * @param song      song collection for remapping a group of songs together
     * @param measureMap the new measure patch values to set for each old measure patch value
     * @param description human readable text label describing the undo
     * @param enabled   true for songs which have been selected for remap
     */
    public RemapSongMeasures(app.song.SongCollection song, int[] measureMap, String description, boolean[] enabled) {
        super();
        this.song = song;
        this.measureMap = measureMap;
        this.description = description;
        // Each song is assumed to have 256 measures, so getMeasure must accept indices 0 to 255.
        remapTable = new int[this.song.size()][256]; // measures per song

        // get existing measure values for each of the song measures in each song in the collection
        for( int s = 0; s < this.song.size(); s++ ) {
            app.song.Song ss = this.song.getSong( s );
            for( int i = 0; i < 256; i++ ) {
                // Only patch values from 256 to 383, a range of 128 values, are captured.
                // Everything else is marked -1 and skipped by both redo and undo.
                if( enabled[s] && ss.getMeasure( i ).getPatchValue() > 255 && ss.getMeasure( i ).getPatchValue() < 384 ) {
                    remapTable[s][i] = ss.getMeasure( i ).getPatchValue();
                }
                else {
                    remapTable[s][i] = -1;
                }
            }
        }
    }

    /**
     * Commit Remap of Measures
     */
    @Override
    public final void redo() {
        java.util.Vector changes = new java.util.Vector();

        // perform the remap of any measures in all songs where they occur
        for( int s = 0; s < song.size(); s++ ) {
            app.song.Song ss = song.getSong( s );
            for( int i = 0; i < 256; i++ ) {
                app.song.SongMeasure sm = ss.getMeasure( i );
                if( remapTable[s][i] != -1 ) {
                    int oldValue = ss.getMeasure( i ).getPatchValue();
                    // measureMap is indexed by the offset from 256. For example, a patch value of
                    // 300 reads measureMap[44], and a mapped value of 10 is written back as 266. A
                    // value of -1 leaves the measure unchanged.
                    if( measureMap[oldValue - 256] != -1 )
                        sm.setPatchValue( measureMap[oldValue - 256] + 256 );
                    // The measure is reported as changed even when its map entry was -1.
                    changes.add( sm );
                }
            }
        }

        // notify the application of all changed measures together
        if( changes.size() != 0 ) {
            // All changed measures are reported in one notification, and none is sent when no
            // measure qualified.
            song.getSynth().tokensChanged( changes.toArray() );
        }
    }

    /**
     * Retract Remap of Measures
     */
    @Override
    public final void undo() {
        java.util.Vector changes = new java.util.Vector();

        for( int s = 0; s < song.size(); s++ ) {
            app.song.Song ss = song.getSong( s );
            for( int i = 0; i < 256; i++ ) {
                app.song.SongMeasure sm = ss.getMeasure( i );
                if( remapTable[s][i] != -1 ) {
                    // Undo restores the values captured at construction, not the ones present
                    // before the latest redo.
                    sm.setPatchValue( remapTable[s][i] );
                    changes.add( sm );
                }
            }
        }

        // notify the application of all changed measures together
        if( changes.size() != 0 ) {
            song.getSynth().tokensChanged( changes.toArray() );
        }
    }
};
