package app.undo;

import welveRio.An1xFactory;

import common.FileType;

import java.awt.Component;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * Undoable Receive of Synth Data Settings from AN200 Synthesizer Memory<br>
 * The received bulk dump is parsed and the selected tokens are installed into the application<br>
 */
public final class ImportAn200Memory extends common.edit.SynthEdit {
    private Component parent;          // the user interface Editor Form using this for a Parent
    private welveRio.An1xSynth factory; // Synth Data Factory into which the Bulk Dump is Parsed
    private common.synth.midi.Port memorySlot;    // the Hardware Synthesizer Memory Slot from which to Receive Data
    /**
     * This holds only complete sysex messages, with split messages already joined in the
     * constructor.
     */
    private Vector sysexMessages;    // the entire bulk dump received from the synth
    private common.synth.SynthItem[] copies;    // the Tokens as they were before the Import

    /**
     * Construct Receive from AN200 Memory Bank
     *
     * @param parent      parent for any user interface
     * @param factory     Synth Data Factory into which the Bulk Dump is Parsed
     * @param memorySlot  hardware synth memory slot from which tokens are received
     * @param onTokens    list of tokens imported
     * @param sysexImport list of sysex message obtained from the synth
     */
    public ImportAn200Memory(An1xFactory parent, welveRio.An1xSynth factory, common.synth.midi.Port memorySlot, common.synth.SynthItem[] onTokens, Vector sysexImport) {
        super();
        this.parent = parent;
        MODIFIED_TOKENS = onTokens;
        this.factory = factory;
        this.memorySlot = memorySlot;
        // The parse may write into the tokens themselves, so undo restores copies taken here.
        copies = new common.synth.SynthItem[MODIFIED_TOKENS.length];
        for( int i = 0; i < MODIFIED_TOKENS.length; i++ ) {
            copies[i] = (common.synth.SynthItem) MODIFIED_TOKENS[i].clone();
        }
        // Reassembly happens once, here. Every redo parses this same list again.
        sysexMessages = new Vector();

        Vector sysExBuffer = new Vector();
        int length = 0;

        // create complete sysex messages, joining any that were received in parts
        for( int i = 0; i < sysexImport.size(); i++ ) {
            // Every element must be a SysexMessage; any other type throws a ClassCastException.
            SysexMessage sysex = (SysexMessage) sysexImport.get( i );

            // A status of F0 starts a message. If it also ends with F7, it is complete and is kept
            // as it is.
            if( sysex.getStatus() == SysexMessage.SYSTEM_EXCLUSIVE ) {
                if( sysex.getMessage()[sysex.getLength() - 1] == (byte) 0xf7 ) {
                    sysexMessages.add( sysex );
                }
                else {
                    // A new start discards any fragments still buffered from an unfinished
                    // message.
                    sysExBuffer.clear();
                    byte[] buffer = sysex.getMessage();
                    sysExBuffer.add( buffer );
                    // The running length begins with the full first fragment, including its F0
                    // status byte.
                    length = buffer.length;
                }
            }
            else if( sysex.getStatus() == ShortMessage.END_OF_EXCLUSIVE ) {
                // Continuation fragments carry status F7 and are appended in the order received.
                byte[] buffer = sysex.getMessage();
                sysExBuffer.add( buffer );
                // For example, a first fragment of 100 bytes followed by a continuation of 51
                // bytes gives a joined length of 150.
                length += buffer.length - 1; // remove the length of f7 byte
                // Fragments are joined only when the last one ends with F7; until then more
                // continuations are awaited.
                if( sysex.getMessage()[sysex.getLength() - 1] == (byte) 0xf7 ) {
                    SysexMessage sysexJoin = null;
                    try {
                        sysexJoin = welveRio.midi.SysexParser.joinSysex( sysExBuffer, length );
                    }
                    catch( InvalidMidiDataException e ) {
                        // A failed join is logged and that message is dropped, but the rest of the
                        // dump is still used.
                        common.Log.error( "Application Error", e );
                    }
                    if( sysexJoin != null ) {
                        sysexMessages.add( sysexJoin );
                    }
                }
            }
        }

        description = "import from AN200 Synth Memory";
    }

