package app.undo;

import common.Application;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Undoable Transmit to Synth Edit Buffer on an AN Synthesizer<br>
 */
public final class TransmitToEditBuffer extends common.edit.SynthEdit {
    private Component parent; // the user interface Editor Form using this for a Parent

    private common.synth.midi.Port memorySlot; // the Hardware Synthesizer Memory Slot to which to Transmit Data

    /**
     * Construct Transmit to Synth Edit Buffer
     *
     * @param parent     parent for any user interface
     * @param memorySlot hardware synth memory slot where tokens are copied
     * @param token      the token to transmit
     */
    public TransmitToEditBuffer(Component parent, common.synth.midi.Port memorySlot, common.synth.SynthItem token) {
        // This edit only sends data to the hardware and changes no local token, so there is
        // nothing for undo to restore.
        super();
        this.parent = parent;
        this.memorySlot = memorySlot;
        MODIFIED_TOKENS = new common.synth.SynthItem[1];
        MODIFIED_TOKENS[0] = token;
        description = "export " + token.getTypeName() + " from Synth Memory";
    }

    /**
     * Commit Transmit to Synth Edit Buffer
     */
    @Override
    public final void redo() {
        // The token's synth must be an An1xSynth; any other type throws a ClassCastException here,
        // outside the try blocks.
        welveRio.An1xSynth synth = (welveRio.An1xSynth) MODIFIED_TOKENS[0].getSynth();

        if( common.synth.Settings.logTransmission )
            common.Log.debug( "Transmitting to Edit Buffer " + MODIFIED_TOKENS[0].getTypeName() + " " + MODIFIED_TOKENS[0].toString() );

        try {
            // Access to the memory slot is taken before any transmission. The finally block
            // releases it on every path, whether the transfer succeeds or fails.
            common.synth.midi.MidiLink.open( memorySlot );
            try {
                // Only voices and sequences are transmitted; for any other token type redo sends
                // nothing.
                if( MODIFIED_TOKENS[0] instanceof app.an1x.voice.PacketWriter ) {
                    synth.sendVoice( (app.an1x.voice.PacketWriter) MODIFIED_TOKENS[0], memorySlot );
                }
                else if( MODIFIED_TOKENS[0] instanceof app.an1x.sequence.TempoTrack ) {
                    welveRio.An1xSynth.exportSequence( (app.an1x.sequence.TempoTrack) MODIFIED_TOKENS[0], memorySlot );
                }
            }
            catch( Exception e ) {
                // Transfer errors are logged and shown in a dialog instead of being propagated, so
                // redo never throws for them.
                common.Log.error( "Application Error", e );
                JOptionPane.showMessageDialog( parent, e.getMessage(), Application.getTitle() + " Error", JOptionPane.ERROR_MESSAGE );
            }
        }
        catch( Exception e ) {
            common.Log.error( "Application Error", e );
            JOptionPane.showMessageDialog( parent, e.getMessage(), Application.getTitle() + " Error", JOptionPane.ERROR_MESSAGE );
        }
        finally {
            common.synth.midi.MidiLink.close( memorySlot );
        }
    }

    /**
     * Retract Transmit to Synth Edit Buffer
     */
    @Override
    public final void undo() {
        // nothing to undo
    }
};
