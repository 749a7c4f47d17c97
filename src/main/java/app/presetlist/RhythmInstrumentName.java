package app.presetlist;

import app.model.names.RhythmNames;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;

/**
 * Defines the Rhythm Instrument Name CLASS.
 */
public class RhythmInstrumentName extends SynthItem {

/*
 * Private Constants
 */

    private static DataFlavor flavor = new DataFlavor(
        RhythmInstrumentName.class,
        "AN200 Rhythm Track Instrument Name"
    );


/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>RhythmInstrumentName</CODE> CLASS.
     *
     * @param parent
     *     parent list
     *
     * @param number
     *     item number
     */
    public RhythmInstrumentName(RhythmInstrumentList parent, int number) {
        super(parent, number);
        // Slot 0 of the inherited flavor array holds this class's own flavor, so a transfer can
        // tell a rhythm instrument name apart from other items.
        flavors[0] = flavor;
    } //RhythmInstrumentName()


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

        return "Rhythm Track Instrument Name";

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

        // The item number indexes RhythmNames for both the numbered label and the name. The list
        // only creates numbers 0 to RhythmNames.getCount() - 1.
        return RhythmNames.getNumberText(number) + ": " +
            RhythmNames.getName(number);

    } //toString()

} //RhythmInstrumentName
