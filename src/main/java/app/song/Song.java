package app.song;

import common.synth.AFile;
import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;

/**
 * Defines the Song CLASS.
 */
public class Song extends SynthItem {

/*
 * Public Constants
 */

    public static final DataFlavor flavor = new DataFlavor(
        Song.class,
        "AN200 Song"
    );


/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>Song</CODE> object.
     *
     * @param parent
     *     associated song collection
     *
     * @param number
     *     song number
     */
    public Song(SongCollection parent, int number) {
        super(parent, number);
        flavors[0] = flavor;

        // Create song measures
        for (int i = 0; i < 256; i++) {
            // There are exactly 256 measures, numbered 0 to 255. checksum() here and save() in
            // MidiFile walk them by index.
            addChild(new SongMeasure(this, i));
        }

        // Reset to default values
        reset();

    } //Song()


/*
 * Public Methods
 */

    /**
     * Duplicates this object (overrides {@link SynthItem#clone
     * SynthItem.clone()}).
     *
     * @return
     *     pointer to new cloned object
     */
    @Override
    public Object clone() {

        // create clone with the same parent
        Song copy = new Song((SongCollection)parent, 0);

        // copy the base item data
        copyTo(copy);

        return copy;

    } //clone()

    /**
     * Obtains the type description.
     *
     * @return
     *     type description string
     */
    @Override
    public final String getTypeName() {

        return "AN200 Song";

    } //getTypeName()

    /**
     * Obtains the song measure specified by <CODE>number</CODE>.
     *
     * @param number
     *     measure number
     *
     * @return
     *     selected song measure
     */
    public final SongMeasure getMeasure(int number) {

        return (SongMeasure)getChild(number);

    } //getMeasure()

    /**
     * Obtains the assigned number of this object as a formatted string
     * (overrides {@link SynthItem#getNumberText SynthItem.getNumberText()}).
     *
     * @return
     *     formatted number string
     */
    @Override
    public final String getNumberText() {

        StringBuffer buf = new StringBuffer(50);

        // The number is shown one-based with two digits: 0 to 8 give "01" to "09", and 9 gives
        // "10".
        if (number < 9) buf.append("0");
        buf.append(number + 1);

        return buf.toString();

    } //getNumberText()

    /**
     * Obtains the name and number display string of this item.
     *
     * @return
     *     name and number string
     */
    @Override
    public String toString() {

        return getNumberText() + ": " + getDisplayName();

    } //toString()

    /**
     * Gets the song name with the assigned number for display (overrides
     * {@link SynthItem#getDisplayName SynthItem.getDisplayName()}).
     *
     * @return
     *     song name string
     */
    @Override
    public final String getDisplayName() {

        // Without a synth, the title stored earlier is returned unchanged. With a synth, the title
        // is rebuilt on every call, including a fresh checksum over all measures.
        AFile synth;

        // rebuild the name only when a synth is attached
        if ((synth = getSynth()) != null) {

            // use the synth's file name when there is one
            if (synth.getFile() != null) {
                // For example, file "a.mid", song number 0 and checksum 0 give "a.mid #01 (0)".
                title =
                    synth.getFile().getName() +
                    " #" +
                    getNumberText() +
                    " (" +
                    Integer.toString(checksum()) +
                    ")";
            }
            else {
                title =
                    "Song " + 
                    getNumberText() +
                    " (" +
                    Integer.toString(checksum()) +
                    ")";
            }
        }

        return title;

    } //getDisplayName()

    /**
     * Determines if this item can be selected in the tree (overrides {@link
     * SynthItem#isSelectable SynthItem.isSelectable()}).
     *
     * @return
     *     true
     */
    @Override
    public final boolean isSelectable() {

        return true;

    } //isSelectable()


/*
 * Helper Methods
 */

    /**
     * Obtains the checksum of this object.
     *
     * @return
     *     checksum
     */
    private int checksum() {

        // calculate song checksum
        int sum = 0;

        for (int i = 0; i < getChildCount(); i++) {
            sum += getMeasure(i).checksum();
        }

        // The sum of the measure checksums is cut to its low 8 bits, giving 0 to 255. With all 256
        // measures at their defaults, each measure sums to 370, and 256 * 370 = 94720 has a low
        // byte of 0.
        return (Math.abs(sum) & 0xFF);

    } //checksum()

    /**
     * Determines if this song is empty.
     *
     * @return
     *     true if the song is empty, false otherwise
     */
    public final boolean isEmpty() {

        // A song counts as empty exactly when checksum() is 0, and that includes the all-defaults
        // case.
        if (checksum() == 0) return true;
        else return false;

    } //isEmpty()

} //Song
