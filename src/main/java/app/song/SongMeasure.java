package app.song;

import welveRio.An1xSynth;

import app.model.names.PresetNames;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines the Song Measure CLASS.
 */
public class SongMeasure extends SynthItem {

/*
 * Public Constants
 */

    public static final DataFlavor flavor = new DataFlavor(
        SongMeasure.class,
        "AN200 Song Measure"
    );


/*
 * Private Fields
 */

    private int         patchValue; // below 256 preset, otherwise user voice
    /**
     * Tempo, volume and patchValue each travel as two 7-bit bytes, so writeTo() keeps only their
     * low 14 bits (0 to 16383).
     */
    private int         tempo;
    private int         volume;
    private byte        numerator;
    private byte        swing;
    private byte        velocity;
    private byte        accent;
    private byte        shuffle;
    /**
     * This flag is set only by readFrom() and cleared by reset(). save() writes a measure when it
     * is loaded, modified, or when all measures are saved.
     */
    private boolean     loaded;
    private long        timestamp;

    private int         lengthValue;


/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>SongMeasure</CODE> object.
     *
     * @param parent
     *     associated song
     *
     * @param number
     *     measure number
     */
    public SongMeasure(Song parent, int number) {
        super(parent, number);
        flavors[0] = flavor;

        // Every measure starts from the same defaults; clone() relies on this and then overwrites
        // each field.
        reset();

    } //SongMeasure()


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
        SongMeasure copy = new SongMeasure((Song)parent, 0);

        // copy the base item data
        copyTo(copy);

        // copy member fields
        copy.patchValue = this.patchValue;
        copy.tempo      = this.tempo;
        copy.volume     = this.volume;
        copy.numerator  = this.numerator;
        copy.swing      = this.swing;
        copy.velocity   = this.velocity;
        copy.accent     = this.accent;
        copy.shuffle    = this.shuffle;
        copy.loaded     = this.loaded;
        copy.lengthValue = this.lengthValue;
        copy.timestamp  = this.timestamp;

