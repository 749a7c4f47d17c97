package app.format;

import common.synth.SynthException;

/**
 * Defines the Format Exception CLASS.
 */
public final class FormatException extends SynthException {

/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>FormatException</CODE> CLASS.
     */
    public FormatException() {

        super();

    } //FormatException()

    /**
     * Constructs a new <CODE>FormatException</CODE> CLASS with a message.
     * 
     * @param message
     *     detail message
     */
    public FormatException(String message) {

        // The string is passed unchanged to SynthException as the detail message.
        super(message);

    } //FormatException()

} //FormatException
