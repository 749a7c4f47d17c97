package app.presetlist;

import app.model.names.PresetNames;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;

/**
 * Defines the Preset Pattern Name CLASS.
 */
public class PresetPatternName extends SynthItem {

/*
 * Public Constants
 */

    public static final DataFlavor flavor = new DataFlavor(
        PresetPatternName.class,
        "AN200 Preset Pattern Name"
    );


/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>PresetPatternName</CODE> CLASS.
     *
     * @param parent
     *     parent list
     *
     * @param number
     *     item number
     */
    public PresetPatternName(PresetPatternNameList parent, int number) {
        super(parent, number);
        // Slot 0 of the inherited flavor array holds this class's own flavor, so a transfer can
        // tell a preset pattern name apart from other items.
        flavors[0] = flavor;
    } //PresetPatternName()


/*
 * Public Methods
 */

    /**
     * Obtains the type description.
     *
     * @return
     *     type description string
     */
    @Override
    public final String getTypeName() {

        return "Preset Pattern Name";

    } //getTypeName()

    /**
     * Determines if this is a preset item (overrides {@link
     * SynthItem#isPreset SynthItem.isPreset()}).
     *
     * @return
     *     true
     */
    @Override
    public final boolean isPreset() {

        return true;

    } //isPreset()

    /**
     * Obtains the name and number display string of this item.
     *
     * @return
     *     name and number string
     */
    @Override
    public String toString() {

        // The item number indexes PresetNames for both the numbered label and the name. The list
        // only creates numbers 0 to PresetNames.getCount() - 1.
        return PresetNames.getNumberText(number) + ": " +
            PresetNames.getName(number);

    } //toString()

} //PresetPatternName
