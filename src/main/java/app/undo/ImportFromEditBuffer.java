package app.undo;

import java.awt.Component;

/**
 * Undoable Receive from Synth Edit Buffer on an AN Synthesizer<br>
 */

public final class ImportFromEditBuffer extends common.edit.SynthEdit {
    private Component parent;                // the user interface Editor Form using this for a Parent
    private common.synth.midi.Port memorySlot;         // the Hardware Synthesizer Memory Slot from which to Receive Data

    /**
     * Construct Receive from Synth Edit Buffer
     *
     * @param parent     parent for any user interface
     * @param memorySlot The Memory Slot in which Data is Held
     * @param token      The Edit Buffer in which to Place Received Data
     */
    public ImportFromEditBuffer(Component parent, common.synth.midi.Port memorySlot, common.synth.SynthItem token) {
        super();
        this.parent = parent;
        MODIFIED_TOKENS = new common.synth.SynthItem[1];
        MODIFIED_TOKENS[0] = token;
        description = "import " + token.getTypeName() + " from Synth Edit Buffer";
        this.memorySlot = memorySlot;
    }

    /**
     * Commit Receive
     */
    @Override
    public final void redo() {

        // The outer try covers acquiring the slot, and the finally block releases it on every
        // path.
        try {
            if( common.synth.Settings.logTransmission )
                common.Log.debug( "Receiving from Edit Buffer " + MODIFIED_TOKENS[0].getTypeName() + " " + MODIFIED_TOKENS[0].getNumber() );

            common.synth.midi.MidiLink.open( memorySlot );

            welveRio.An1xSynth synth = (welveRio.An1xSynth) MODIFIED_TOKENS[0].getSynth();
            common.synth.SynthItem token = MODIFIED_TOKENS[0];

            try {
                if( token instanceof app.an1x.voice.PacketWriter ) {
                    // The received voice takes the index of the edit-buffer token and replaces
                    // that slot in the synth's voice list.
                    app.an1x.voice.PacketWriter voice = synth.importVoice( token.getIndex(), memorySlot );

                    // convert the voice to the format of the target synthesizer
                    if( voice.isConvertible() && synth.isAnsFamily() ) {
                        voice = voice.toAnsFormat();
                    }
                    else if( voice.isConvertible() && synth.isAn2Family() ) {
                        voice = voice.toAn2Format();
                    }
                    else if( voice.isConvertible() && synth.isAnsFamily() ) {
                        voice = voice.toAnsFormat();
                    }
                    else if( voice.isConvertible() && synth.isAn2Family() ) {
                        voice = voice.toAn2Format();
                    }
                    else if( voice.isLegacyFormat() && synth.isAn1Family() ) {
                        voice = voice.toAn1Format();
                    }
                    else if( voice.isLegacyFormat() && synth.isAnsFamily() ) {
                        voice = voice.toAnsFormat();
                    }
                    // A voice that matches none of the conversion cases is stored exactly as
                    // received. Either way it is registered with the synth.
                    synth.getVoices().set( voice, token.getIndex() );
                    synth.registerToken( voice );
                }
                else {
                    // Any token that is not a voice is treated as a sequence.
                    app.an1x.sequence.TempoTrack sequence = synth.importSequence( token.getIndex(), memorySlot );
                    synth.getSequences().set( sequence, token.getIndex() );
                    synth.registerToken( sequence );
                }
            }
            catch( Exception e ) {
                // Failures during the receive itself go to reportTransferError. Failures in
                // acquiring access reach the outer catch and reportError instead.
                common.synth.midi.MidiLink.reportTransferError( parent, e, MODIFIED_TOKENS.length );
            }
        }
        catch( Exception e ) {
            common.synth.midi.MidiLink.reportError( parent, e );
        }
        finally {
            common.synth.midi.MidiLink.close( memorySlot );
        }
    }

    /**
     * Retract Receive
     */
    @Override
    public final void undo() {
        // Undo puts each token held by this edit back at its own index and notifies its synth,
        // passing the token as both the old and the new value.
        for( int i = 0; i < MODIFIED_TOKENS.length; i++ ) {
            MODIFIED_TOKENS[i].getContainer().set( MODIFIED_TOKENS[i], MODIFIED_TOKENS[i].getIndex() );
            MODIFIED_TOKENS[i].getSynth().tokenChanged( MODIFIED_TOKENS[i], MODIFIED_TOKENS[i] );
        }
    }
};
