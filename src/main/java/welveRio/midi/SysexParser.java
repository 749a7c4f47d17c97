/*
 * Loads sysex messages into an AN1x synth model and classifies whole files. parseMessages wraps
 * each message in a stream, readMessageType peeks at its first bytes to pick a type code, and that
 * code minus one selects a read method that builds a payload object from the stream, records
 * checksum failures through trackMessage, and writes the data into the voices, sequences, system
 * data or songs of device. A separate analysis pass uses the static flags: resetFlags clears them,
 * setFlagForType runs per message, and the is and contains queries read the result. Those flags
 * are static, so every parser instance shares them.
 */
package welveRio.midi;

import welveRio.An1xSynth;
import app.an1x.voice.PatternPartList;
import app.song.Song;
import app.song.SongMeasure;
import app.an1x.system.TimbreTrack;
import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;
import sysex.SysexUtil;
import sysex.an1x.VoiceCommonMessage;
import sysex.an1x.SceneTwoMessage;
import sysex.an1x.PanEvent;
import sysex.an1x.PatternEvent;
import sysex.an1x.Payload;
import sysex.an1x.SceneOneMessage;
import sysex.an1x.ReverbEvent;
import sysex.an1x.SongEndEvent;
import sysex.an1x.TempoEvent;
import app.header.FrameHeader;
import sysex.an200.ExpressionEvent;
import sysex.an200.BulkEffectControlMessage;
import sysex.an200.ModulationEvent;
import sysex.an200.SongMeasureExtMessage;
import sysex.an200.NoteOnEvent;
import sysex.an200.BulkVoiceEqMessage;
import sysex.an200.BulkKeyOffsetMessage;
import sysex.an200.PitchBendEvent;
import app.packet.PacketBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

/**
 *  Parse sysex messages for an-1x device
 */
public class SysexParser {
    
    /**
     * Every read method writes into this synth; it is fixed by the constructor.
     */
    protected An1xSynth device;
    
    
    // used for parsing analysis
    private static int messageCount = 0;
    /**
     * These analysis flags are static, so all instances share them and they persist from one
     * analysis to the next until resetFlags runs; setFlagForType only ever sets them to true.
     */
    private static boolean seenAn1xVoices = false;
    private static boolean seenAn200Voices = false;
    private static boolean seenPlgVoices = false;
    private static boolean seenSequences = false;
    private static boolean seenSystemData = false;
    /**
     * Every flag from here to flagBigH that setFlagForType sets is read by isAn200File, and those
     * from flagY onward are also read by containsSongs. Each is set by one or two type codes, for
     * example flagY by 41 and 51, which parseMessages treats as lower and upper song measures.
     */
    private static boolean flagH = false;
    private static boolean flagI2 = false;
    private static boolean flagJ = false;
    private static boolean flagK = false;
    private static boolean flagL2 = false;
    private static boolean flagM = false;
    private static boolean flagN = false;
    private static boolean flagO = false;
    private static boolean flagP = false;
    private static boolean flagQ = false;
    private static boolean flagR = false;
    private static boolean flagS = false;
    private static boolean flagT = false;
    private static boolean flagU = false;
    private static boolean flagV = false;
    private static boolean flagW = false;
    private static boolean flagX = false;
    private static boolean flagY = false;
    private static boolean flagZ = false;
    private static boolean flagBigA = false;
    private static boolean flagBigB = false;
    private static boolean flagBigC = false;
    private static boolean flagBigD = false;
    private static boolean flagBigE = false;
    private static boolean flagBigF = false;
    private static boolean flagBigG = false;
    private static boolean flagBigH = false;
    /**
     * Set for type codes 0 to 4 after the minus-one shift, the codes parseMessages reads as voice
     * common, the two scenes, reverb and step sequence.
     */
    private static boolean seenSingleVoice = false;

