package app.undo;

/**
 * Undoable change of the patch value of a Song Measure<br>
 */
public final class SetMeasure extends common.edit.SynthEdit {
    private app.song.SongMeasure  measure = null; // the Measure in question
    private int oldValue;                         // the old patch value of the Measure
    private int newValue;                         // the new patch value of the Measure

    /**
     * Construct Undoable change of Measure
     *
     * @param measure  the measure to change
     * @param newValue the new patch value of the measure
     */
    public SetMeasure(app.song.SongMeasure measure, int newValue) {
        super();
        this.measure = measure;
        container = measure.getContainer();
        MODIFIED_TOKENS = new common.synth.SynthItem[1];
        MODIFIED_TOKENS[0] = measure;
        // The old patch value is read here, so the edit must be built before the measure changes.
        // Undo restores this captured value.
        oldValue = this.measure.getPatchValue();
        this.newValue = newValue;
        description = "set Measure";
    }

    /**
     * Apply the new value
     */
    @Override
    public final void redo() {
        // Listeners are notified only after the patch value is written, so they always see the
        // final value.
        measure.setPatchValue( newValue );
        super.notifyChanged();
    }

    /**
     * Restore the old value
     */
    @Override
    public final void undo() {
        measure.setPatchValue( oldValue );
        super.notifyChanged();
    }
};
