package app.undo;

import java.awt.Component;

/**
 * Undoable Transmit of Synth Data Settings to Synth Memory<br>
 * The tokens previously held at the destination are remembered so they can be restored on undo<br>
 */
public final class ExportToSynthMemory extends common.edit.SynthEdit {
    private Component parent;                // the user interface Editor Form using this for a Parent
    private welveRio.An1xSynth factory;     // the Synth Object into which Tokens are Copied before Transmission, which may be different to their owner
    private common.synth.SynthItem[] copies;     // Pre-Existing Tokens at the Destination of each Token Exported
    private common.synth.midi.Port memorySlot;         // the Hardware Synthesizer Memory Slot to which to Transmit Data

    /**
     * Construct Transmit to Memory Bank
     *
     * @param parent     parent for any user interface
     * @param factory    where tokens are copied
     * @param memorySlot hardware synth memory slot to which tokens are transmitted
     * @param onTokens   list of tokens exported
     */
    public ExportToSynthMemory(Component parent, welveRio.An1xSynth factory, common.synth.midi.Port memorySlot, common.synth.SynthItem[] onTokens) {
        super();
        this.parent = parent;
        MODIFIED_TOKENS = onTokens;
        // copies runs parallel to MODIFIED_TOKENS by index. Entries stay null when no factory is
        // given or when the factory is the tokens' own synth.
        copies = new common.synth.SynthItem[MODIFIED_TOKENS.length];
        this.factory = factory;
        this.memorySlot = memorySlot;

        // The first token's synth is taken as the owner of every token, so all tokens must share
        // one synth. An empty array throws here.
        welveRio.An1xSynth synth = (welveRio.An1xSynth) MODIFIED_TOKENS[0].getSynth();

        // Snapshots are taken only for a separate factory. Otherwise redo transmits straight from
        // the owner, and undo changes nothing locally.
        if( factory != null ) {
            if( factory != synth ) {
                // remember preexisting settings at the targets
                for( int i = 0; i < MODIFIED_TOKENS.length; i++ ) {
                    common.synth.SynthItem source = MODIFIED_TOKENS[i];
                    if( source instanceof app.an1x.voice.PacketWriter ) {
                        // The token now held in the factory at the source's index is remembered as
                        // the destination's prior content.
                        copies[i] = factory.getVoices().get( source.getIndex() );
                    }
                    else if( source instanceof app.an1x.sequence.TempoTrack ) {
                        copies[i] = factory.getSequences().get( source.getIndex() );
                    }
                    else if( source instanceof app.song.Song ) {
                        copies[i] = factory.getSongs().getSong( source.getIndex() );
                    }
                    else if( source instanceof app.system.SystemSetting ) {
                        copies[i] = factory.getGlobalData();
                    }
                    else {
                        // Any other token is system data, remembered as the factory's own.
                        copies[i] = factory.getSystemData();
                    }
                }
            }
        }

        // The first token's type name gets an "s" appended; for example, a type name "Voice" gives
        // "export Voices to Synth Memory".
        description = "export " + onTokens[0].getTypeName() + "s to Synth Memory";
    }

    /**
     * Commit Transmit
     */
    @Override
    public final void redo() {
        welveRio.An1xSynth synth = (welveRio.An1xSynth) MODIFIED_TOKENS[0].getSynth();

        if( factory != null ) {
            if( factory != synth ) {
                // copy the source settings over the existing target settings
                for( int i = 0; i < MODIFIED_TOKENS.length; i++ ) {
                    // Each source is copied into the factory slot with the same index by a
                    // CopyEdit that is applied at once and not recorded as a separate edit.
                    common.synth.SynthItem source = MODIFIED_TOKENS[i];
                    if( source instanceof app.an1x.voice.PacketWriter ) {
                        (new common.edit.CopyEdit( source, factory.getVoices().get( source.getIndex() ) )).redo();
                    }
                    else if( source instanceof app.an1x.sequence.TempoTrack ) {
                        (new common.edit.CopyEdit( source, factory.getSequences().get( source.getIndex() ) )).redo();
                    }
                    else if( source instanceof app.song.Song ) {
                        (new common.edit.CopyEdit( source, factory.getSongs().getSong( source.getIndex() ) )).redo();
                    }
                    else if( source instanceof app.an1x.system.TimbreTrack ) {
                        (new common.edit.CopyEdit( source, factory.getSystemData() )).redo();
                    }
                    else if( source instanceof app.system.SystemSetting ) {
                        (new common.edit.CopyEdit( source, factory.getGlobalData() )).redo();
                    }
                }
                // The factory is refreshed once, after every copy has been made, not once per
                // token.
                factory.refreshData();
            }
        }

        // Transmission always sends the original tokens through their owning synth, whether or not
        // copies were first made into the factory.
        synth.writeItems( parent, MODIFIED_TOKENS, memorySlot );
    }

    /**
     * Retract Transmit
     */
    @Override
    public final void undo() {
        welveRio.An1xSynth synth = (welveRio.An1xSynth) MODIFIED_TOKENS[0].getSynth();

        if( factory != null ) {
            if( factory != synth ) {
                // restore existing target settings from the remembered tokens
                for( int i = 0; i < MODIFIED_TOKENS.length; i++ ) {
                    // Each remembered token is copied back into the slot at its own index in the
                    // factory. The hardware memory is not sent again, so only local data is
                    // restored.
                    common.synth.SynthItem copy = copies[i];
                    if( copy instanceof app.an1x.voice.PacketWriter ) {
                        (new common.edit.CopyEdit( copy, factory.getVoices().get( copy.getIndex() ) )).redo();
                    }
                    else if( copy instanceof app.an1x.sequence.TempoTrack ) {
                        (new common.edit.CopyEdit( copy, factory.getSequences().get( copy.getIndex() ) )).redo();
                    }
                    else if( copy instanceof app.song.Song ) {
                        (new common.edit.CopyEdit( copy, factory.getSongs().getSong( copy.getIndex() ) )).redo();
                    }
                    else if( copy instanceof app.an1x.system.TimbreTrack ) {
                        (new common.edit.CopyEdit( copy, factory.getSystemData() )).redo();
                    }
                    else if( copy instanceof app.system.SystemSetting ) {
                        (new common.edit.CopyEdit( copy, factory.getGlobalData() )).redo();
                    }
                }
            }
        }
    }
};
