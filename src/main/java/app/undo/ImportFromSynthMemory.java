package app.undo;

import common.FileType;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Undoable Receive of Synth Data Settings from Synth Memory<br>
 */

public final class ImportFromSynthMemory extends common.edit.SynthEdit {
    private Component parent;            // the user interface Editor Form using this for a Parent
    private welveRio.An1xSynth factory; // Synth Data Factory into which Data is Received
    private common.synth.midi.Port memorySlot;     // the Hardware Synthesizer Memory Slot from which to Receive Data

    /**
     * Construct Receive from Memory Bank
     *
     * @param parent     parent for any user interface
     * @param factory    Synth Data Factory into which Data is Received
     * @param memorySlot hardware synth memory slot from which tokens are received
     * @param onTokens   list of tokens imported
     */
    public ImportFromSynthMemory(Component parent, welveRio.An1xSynth factory, common.synth.midi.Port memorySlot, common.synth.SynthItem[] onTokens) {
        super();
        this.parent = parent;
        MODIFIED_TOKENS = onTokens;
        this.factory = factory;
        this.memorySlot = memorySlot;
        // The first token's type name gets an "s" appended; for example, "Voice" gives "import
        // Voices from Synth Memory".
        description = "import " + onTokens[0].getTypeName() + "s from Synth Memory";
    }

    /**
     * Commit Receive
     */
    @Override
    public final void redo() {
        // get the parent synthesizer of the tokens imported
        welveRio.An1xSynth synth = (welveRio.An1xSynth) MODIFIED_TOKENS[0].getSynth();

        // get the collections of the factory that receives the data
        common.synth.SynthItem voices = factory.getVoices();
        // Received data always lands first in the factory's collections; the owning synth gets it
        // only through the steps below.
        app.an1x.sequence.TempoTrackList sequences = factory.getSequences();

        // This stays null if acquiring the slot throws, which is why the finally block checks it
        // before closing.
        ProgressMonitor progressMonitor = null;

        try {
            common.synth.midi.MidiLink.open( memorySlot );

            // The progress range runs from 0 to the token count. Progress is set to i after token
            // i, so with 10 tokens the bar ends at 9 of 10.
            progressMonitor = new ProgressMonitor( parent, "Reading Data From " + sysex.SynthSettings.getSynthName( memorySlot ) + " " + common.synth.midi.Port.describe( memorySlot ) + ". Please Wait ...", "", 0, MODIFIED_TOKENS.length );
            progressMonitor.setProgress( 0 );
            // Zero delays make the dialog appear at once instead of after Swing's default wait.
            progressMonitor.setMillisToDecideToPopup( 0 );
            progressMonitor.setMillisToPopup( 0 );
            String message = null;

            // receive all of the tokens specified
            boolean done = false;
            // The loop stops early once done is set, either by a cancel or by an error report that
            // declines to continue.
            for( int i = 0; i < MODIFIED_TOKENS.length && !done; i++ ) {
                common.synth.SynthItem source = MODIFIED_TOKENS[i];

                if( common.synth.Settings.logTransmission )
                    common.Log.debug( "Receiving from Memory " + source.getTypeName() + " " + source.getNumber() );

                try {
                    if( source instanceof app.an1x.voice.PacketWriter ) {
                        // The voice is received into the factory at the source's index and
                        // registered there before any conversion for the owner.
                        app.an1x.voice.PacketWriter voice = factory.importVoiceFromBuffer( source.getIndex(), memorySlot );

                        voices.set( voice, source.getIndex() );
                        factory.registerToken( voice );

                        message = "Voices: " + voice.getNumber() + ": " + voice.getName();
                        // The converted voice is also stored in the owning synth, but only when
                        // the factory differs from it and the owner holds voices.
                        if( factory != synth ) {
                            if( synth.hasVoices() ) {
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
                                synth.getVoices().set( voice, source.getIndex() );
                                synth.registerToken( voice );
                            }
                        }
                    }
                    else if( source instanceof app.an1x.sequence.TempoTrack ) {
                        common.synth.SynthItem sequence = factory.importPerformance( source.getIndex(), memorySlot );

                        sequences.set( sequence, source.getIndex() );
                        factory.registerToken( sequence );

                        message = "Sequence: " + sequence.getNumber() + ": " + sequence.getName();
                        if( factory != synth ) {
                            (new common.edit.CopyEdit( sequence, synth.getSequences().get( source.getIndex() ) )).redo();
                        }
                    }
                    else if( source instanceof app.an1x.system.TimbreTrack) {
                        app.an1x.system.TimbreTrack systemData = welveRio.An1xSynth.loadSystemData();

                        factory.setSystemData( systemData );
                        factory.registerToken( systemData );

                        message = "System Data";
                        if( factory != synth ) {
                            (new common.edit.CopyEdit( systemData, synth.getSystemData() )).redo();
                        }
                    }

                    // stop when the user cancels the data receipt
                    if( progressMonitor.isCanceled() ) {
                        // Cancellation is checked only after a token finishes, so the token in
                        // progress is always completed.
                        done = true;
                    }
                    else {
                        progressMonitor.setProgress( i );
                        progressMonitor.setNote( message );
                    }
                }
                catch( Exception e ) {
                    // continue with the next token only when the error report allows it
                    if( !common.synth.midi.MidiLink.reportTransferError( parent, e, MODIFIED_TOKENS.length ) )
                        done = true;
                }
            }

            // these synthesizers have their data refreshed after a receive
            if( synth.getSynthType() == FileType.AN1X_SYNTHESIZER ||
                    synth.getSynthType() == FileType.PLG150AN_SYNTHESIZER ||
                    synth.getSynthType() == FileType.AN200_SYNTHESIZER ) {
                // This refresh runs even when the loop ended early through a cancel or an error.
                synth.refreshData();
            }
        }
        catch( Exception e ) {
            // This reports failures outside the per-token handling, such as failing to acquire the
            // slot or to create the progress monitor.
            common.synth.midi.MidiLink.reportError( parent, e );
        }
        finally {
            if( progressMonitor != null )
                progressMonitor.close();

            // The slot is released on every path, after the progress monitor is closed.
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
