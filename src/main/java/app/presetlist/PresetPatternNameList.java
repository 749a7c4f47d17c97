package app.presetlist;

import welveRio.An1xSynth;

import app.model.names.PresetNames;

import common.synth.SynthList;

/**
 * Defines the Preset Pattern Name List CLASS.
 */
public final class PresetPatternNameList extends SynthList {

/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>PresetPatternNameList</CODE> CLASS.
     *
     * @param device
     *     associated synthesizer
     */
    public PresetPatternNameList(An1xSynth device) {
        super(device, 0);

        // The list is filled during construction, so the title and all children exist before first
        // use.
        reset();

    } //PresetPatternNameList()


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

        title = "Preset Pattern Name List";
        titleLength = title.length();

        // One child is appended per preset name in index order, so child i shows name i.
        for (int i = 0; i < PresetNames.getCount(); i++) {
            addChild(new PresetPatternName(this, i));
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

} //PresetPatternNameList