    /**
     * Commit Receive of AN200 Bulk Dump
     */
    @Override
    public final void redo() {
        // get the parent synthesizer of the tokens imported
        welveRio.An1xSynth synth = (welveRio.An1xSynth) MODIFIED_TOKENS[0].getSynth();

        // The parser writes into the factory, not into the owning synth of the tokens.
        welveRio.midi.SysexParser parser = new welveRio.midi.SysexParser( factory );
        // parse the entire sysex message list
        try {
            // The whole dump is parsed, even when only some tokens are selected. The selection is
            // applied afterwards.
            parser.parseMessages( sysexMessages );

            for( int i = 0; i < MODIFIED_TOKENS.length; i++ ) {
                common.synth.SynthItem source = MODIFIED_TOKENS[i];

                // When the factory is the owner itself, the parsed data is already in place and
                // nothing is copied.
                if( factory != synth ) {
                    if( source instanceof app.an1x.voice.PacketWriter ) {
                        // The voice is cloned, so the object stored in the synth is not the
                        // factory's own instance.
                        app.an1x.voice.PacketWriter voice = (app.an1x.voice.PacketWriter) factory.getVoices().get( source.getIndex() ).clone();

                        // Each kind of data is written only when the synth holds that kind of
                        // collection; otherwise it is skipped without notice.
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
                        }
                    }
                    else if( source instanceof app.an1x.sequence.TempoTrack ) {
                        if( synth.hasSequences() ) {
                            (new common.edit.CopyEdit(
                                    factory.getSequences().get( source.getIndex() ),
                                    synth.getSequences().get( source.getIndex() ) ) ).redo();
                        }
                    }
                    else if( source instanceof app.song.Song ) {
                        if( synth.hasSongs() ) {
                            (new common.edit.CopyEdit(
                                    factory.getSongs().getSong( source.getIndex() ),
                                    synth.getSongs().getSong( source.getIndex() ) ) ).redo();
                        }
                    }
                    else if( source instanceof app.an1x.system.TimbreTrack ) {
                        if( synth.hasSystemData() ) {
                            (new common.edit.CopyEdit(
                                    factory.getSystemData(),
                                    synth.getSystemData() ) ).redo();
                        }
                    }
                    else if( source instanceof app.system.SystemSetting ) {
                        if( synth.hasGlobalData() ) {
                            (new common.edit.CopyEdit(
                                    factory.getGlobalData(),
                                    synth.getGlobalData() ) ).redo();
                        }
                    }
                }
            }
        }
        catch( Exception e ) {
            // A parse or copy failure skips the remaining tokens, but the refresh and the
            // notification below still run.
            common.synth.midi.MidiLink.reportError( parent, e );
        }

        // AN1x synthesizers have their data refreshed after a receive
        if( synth.getSynthType() == FileType.AN1X_SYNTHESIZER ) {
            synth.refreshData();
        }

        // notify the application of every token imported
        try {
            // All imported tokens are reported in one notification.
            synth.tokensChanged( MODIFIED_TOKENS );
        }
        catch( Exception e ) {
            common.Log.error( "Application Error", e );
        }
    }

    /**
     * Retract Receive
     */
    @Override
    public final void undo() {
        for( int i = 0; i < MODIFIED_TOKENS.length; i++ ) {
            // Undo puts a clone of each token as it was before the import into its container at the
            // clone's index and notifies the synth with that clone.
            common.synth.SynthItem copy = (common.synth.SynthItem) copies[i].clone();

            MODIFIED_TOKENS[i].getContainer().set( copy, copy.getIndex() );
            MODIFIED_TOKENS[i].getSynth().tokenChanged( copy, copy );
        }
    }
};
