package app.presetlist;

import welveRio.An1xSynth;

import app.model.names.RhythmNames;

import common.synth.SynthList;

/**
 * Defines the Rhythm Instrument List CLASS.
 */
public final class RhythmInstrumentList extends SynthList {

/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>RhythmInstrumentList</CODE> CLASS.
     *
     * @param device
     *     associated synthesizer
     */
    public RhythmInstrumentList(An1xSynth device) {
        super(device, 0);

        // The list is filled during construction, so the title and all children exist before first
        // use.
        reset();

    } //RhythmInstrumentList()


/*
 * Public Methods
 */

    /**
     * Obtains the type description, which is the title of this list.
     *
     * @return
     *     title string
     */
    @Override
    public final String getTypeName() {

        // The title is set by reset(), which the constructor always calls.
        return title;

    } //getTypeName()

    /**
     * Initializes the list structure.
     */
    @Override
    public final void reset() {

        super.reset();

        title = "Preset Rhythm Track Instrument List";
        titleLength = title.length();

        // One child is appended per rhythm name in index order, so child i shows name i.
        for (int i = 0; i < RhythmNames.getCount(); i++) {
            addChild(new RhythmInstrumentName(this, i));
        }

    } //reset()

    /**
     * Determines if this is a preset list (overrides
     * {@link SynthList#isPreset() SynthList.isPreset()}).
     *
     * @return
     *     true
     */
    @Override
    public final boolean isPreset() {

        return true;

    } //isPreset()

} //RhythmInstrumentList
