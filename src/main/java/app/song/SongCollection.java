package app.song;

import welveRio.An1xSynth;

import common.synth.SynthList;

import java.awt.datatransfer.DataFlavor;

/**
 * Defines the Song Collection CLASS.
 */
public class SongCollection extends SynthList {

/*
 * Public Constants
 */

    public static final DataFlavor flavor = new DataFlavor(
        SongCollection.class, 
        "AN200 Song Collection"
    );


/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>SongCollection</CODE> CLASS.
     *
     * @param device
     *     associated synthesizer
     */
    public SongCollection(An1xSynth device) {
        super(device, 0);

        // Initialize tree info
        title = "User Songs";
        titleLength = title.length();
        flavors[0] = flavor;

        // Initialize songs
        for (int i = 0; i < 10; i++) {
            // The collection holds ten songs, numbered 0 to 9, and each song builds its own 256
            // measures.
            super.addChild(new Song(this, i));
        }

    } //SongCollection()


/*
 * Public Methods
 */

    /**
     * Duplicates this object (overrides {@link SynthList#clone
     * SynthList.clone()}).
     *
     * @return
     *     pointer to new cloned object
     */
    @Override
    public Object clone() {

        // create clone with the same parent
        SongCollection copy = new SongCollection((An1xSynth)parent);

        // copy the base item data
        copyTo(copy);

        // The copy starts as a new collection of ten fresh songs. The cast to An1xSynth needs
        // parent to hold the device.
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

        return "AN200 Songs";

    } //getTypeName()

    /**
     * Obtains the song specified by <CODE>number</CODE>.
     *
     * @param number
     *     song number
     *
     * @return
     *     selected song
     */
    public final Song getSong(int number) {

        // The number is the child index, 0 to 9. The cast holds because only Song children are
        // ever added.
        return (Song)super.getChild(number);

    } //getSong()

} //SongCollection