    // set once a message whose checksum fails has been seen
    private boolean sawChecksumError = false;
    /**
     * Counts only messages whose checksum failed, since trackMessage increments it inside the
     * invalid branch.
     */
    private int messagesSeen = 0;
    private boolean pendingFlag = false;
    //==========================================================================
    public SysexParser(An1xSynth synth) {
        this.device = synth;
    }
    //==========================================================================
    private void trackMessage(Payload payload) {
        // Only failed checksums are counted. Headers read by readPendingHeader never reach here.
        if ( ! payload.isValid() ) {
            // Once set this stays true for the life of the instance; nothing in the class clears
            // it, so hasChecksumErrors covers every parseMessages call made on this parser.
            this.sawChecksumError = true;
            this.messagesSeen += 1;
        }
        
    }
    //--------------------------------------------------------------------------
    /**
     *  Read a byte array to check the sysex message command.
     *  The stream is left positioned at the start of the message.
     *  Any message not recognized is returned as an unrecognized type. 
     *
     *  @param infile the buffered sysex data
     *  @return int
     *  @see welveRio.midi.MessageType
     */
    protected static int readMessageType(BufferedInputStream infile) throws
            java.io.IOException {
                
        // The result is only a classification: apart from the non-F0 bytes skipped while
        // searching, nothing is consumed, so the caller's read method starts at the F0 byte.
        boolean messageFlag = false;
        byte bank = (byte) 0;
        byte cmd1 = (byte) 0;
        byte cmd2 = (byte) 0;
        int cmd3 = 0;
        byte value = (byte) 0;
        byte gobbleHeader = (byte) 0;
        // used to read contents of buffer
        byte[] tempBuff = new byte[10];
        // move forward in the file to the next sysex message
        while (!messageFlag) {
            if (infile.available() > 0) {
                // mark the file in case we need to muck around later
                infile.mark(1);
                gobbleHeader = (byte) infile.read();
                // -16 is 0xF0 as a signed byte. mark(1) before each read lets the stream step back
                // only on a match, so bytes before the F0 are consumed and dropped, and a stream
                // that runs out returns NO_MESSAGE.
                if (gobbleHeader == -16) {
                    messageFlag = true;
                    // reset the file
                    infile.reset();
                }
            } else {
                return MessageType.NO_MESSAGE;
            }
        }
        // Ten bytes are peeked and the stream is reset to the F0. If fewer arrive, the tail of
        // tempBuff stays zero and reads as bank or command 0 below; a message with model 92 that
        // stops after byte 5 yields BULK_5C_00_00.
        infile.mark(20);
        // read the bytes for analysis
        infile.read(tempBuff, 0, 10);
        infile.reset();
        // analyze the bytes
        
        if ((tempBuff[0] == -16) && (tempBuff[1] == 67)) {
            // valid
            cmd3 = tempBuff[2] & 0xF0;
            // Byte 1 must be 67. The family is chosen by the high nibble of byte 2 with byte 3
            // masked to 7 bits: (0, 92) and (0, 109) are bulk messages keyed on bytes 6 and 7,
            // (16, 76) is a parameter message keyed on bytes 4 to 6, and any other pair is
            // UNRECOGNIZED.
            int model = tempBuff[3] & 0x7F;
            // drill down
            if (cmd3 == 0 && model == 92) {
                // The type names carry bank and command in hex: bytes F0 43 00 5C with byte 6
                // equal to 16 and byte 7 equal to 13 give BULK_5C_10_0D.
                bank = tempBuff[6];
                cmd1 = tempBuff[7];
                switch (bank) {
                    case 0:
                        switch (cmd1) {
                            case 0:
                                return MessageType.BULK_5C_00_00;
                            case 8:
                                return MessageType.BULK_5C_00_08;
                            default:
                                return MessageType.BULK_5C_OTHER;
                        }
                    case 1:
                        return MessageType.BULK_5C_OTHER;
                    case 16:
                        switch (cmd1) {
                            case 0:
                                return MessageType.BULK_5C_10_00;
                            case 13:
                                return MessageType.BULK_5C_10_0D;
                            case 14:
                                return MessageType.BULK_5C_10_0E;
                            case 16:
                                return MessageType.BULK_5C_10_10;
                            case 17:
                                return MessageType.BULK_5C_10_11;
                            case 18:
                                return MessageType.BULK_5C_10_12;
                            case 48:
                                return MessageType.BULK_5C_10_30;
                            case 49:
                                return MessageType.BULK_5C_10_31;
                            default:
                                return MessageType.UNRECOGNIZED;
                        }
                    case 17:
                        return MessageType.BULK_5C_11;
                    case 32:
                        // Bank 32 alone also checks byte 5: 40, which is 0x28, gives BULK_5C_20_28
                        // and any other value BULK_5C_20.
                        value = tempBuff[5];
                        if (value == 40) {
                            return MessageType.BULK_5C_20_28;
                        }
                        return MessageType.BULK_5C_20;
                    case 34:
                        return MessageType.BULK_5C_22;
                    case 64:
                        return MessageType.BULK_5C_40;
                    case 65:
                        return MessageType.BULK_5C_41;
                    default:
                        return MessageType.UNRECOGNIZED;
                }
            } else if (cmd3 == 0 && model == 109) {
                bank = tempBuff[6];
                cmd1 = tempBuff[7];
                switch (bank) {
                    case 0:
                        // Banks 0, 2, 8 and 16 fall through into each other, so a bank can reach a
                        // later bank's types: bank 0 with command 1 returns BULK_6D_02_01, bank 0
                        // or 2 with command 2 returns BULK_6D_08_02, and any command left
                        // unmatched in these four banks ends as BULK_6D_20 rather than
                        // UNRECOGNIZED.
                        if (cmd1 == 0) {
                            return MessageType.BULK_6D_00_00;
                        }
                        // falls through
                    case 2:
                        if (cmd1 == 1) {
                            return MessageType.BULK_6D_02_01;
                        }
                        // falls through
                    case 8:
                        switch (cmd1) {
                            case 0:
                                return MessageType.BULK_6D_08_00;
                            case 1:
                                return MessageType.BULK_6D_08_01;
                            case 2:
                                return MessageType.BULK_6D_08_02;
                            case 8:
                                return MessageType.BULK_6D_08_08;
                            default:
                                break;
                        }
                        // falls through
                    case 16:
                        switch (cmd1) {
                            case 0:
                                return MessageType.BULK_6D_10_00;
                            case 1:
                                return MessageType.BULK_6D_10_01;
                            case 2:
                                return MessageType.BULK_6D_10_02;
                            default:
                                break;
                        }
                        // Reached only after falling through with an unmatched command; bank 32
                        // itself returns the same type below.
                        return MessageType.BULK_6D_20;
                    case 32:
                        return MessageType.BULK_6D_20;
                    case 33:
                        return MessageType.BULK_6D_21;
                    case 34:
                        return MessageType.BULK_6D_22;
                    case 48:
                        return MessageType.BULK_6D_30;
                    case 64:
                        return MessageType.BULK_6D_40;
                    case 65:
                        return MessageType.BULK_6D_41;
                    case 66:
                        return MessageType.BULK_6D_42;
                    case 72:
                        return MessageType.BULK_6D_48;
                    case 96:
                        return MessageType.BULK_6D_60;
                    case 97:
                        return MessageType.BULK_6D_61;
                    case 98:
                        return MessageType.BULK_6D_62;
                    case 99:
                        return MessageType.BULK_6D_63;
                    case 100:
                        return MessageType.BULK_6D_64;
                    case 101:
                        return MessageType.BULK_6D_65;
                    case 102:
                        return MessageType.BULK_6D_66;
                    case 103:
                        return MessageType.BULK_6D_67;
                    case 104:
                        return MessageType.BULK_6D_68;
                    case 105:
                        return MessageType.BULK_6D_69;
                    case 112:
                        return MessageType.BULK_6D_70;
                    case 113:
                        return MessageType.BULK_6D_71;
                    case 114:
                        return MessageType.BULK_6D_72;
                    case 115:
                        return MessageType.BULK_6D_73;
                    case 116:
                        return MessageType.BULK_6D_74;
                    case 117:
                        return MessageType.BULK_6D_75;
                    case 118:
                        return MessageType.BULK_6D_76;
                    case 119:
                        return MessageType.BULK_6D_77;
                    case 120:
                        return MessageType.BULK_6D_78;
                    case 121:
                        return MessageType.BULK_6D_79;
                    default:
                        return MessageType.UNRECOGNIZED;
                }
            } else if (cmd3 == 16 && model == 76) {
                // The parameter family reads bytes 4, 5 and 6: command 0 with sub-command 0 picks
                // one of three types by value 0, 126 or 127 and is otherwise XG_PARAM_OTHER,
                // commands 8 and 10 are always XG_PARAM_OTHER, and command 112 is recognized only
                // with sub-command 3.
                cmd1 = tempBuff[4];
                cmd2 = tempBuff[5];
                value = tempBuff[6];
                switch (cmd1) {
                    case 0:
                        if (cmd2 == 0) {
                            switch (value) {
                                case 0:
                                    return MessageType.XG_PARAM_00_00_00;
                                case 126:
                                    return MessageType.XG_PARAM_00_00_7E;
                                case 127:
                                    return MessageType.XG_PARAM_00_00_7F;
                                default:
                                    break;
                            }
                        }
                        return MessageType.XG_PARAM_OTHER;
                    case 8:
                    case 10:
                        return MessageType.XG_PARAM_OTHER;
                    case 112:
                        if (cmd2 == 3) {
                            return MessageType.XG_PARAM_70_03;
                        }
                        return MessageType.UNRECOGNIZED;
                    default:
                        return MessageType.UNRECOGNIZED;
                }
            }
            
        } // end analyze
        // default, return unrecognized
        return MessageType.UNRECOGNIZED;
    }


