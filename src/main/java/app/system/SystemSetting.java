package app.system;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Defines the System Settings CLASS.
 */
public class SystemSetting extends SynthItem {

/*
 * Private Constants
 */

    private static DataFlavor flavor = new DataFlavor(
        SystemSetting.class,
        "AN200 System"
    );


/*
 * Private Fields
 */

    private byte        controlB;
    private byte        controlC;
    private byte        controlN;
    private byte        controlO;
    private byte        controlP;
    private byte        controlQ;
    private byte        controlR;
    private byte        controlS;
    private byte        controlT;


/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>SystemSetting</CODE> CLASS.
     * 
     * @param parent
     *     associated parent object
     */
    public SystemSetting(SynthItem parent) {
        super(parent, 0);

        // Initialize tree info
        title = "System";
        titleLength = title.length();
        // Slot 0 of the inherited flavor array holds this class's own flavor.
        flavors[0] = flavor;

        // reset() gives every control its default while the object is built; clone() then
        // overwrites them.
        reset();

    } //SystemSetting()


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
        SystemSetting copy = new SystemSetting(parent);

        // copy the base item data
        copyTo(copy);

        // copy member fields
        copy.controlB = this.controlB;
        // The copy shares the parent and starts from defaults before each control value is copied
        // in.
        copy.controlC = this.controlC;
        copy.controlN = this.controlN;
        copy.controlO = this.controlO;
        copy.controlP = this.controlP;
        copy.controlQ = this.controlQ;
        copy.controlR = this.controlR;
        copy.controlS = this.controlS;
        copy.controlT = this.controlT;

        return copy;

    } //clone()

    /**
     * Writes the settings to a stream of bytes.
     *
     * @param stream
     *     destination byte stream
     */
    public final void writeTo(OutputStream stream) throws IOException {

        // Write the system data to the stream
        stream.write(controlB);
        // Nine bytes are written in field order: B, C, then N to T. OutputStream.write(int) keeps
        // the low 8 bits, so a negative byte such as -1 goes out as 255.
        stream.write(controlC);
        stream.write(controlN);
        stream.write(controlO);
        stream.write(controlP);
        stream.write(controlQ);
        stream.write(controlR);
        stream.write(controlS);
        stream.write(controlT);

    } //writeTo()

    /**
     * Obtains the type description.
     *
     * @return
     *     type description string
     */
    @Override
    public final String getTypeName() {

        return "System";

    } //getTypeName()

    /**
     * Resets the settings to default values (overrides {@link
     * SynthItem#reset SynthItem.reset()}).
     */
    @Override
    public final void reset() {

        // reset to default values
        super.reset();

        // The controls are set after super.reset(). Only controlS is nonzero, so a freshly reset
        // setting shows as "System (100)", since toString() sums the signed bytes.
        controlB = 0;
        controlC = 0;
        controlN = 0;
        controlO = 0;
        controlP = 0;
        controlQ = 0;
        controlR = 0;
        controlS = 100;
        controlT = 0;

    } //reset()

    /**
     * Obtains the display string of this item with its checksum.
     *
     * @return
     *     display string
     */
    @Override
    public String toString() {

        // create string
        return
            "System (" + 
            Integer.toString(
                0 +
                controlB + 
                controlC +
                controlN +
                controlO +
                controlP +
                controlQ +
                controlR +
                controlS +
                controlT
            ) +
            ")";

    } //toString()

} //SystemSetting
