package app.undo;

/**
 * Undoable change of the value of an Arpeggio setting<br>
 */
public final class SetArpeggio extends common.edit.SynthEdit {
    private app.an1x.voice.SequenceAssignment arpeggio = null; // the Arpeggio in question
    private int oldValue;              // the old value of the Arpeggio
    private int newValue;              // the new value of the Arpeggio

    /**
     * Construct Undoable change of Arpeggio
     *
     * @param arpeggio the arpeggio to change
     * @param newValue the new value of the arpeggio
     */
    public SetArpeggio(app.an1x.voice.SequenceAssignment arpeggio, int newValue) {
        super();
        this.arpeggio = arpeggio;
        container = arpeggio.getContainer();
        MODIFIED_TOKENS = new common.synth.SynthItem[1];
        MODIFIED_TOKENS[0] = arpeggio;
        // The old value is read here, so the edit must be built before the setting changes. Undo
        // restores this captured value, not whatever the setting held before the redo.
        oldValue = this.arpeggio.getValue();
        this.newValue = newValue;
        description = "set Arpeggio";
    }

    /**
     * Apply the new value
     */
    @Override
    public final void redo() {
        // Listeners are notified only after the value is written, so they always see the final
        // value.
        arpeggio.setValue( newValue );
        super.notifyChanged();
    }

    /**
     * Restore the old value
     */
    @Override
    public final void undo() {
        arpeggio.setValue( oldValue );
        super.notifyChanged();
    }
};