    //--------------------------------------------------------------------------
    protected final TempoTrack readSequence(BufferedInputStream infile) 
            throws IOException {
                
        // The payload object reads the message from the stream, and its index picks the sequence
        // track. The data is stored only when the synth has sequences and the index is below their
        // count; the loaded track is returned, otherwise null.
        SongEndEvent an1xData = new SongEndEvent(infile);
        int index = 0; // phrase number or address
        index = an1xData.getIndex();
        this.trackMessage(an1xData);
        if ( device.hasSequences()  && index < device.getSequences().size()) {
            // set packet data
            device.getSequences().getTrack(index).readData(an1xData.getData(), false);
            return device.getSequences().getTrack(index);
        }
        return null;
    } // end readSequence
    //--------------------------------------------------------------------------
    protected final TimbreTrack readSystemData(BufferedInputStream infile) 
            throws IOException {
                
        // No index is read here: the whole payload is loaded into the synth's single system-data
        // object, and that same object is returned.
        TempoEvent an1xData = new TempoEvent(infile);
        this.trackMessage(an1xData);
        // load from temporary packet object into 
        device.getSystemData().readData(an1xData.getData());
        return device.getSystemData();
    } // end readSystemData
    //--------------------------------------------------------------------------
    /** Load a voice common message */
    protected final PacketWriter readVoiceCommon(BufferedInputStream infile) throws IOException {
        // load the voice common
        VoiceCommonMessage an1xData = new VoiceCommonMessage(infile);
        this.trackMessage(an1xData);
        // Voice common data always goes to voice 0. Returns null when the synth has no voices.
        if ( device.hasVoices() ) {
            PacketWriter patch = device.getVoices().getVoice(0);
            patch.readData(an1xData.getData(), false);
            return patch;
            
        }   
        return null;
    }
    //--------------------------------------------------------------------------
    protected final PacketWriter readPatternEvent(BufferedInputStream infile) throws IOException {
        PatternEvent an1xData = new PatternEvent(infile);
        this.trackMessage(an1xData);
        int index = an1xData.getIndex();
        if ( device.hasVoices() ) {
            // An index past the end grows the bank to 128 voices, adding a new PacketWriter for
            // each missing slot. With a one-voice bank and index 5, voices 1 to 127 are added and
            // voice 5 is filled; with index 200 the bank still grows to 128 but the index stays
            // out of range and null is returned.
            if ( index >= device.getVoices().size() ) {
                // populate full voices
                PatternPartList voices = device.getVoices();
                for (int i=device.getVoices().size(); i<128; i++) {
                    voices.addVoice( new PacketWriter(voices, i) );
                }
            }
            // This second check runs after any growth and also rejects negative indices.
            if ( index >= 0 && index < device.getVoices().size() ) {
                PacketWriter patch = device.getVoices().getVoice(index);
                patch.readVoiceData(an1xData.getData(), false, true);
                return patch;
            }
        }   
        return null;
    }
    //--------------------------------------------------------------------------
    protected final PacketWriter readPlgVoice(BufferedInputStream infile) throws IOException {
        PacketBuilder packetBuilder = new PacketBuilder(infile);
        this.trackMessage(packetBuilder);
        int index = packetBuilder.getIndex();
        // The new voice is built before the range check and returned either way; when the index is
        // out of range it is neither stored in the bank nor filled. In range, it replaces the
        // existing voice at that index before its data is read.
        PacketWriter newPatch = new PacketWriter(device.getVoices(), index, 1);
        if ( device.hasVoices()  && index < device.getVoices().size()) {
            // set packet data
            device.getVoices().setVoice(newPatch, index);
            newPatch.readVoiceData(packetBuilder.getData(), false, true);
        }
        return newPatch;
    }
    //--------------------------------------------------------------------------
    protected final PacketWriter readAn200Voice(BufferedInputStream infile) throws IOException {
        
        PacketBuilder packetBuilder = new PacketBuilder(infile);
        this.trackMessage(packetBuilder);
        int index = packetBuilder.getIndex();
        // Same as readPlgVoice, but the voice is built with 2 instead of 1. Out of range, the
        // returned voice is not stored in the bank.
        PacketWriter newPatch = new PacketWriter(device.getVoices(), index, 2);
        if ( device.hasVoices()  && index < device.getVoices().size() ) {
            // set packet data
            device.getVoices().setVoice(newPatch, index);
            newPatch.readVoiceData(packetBuilder.getData(), false, true);
        }
        return newPatch;
    }
    //--------------------------------------------------------------------------
    // patch (expression)
    protected final void readExpression(BufferedInputStream infile) throws IOException {
        ExpressionEvent expEvent = new ExpressionEvent(infile);
        this.trackMessage(expEvent);
        int index = expEvent.getIndex();
        // Expression data goes to the common section of the indexed voice; an out-of-range index
        // drops the message, and nothing is returned.
        if ( device.hasVoices()  && index <  device.getVoices().size() ) {
            PacketWriter voice = device.getVoices().getVoice(index);
            voice.readCommonData(expEvent.getData());
        }
    }
    //------------------------------------------------------------------------
    // patch (modulation wheel)
    protected final void readModulation(BufferedInputStream infile) throws IOException {
        ModulationEvent modEvent = new ModulationEvent(infile);
        this.trackMessage(modEvent);
        int index = modEvent.getIndex();
        if ( device.hasVoices()  && index < device.getVoices().size() ) {
            PacketWriter voice = device.getVoices().getVoice(index);
            // The modulation wheel is wheel 0; readPitchBend fills wheel 1 of the same voice.
            voice.getWheels().getWheel(0).readData(modEvent.getData());
        }
    }
    //------------------------------------------------------------------------
    // patch (pitch wheel)
    protected final void readPitchBend(BufferedInputStream infile) throws IOException {
        PitchBendEvent pitchEvent = new PitchBendEvent(infile);
        this.trackMessage(pitchEvent);
        int index = pitchEvent.getIndex();
        if ( device.hasVoices()  && index < device.getVoices().size() ) {
            PacketWriter voice = device.getVoices().getVoice(index);
            voice.getWheels().getWheel(1).readData(pitchEvent.getData());
        }
    }
    //------------------------------------------------------------------------
    // voice effect
    protected final void readEffect(BufferedInputStream infile) throws IOException {
        BulkEffectControlMessage keyEvent = new BulkEffectControlMessage(infile);
        this.trackMessage(keyEvent);
        int index = keyEvent.getIndex();
        // The low nibble of the channel byte picks one of three parts, 0 to 2, so a channel of 18
        // selects part 2 and a channel of 3 drops the message.
        int effectIndex = keyEvent.getChannel() & 0xf;
        if ( device.hasVoices() && index >= 0 && index < device.getVoices().size()
                && effectIndex < 3) {
            PacketWriter patch = device.getVoices().getVoice(index);
            patch.getParts().getPart(effectIndex).readData(keyEvent.getData());
        }
    }
    //--------------------------------------------------------------------------
    // song measures 0 to 127
    protected final void readLowerMeasure(BufferedInputStream infile) throws IOException {
        NoteOnEvent noteOn = new NoteOnEvent(infile);
        this.trackMessage(noteOn);
        int index = noteOn.getIndex();
        // The low nibble of the channel picks the song and the index picks the measure; the song
        // number is bounds-checked here, while the measure index is passed to getMeasure as is.
        int songNum = noteOn.getChannel()&0xf;
        if ( device.hasSongs() && songNum < device.getSongs().size() ) {
            Song seq = device.getSongs().getSong( songNum );
            SongMeasure note = seq.getMeasure( index );
            note.readFrom( noteOn.getData() );
        }
    }
    //--------------------------------------------------------------------------
    // song measures 128 to 255
    protected final void readUpperMeasure(BufferedInputStream infile) throws IOException {
        SongMeasureExtMessage noteOff = new SongMeasureExtMessage(infile);
        this.trackMessage(noteOff);
        // note number is stored w/ +128 offset
        int index = noteOff.getIndex() + 128;
        // With the 128 offset an index of 5 writes measure 133, so lower and upper messages
        // together reach measures 0 to 255.
        int songNum = noteOff.getChannel()&0xf;
        if ( device.hasSongs() && songNum < device.getSongs().size() ) {
            Song seq = device.getSongs().getSong( songNum );
            SongMeasure note = seq.getMeasure( index );
            note.readFrom( noteOff.getData() );
        }
    }
    //--------------------------------------------------------------------------
    // load key data
    protected final void readKeyData(BufferedInputStream infile) throws IOException {
        BulkKeyOffsetMessage partParam = 
                new BulkKeyOffsetMessage(infile);
        // Only the part parameters inside the indexed voice's settings are replaced; the index is
        // taken before trackMessage runs.
        int index = partParam.getIndex();
        this.trackMessage(partParam);
        if ( device.hasVoices() && index < device.getVoices().size() ) {
            device.getVoices().getVoice(index).getSettings().getPartParameters().readData(partParam.getData());
        }
    } // key data
    //--------------------------------------------------------------------------
    protected final void readEq(BufferedInputStream infile) throws IOException {
        BulkVoiceEqMessage partLevel = 
            new BulkVoiceEqMessage(infile);
        // Low nibble of the channel; after the remap below, channel 8 gives part level 0, channel
        // 0 gives 1 and channel 3 gives 4.
        int partNum = partLevel.getChannel()&0xf;
        int index = partLevel.getIndex();
        // channel 8 maps to part 0, the others shift up by one
        if ( partNum == 8 ) {
            partNum = 0;
        } else partNum += 1;
        this.trackMessage(partLevel);
        if ( device.hasVoices()  && index < device.getVoices().size() ) {
            device.getVoices().getVoice(index).getParts().getPartLevel(partNum).readData(partLevel.getData());
        }
    } //
    //--------------------------------------------------------------------------
    protected final void readPendingHeader(BufferedInputStream infile, boolean note) throws 
            IOException {
                
        // Headers are kept whole as FrameHeader objects and are not passed to trackMessage, so
        // their checksums never count toward hasChecksumErrors; note chooses the pending-notes
        // list over the warnings list.
        FrameHeader unknown = new FrameHeader(infile);
        if (note) {
            this.device.addPendingNote(unknown);
        } else {
            this.device.addPendingWarning(unknown);
        }
    }
    //--------------------------------------------------------------------------
    // scene one
    protected final PacketWriter readSceneOne(BufferedInputStream infile) throws IOException {
        SceneOneMessage sceneOne = 
            new SceneOneMessage(infile);
        this.trackMessage(sceneOne);
        if ( device.hasVoices() ) {
            // Scene one fills control 0 of voice 0, and scene two fills control 1. Each
            // returns null when there are no voices.
            PacketWriter patch = device.getVoices().getVoice(0);
            patch.getControls().getControl(0).readData( sceneOne.getData() );
            return patch;
        }
        return null;
    }
    //--------------------------------------------------------------------------
    // scene two
    protected final PacketWriter readSceneTwo(BufferedInputStream infile) throws IOException {
        SceneTwoMessage sceneTwo = 
                new SceneTwoMessage(infile);
        this.trackMessage(sceneTwo);
        if ( device.hasVoices() ) {
            PacketWriter patch = device.getVoices().getVoice(0);
            patch.getControls().getControl(1).readData( sceneTwo.getData() );
            return patch;
        }
        return null;
    } // end read scene two
    //--------------------------------------------------------------------------
    /** reverb */
    protected final void readReverb(BufferedInputStream infile) throws IOException {
        ReverbEvent revEvent = 
            new ReverbEvent(infile);
        this.trackMessage(revEvent);
        if ( device.hasVoices() ) {
            PacketWriter patch = device.getVoices().getVoice(0);
            // The reverb setting is taken as a fixed 68-byte block read from the payload data, and
            // it always goes to voice 0.
            byte[] data = new byte[68];
            revEvent.getData().read(data);
            patch.setReverb(data);
        }
    } // end reverb
    //--------------------------------------------------------------------------
    protected final PacketWriter readStepSequence(BufferedInputStream infile) throws IOException {
        PanEvent stepSequence = 
            new PanEvent(infile);
        this.trackMessage(stepSequence);
        if ( device.hasVoices() ) {
            // The step sequence always goes to voice 0.
            PacketWriter patch = device.getVoices().getVoice(0);
            patch.getEffectSettings().readData(stepSequence.getData(), false);
            return patch;
        }
        return null;
    } // end read step sequence
    //--------------------------------------------------------------------------
    /** Skips the header of the next message */
    protected static void skipHeader(BufferedInputStream infile) throws IOException {
        // skip the first 2 bytes
        infile.skip(2);
        // read the byte
        byte byte2 = (byte) (infile.read() & 0xF0);
        // Only the high nibble of byte 2 is kept, so 16 marks the parameter family and 9 bytes are
        // skipped in total. Otherwise 1 more byte is skipped, two length bytes are read and
        // decoded by SysexUtil.getLength, and that many data bytes plus 2 trailing bytes are
        // skipped.
        if (byte2 == 16) {
            infile.skip(6);
        } else {
            infile.skip(1);
            int b1 = infile.read();
            int b2 = infile.read();
            // skip the data, whose length is given by the two bytes just read
            infile.skip( SysexUtil.getLength( (byte) b1, (byte) b2));
            infile.skip(2);
        } // end
    } //
    //--------------------------------------------------------------------------
    /**
     *  Reset the flags used for parsing.
     */
    protected static void resetFlags() {
        // reset so that new analysis can be performed
        messageCount = 0;
        // Must run before a new analysis pass, because setFlagForType never clears anything and a
        // later file would otherwise inherit earlier results. The instance fields sawChecksumError
        // and messagesSeen are not touched here.
        seenAn1xVoices = false;
        seenPlgVoices = false;
        seenAn200Voices = false;
        seenSequences = false;
        seenSystemData = false;
        flagH = false;
        seenSingleVoice = false;
        flagH = false;
        flagI2 = false;
        flagJ = false;
        flagK = false;
        flagL2 = false;
        flagM = false;
        flagN = false;
        flagO = false;
        flagP = false;
        flagQ = false;
        flagR = false;
        flagS = false;
        flagT = false;
        flagU = false;
        flagV = false;
        flagW = false;
        flagX = false;
        flagY = false;
        flagZ = false;
        flagBigA = false;
        flagBigB = false;
        flagBigC = false;
        flagBigD = false;
        flagBigE = false;
        flagBigF = false;
        flagBigG = false;
        flagBigH = false;
    }
    //--------------------------------------------------------------------------
    /**
     *  Reads the type of the current message and sets the flags accordingly
     *
     *  @param infile the file buffer
     */
    protected static void setFlagForType(BufferedInputStream infile)
            throws IOException {
                
        int fileMessageType = readMessageType(infile);
        // Uses the same type-minus-one codes as parseMessages. messageCount grows only for codes
        // 5, 8, 9, 13, 14 and 15, the codes that set the AN1x, PLG and AN200 voice flags; code 16
        // and any code without a case change nothing.
        switch (fileMessageType - 1) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                // Cases 0 to 4 are voice common through step sequence in parseMessages, and all set
                // seenSingleVoice.
                seenSingleVoice = true;
                break;
            case 5:
                seenAn1xVoices = true;
                messageCount += 1;
                break;
            case 6:
                seenSequences = true;
                break;
            case 7:
                seenSystemData = true;
                break;
            case 8:
                seenPlgVoices = true;
                messageCount += 1;
                break;
            case 9:
            case 13:
            case 14:
            case 15:
                messageCount += 1;
                seenAn200Voices = true;
                break;
            case 16:
                break;
            case 17:
                flagH = true;
                break;
            case 25:
                flagI2 = true;
                break;
            case 26:
                flagJ = true;
                break;
            case 27:
                flagK = true;
                break;
            case 28:
                flagL2 = true;
                break;
            case 29:
                flagM = true;
                break;
            case 36:
                flagT = true;
                break;
            case 37:
                flagU = true;
                break;
            case 38:
                flagV = true;
                break;
            case 39:
                flagW = true;
                break;
            case 40:
                flagX = true;
                break;
            case 41:
            case 51:
                flagY = true;
                break;
            case 42:
            case 52:
                flagZ = true;
                break;
            case 43:
            case 53:
                flagBigA = true;
                break;
            case 44:
            case 54:
                flagBigB = true;
                break;
            case 45:
            case 55:
                flagBigC = true;
                break;
            case 46:
            case 56:
                flagBigD = true;
                break;
            case 47:
            case 57:
                flagBigE = true;
                break;
            case 48:
            case 58:
                flagBigF = true;
                break;
            case 49:
            case 59:
                flagBigG = true;
                break;
            case 50:
            case 60:
                flagBigH = true;
                break;
            default:
                break;
        } // end switch
    } // end flag for type
    //--------------------------------------------------------------------------
    /**
     *  Indicates that one of the single voice, sequence, system data or AN1x voice flags is set,
     *  and no PLG or AN200 flag.
     */
    public static boolean isAn1xFile() {
        // True after any type handled by cases 0 to 7, unless PLG or AN200 data is present too.
        return (seenSingleVoice||seenSequences||seenSystemData||seenAn1xVoices) && !seenPlgVoices && !isAn200File();
    }
    //--------------------------------------------------------------------------
    public static boolean isPlg150File() {
        return seenPlgVoices;
    }
    //--------------------------------------------------------------------------
    /** Return whether some extended flag is set */
    public static boolean isAn200File() {
        // Any one of these flags makes the file count as AN200, and isAn1xFile then returns false
        // even when AN1x data was also seen.
        return seenAn200Voices|flagH|flagI2|flagJ|flagK|flagL2|flagM|
               flagT|flagU|flagV|flagW|flagX|flagY|flagZ|
               flagBigA|flagBigB|flagBigC|flagBigD|flagBigE|
               flagBigF|flagBigG|flagBigH;
    }
    //--------------------------------------------------------------------------
    public static boolean containsAn1xVoices() {
        // A single-voice message counts as AN1x voice content just as a full bank message does.
        return (seenAn1xVoices|seenSingleVoice);
    }
    //--------------------------------------------------------------------------
    public static boolean isSingleVoice() {
        return seenSingleVoice;
    }
    //--------------------------------------------------------------------------
    public static boolean containsSystemData() {
        return seenSystemData;
    }
    //--------------------------------------------------------------------------
    public static boolean containsSequences() {
        return seenSequences;
    }
    //--------------------------------------------------------------------------
    public static boolean containsPlgVoices() {
        // Returns seenPlgVoices alone, exactly like isPlg150File; no other flag is checked.
        return seenPlgVoices;
    }
    //--------------------------------------------------------------------------
    public static boolean containsAn200Voices() {
        return seenAn200Voices;
    }
    //--------------------------------------------------------------------------
    /**
     *  Indicates that one of the range flags (Y through big H) is set.
     */
    public static boolean containsSongs() {
        // Together these flags are set by type codes 41 to 60, the codes parseMessages reads as
        // song measures.
        return flagY|flagZ|flagBigA|flagBigB|flagBigC|flagBigD|flagBigE|
            flagBigF|flagBigG|flagBigH;
    }
    //--------------------------------------------------------------------------
    /**
     *  Number of messages (calculated during analysis)
     */
    public static int getVoiceCount() {
        // Reflects only the messages passed to setFlagForType since the last resetFlags, not those
        // read by parseMessages.
        return messageCount;
    }
    //--------------------------------------------------------------------------
    /**
     *  Parses messages from vector into the device data.
     *  @returns did we see any messages that worked?
     */
    public final boolean parseMessages (Vector msgs) throws IOException {
        // messageZeroFlag turns true on the first message that loads data, so the return value
        // tells whether anything was applied; it also decides below whether headers become notes
        // or warnings.
        boolean messageZeroFlag = false;
        int fileMessageType;

        // operate until we've read all data
        Iterator msgIter = msgs.iterator();
        while ( msgIter.hasNext() ) {
            BufferedInputStream tempFile;
            SysexMessage msg = (SysexMessage)msgIter.next();
            // Each message gets its own stream, so a reader that consumes too much or too little
            // cannot shift the next message.
            tempFile = new BufferedInputStream(new ByteArrayInputStream(msg.getMessage()));
            fileMessageType = readMessageType(tempFile);
            // The switch is on type minus one. Each case with a data reader sets messageZeroFlag
            // before reading, except the song measures and the headers.
            switch (fileMessageType - 1) {
                case 0: {
                    messageZeroFlag = true;
                    readVoiceCommon(tempFile);
                }
                break;
                case 1: {
                    messageZeroFlag = true;
                    readSceneOne(tempFile);
                }
                break;
                case 2: {
                    messageZeroFlag = true;
                    readSceneTwo(tempFile);
                }
                break;
                case 3: {
                    messageZeroFlag = true;
                    readReverb(tempFile);
                }
                break;
                case 4: {
                    messageZeroFlag = true;
                    readStepSequence(tempFile);
                }
                break;
                case 5: {
                    messageZeroFlag = true;
                    readPatternEvent(tempFile);
                }
                break;
                case 6: {
                    messageZeroFlag = true;
                    readSequence(tempFile);
                }
                break;
                case 7: {
                    messageZeroFlag = true;
                    readSystemData(tempFile);
                }
                break;
                case 8: {
                    messageZeroFlag = true;
                    readPlgVoice(tempFile);
                }
                break;
                case 9: {
                    messageZeroFlag = true;
                    readAn200Voice(tempFile);
                }
                break;
                case 10: {
                    messageZeroFlag = true;
                    readExpression(tempFile);
                }
                break;
                case 11: {
                    messageZeroFlag = true;
                    readModulation(tempFile);
                }
                break;
                case 12: {
                    messageZeroFlag = true;
                    readPitchBend(tempFile);
                }
                break;
                // headers become notes before any data was read, warnings after
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23: {
                    // For a message list of header, voice, header, the first header becomes a
                    // pending note and the second a pending warning.
                    if (messageZeroFlag == false) {
                        readPendingHeader(tempFile, true);
                    } else {
                        readPendingHeader(tempFile, false);
                    }
                }
                break;
                case 33:
                case 34:
                case 35: {
                    messageZeroFlag = true;
                    readEffect(tempFile);
                }
                break;
                case 36: {
                    messageZeroFlag = true;
                    readKeyData(tempFile);
                }
                break;
                case 37:
                case 38:
                case 39:
                case 40: {
                    messageZeroFlag = true;
                    readEq(tempFile);
                }
                break;
                // song measures 0 to 127
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50: {
                    // Song measures are applied without setting messageZeroFlag.
                    readLowerMeasure(tempFile);
                }
                break;
                // song measures 128 to 255
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60: {
                    readUpperMeasure(tempFile);
                }
                break;
                case 62: {
                    // Code 62 ends parsing at once; messages after it are not read.
                    return messageZeroFlag;
                }
                default: {
                    // print some bytes
                    byte[] tempBuff = new byte[12];
                    // Any code without a case, which includes 13 to 17, 24 to 32 and 61, prints up
                    // to 12 bytes starting at the F0 and stops parsing, returning what has been
                    // applied so far.
                    tempFile.read(tempBuff);
                    System.out.println("  ** UNKNOWN MESSAGE: ");
                    for (int idx = 0; idx < tempBuff.length; idx++) {
                        // Integer.toHexString sign-extends the byte, so the leading -16 prints as
                        // fffffff0 while bytes 0 to 127 print as one or two digits.
                        System.out.print(Integer.toHexString(tempBuff[idx]) + 
                            ", ");
                            
                    }
                    System.out.println();
                    return messageZeroFlag;
                }
            } // end switch(fileMessageType)
        }
        // Reached when every message had a case; a list holding only song measures or headers
        // still returns false.
        return messageZeroFlag;
    } // end parse file
    //--------------------------------------------------------------------------
    /**
     *  Collapse all the sysex data into one array, and then
     *  create a single sysex message out of that data.
     *
     *  @param vS the sysexes to join
     *  @returns the joined message
     */
    public static SysexMessage joinSysex(Vector vS, int joinedSize) 
            throws InvalidMidiDataException {
        SysexMessage msg;
        byte[] data = null;
        // joinedSize must equal the first segment's length plus each later segment's length minus
        // one: segments of 10, 5 and 5 bytes need 18. A smaller size makes arraycopy throw, a
        // larger one leaves zero bytes at the end of the message, and every element must be a byte
        // array.
        if (vS.size() != 0) {
            data = new byte[joinedSize];
            int idx = 0;
            for (int i = 0; i < vS.size(); i++) {
                byte[] segment = (byte[]) vS.get(i);
                // later segments drop their leading status byte
                if (i == 0) {
                    System.arraycopy(segment, 0, data, idx, segment.length);
                    idx += segment.length;
                } else {
                    System.arraycopy(segment, 1, data, idx, segment.length - 1);
                    idx += (segment.length - 1);
                }
            } // end appending data
            // The caller's vector is emptied once its segments are copied.
            vS.clear();
        }
        if (data == null) {
            // An empty vector reaches here with data still null.
            throw new InvalidMidiDataException("No sysex data to join");
        }
        msg = new SysexMessage();
        msg.setMessage(data, data.length);
        return msg;
    } // end join sysex
    //--------------------------------------------------------------------------
    /** Return true if some message failed its checksum */
    public final boolean hasChecksumErrors() {
        // Per instance, unlike the static analysis flags, and never reset.
        return this.sawChecksumError;
    }
    //--------------------------------------------------------------------------
}