        return copy;

    } //clone()

    /**
     * Writes the measure to a stream of bytes.
     *
     * @param stream
     *     destination byte stream
     */
    public final void writeTo(OutputStream stream) throws IOException {

        // Map fields into 7 bit bytes
        byte pmsb = (byte)(patchValue >> 7 & 0x7F);
        // Each 14-bit value is split with the high part first. For example, tempo 140 gives 1 and
        // 12, since 1 * 128 + 12 = 140.
        byte plsb = (byte)(patchValue & 0x7F);
        byte tmsb = (byte)(tempo      >> 7 & 0x7F);
        byte tlsb = (byte)(tempo      & 0x7F);
        byte vmsb = (byte)(volume     >> 7 & 0x7F);
        byte vlsb = (byte)(volume     & 0x7F);

        // Write the measure data to the stream
        stream.write(pmsb);
        stream.write(plsb);
        stream.write(tmsb);
        stream.write(tlsb);
        stream.write(vmsb);
        stream.write(vlsb);
        // The five single-byte fields follow the six halves, making eleven bytes in the order
        // readFrom() expects.
        stream.write(numerator);
        stream.write(swing);
        stream.write(velocity);
        stream.write(accent);
        stream.write(shuffle);

    } //writeTo()

    /**
     * Obtains the type description.
     *
     * @return
     *     type description string
     */
    @Override
    public final String getTypeName() {

        return "AN200 Song Measure";

    } //getTypeName()

    /**
     * Reads the measure from a stream of bytes.
     *
     * @param stream
     *     source byte stream
     */
    public final void readFrom(InputStream stream) throws IOException {

        // Read the bytes of the 14 bit values
        byte    pmsb = (byte)stream.read();
        // Bytes arrive in the order writeTo() puts them: the six halves of the 14-bit values, then
        // five single bytes.
        byte    plsb = (byte)stream.read();
        byte    tmsb = (byte)stream.read();
        byte    tlsb = (byte)stream.read();
        byte    vmsb = (byte)stream.read();
        byte    vlsb = (byte)stream.read();

        // Read the single byte fields
        numerator = (byte)stream.read();
        swing     = (byte)stream.read();
        velocity  = (byte)stream.read();
        accent    = (byte)stream.read();
        shuffle   = (byte)stream.read();

        // Map bytes into fields
        patchValue = (pmsb << 7 | plsb);
        // Rejoining undoes the split: 1 << 7 | 12 gives tempo 140 again.
        tempo      = (tmsb << 7 | tlsb);
        volume     = (vmsb << 7 | vlsb);

        // This marks the measure so that save() writes it even when it is unmodified.
        loaded = true;

    } //readFrom()

    /**
     * Resets the measure to default values (overrides {@link
     * SynthItem#reset SynthItem.reset()}).
     */
    @Override
    public final void reset() {

        // reset to default measure values
        patchValue = 0;
        // The defaults sum to 370 in checksum(): 16 + 140 + 64 + 100 + 50.
        tempo = 140;
        volume = 100;
        numerator = 16;
        swing = 50;
        velocity = 64;
        accent = 0;
        shuffle = 0;
        loaded = false;

    } //reset()

    /**
     * Determines if this is equal to an object (overrides {@link
     * SynthItem#equals SynthItem.equals()}).
     * 
     * @param object
     *     object to compare to
     *
     * @return
     *     true if equivalent, false otherwise
     */
    @Override
    public boolean equals(Object object) {

        // Once the base comparison passes, the object is cast to SongMeasure, which throws
        // ClassCastException for any other type.
        if (!super.equals(object)) return false;

        // compare all other fields of measure objects
        SongMeasure measure = (SongMeasure)object;

        // The fields loaded, timestamp and lengthValue take no part in equality.
        if (this.patchValue != measure.patchValue) return false;
        else if (this.tempo != measure.tempo) return false;
        else if (this.volume != measure.volume) return false;
        else if (this.numerator != measure.numerator) return false;
        else if (this.swing != measure.swing) return false;
        else if (this.velocity != measure.velocity) return false;
        else if (this.accent != measure.accent) return false;
        else if (this.shuffle != measure.shuffle) return false;
        else return true;

    } //equals()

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

    /**
     * Obtains the checksum of this object.
     *
     * @return
     *     checksum
     */
    public final int checksum() {

        // calculate measure checksum
        return Math.abs(
            0 +
            numerator +
            tempo +
            accent +
            patchValue +
            velocity +
            volume +
            swing +
            shuffle
        );

    } //checksum()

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

        // The number is shown one-based with three digits: 0 gives "001", 9 gives "010", and 99
        // gives "100".
        if (number < 9) buf.append("0");
        if (number < 99) buf.append("0");
        buf.append(number + 1);

        return buf.toString();

    } //getNumberText()

    /**
     * Flag indicating if the measure has been loaded.
     *
     * @return
     *     true if the measure has been loaded
     */
    public final boolean isLoaded() {

        return loaded;

    } //isLoaded()

    /**
     * Obtains the name and number display string of this item.
     *
     * @return
     *     name and number string
     */
    @Override
    public String toString() {

        // 16382 and 16383, the two highest 14-bit values, are shown as "End" and "----" rather
        // than as a voice.
        String patchName;

        // determine patch name
        if (patchValue == 16382) {
            patchName = "End";
        }
        else if (patchValue == 16383) {
            patchName = "----";
        }
        else if (patchValue < 256) {
            // Below 256, the value itself is the preset index.
            patchName = PresetNames.getNumberText(patchValue) + ": " +
                PresetNames.getName(patchValue);
        }
        else {

            // this is a user voice
            An1xSynth device = (An1xSynth)getSynth();

            // special handling for AN2 variants
            if (device.isAn2Family()) {

                // look up the user voice
                SynthItem patch = device.getVoices().getPart(patchValue - 256);
                // On AN2-family devices, the value minus 256 picks a user part, so 256 is part 0.
                // This needs getSynth() to return the device.
                patchName = "U-" + patch.getNumberText() + ": " +
                    patch.getDisplayName();
            }
            else {
                // On other devices, only a one-based user number is shown: 256 gives "U-1" and 300
                // gives "U-45".
                patchName = "U-" + (patchValue - 255);
            }
        }

        // create string
        return "Measure " + getNumberText() + " - " + patchName;

    } //toString()

    /**
     * Obtains the value indicating the preset voice that will be used by this
     * measure.
     *
     * @return
     *     preset value
     */
    public final int getPatchValue() {

        return patchValue;

    } //getPatchValue()

    /**
     * Sets the preset voice that will be used by this measure.
     *
     * @param value
     *     preset value
     */
    public final void setPatchValue(int value) {

        this.patchValue = value;
        // This marks the measure for saving even if it was never loaded.
        modified = true;

    } //setPatchValue()

} //SongMeasure
