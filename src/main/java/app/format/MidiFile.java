package app.format;

import welveRio.An1xSynth;
import welveRio.midi.SysexParser;

import app.song.Song;
import app.song.SongMeasure;

import app.an1x.sequence.TempoTrack;
import app.an1x.system.TimbreTrack;
import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;

import common.Log;
import common.synth.Settings;

import sysex.an1x.VoiceCommonMessage;
import sysex.an1x.SceneTwoMessage;
import sysex.an1x.PanEvent;
import sysex.an1x.PatternEvent;
import sysex.an1x.SceneOneMessage;
import sysex.an1x.ReverbEvent;
import sysex.an1x.SongEndEvent;
import sysex.an1x.TempoEvent;
import sysex.an200.ExpressionEvent;
import sysex.an200.ModulationEvent;
import sysex.an200.SongMeasureExtMessage;
import sysex.an200.NoteOnEvent;
import sysex.an200.PitchBendEvent;
import app.packet.PacketBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;

/**
 * Defines the Midi File CLASS.
 */
public final class MidiFile extends SysexParser {

/*
 * Private Fields
 */

    private Vector      events;
    /**
     * This list runs parallel to events: entry i holds the track number of events[i], and the two
     * always grow together.
     */
    private Vector      eventTracks;
    /**
     * This is true once any complete system exclusive message has been parsed during the current
     * read().
     */
    private boolean     hasEvents;


/*
 * Constructor
 */

    /**
     * Constructs a new <CODE>MidiFile</CODE> CLASS.
     *
     * @param device
     *     associated synthesizer
     */
    public MidiFile(An1xSynth device) {
        super(device);
    } //MidiFile()


/*
 * Public Methods
 */

    /**
     * Determines if a file is a Standard Midi File
     *
     * @param file
     *     file to scan
     *
     * @return
     *     true if this is a Standard Midi File
     */
    public static boolean accepts(File file) throws IOException {

        // Open stream for scanning
        BufferedInputStream stream = new BufferedInputStream(
            new FileInputStream(file)
        );

        // Read the file header
        byte[] header = new byte[10];
        // A single read may return fewer than 10 bytes. For a file shorter than four bytes, the
        // unread slots stay 0 and the tag test fails.
        stream.read(header);
        stream.close();

        // Test for "MThd" tag
        if (header[0] == 0x4D && header[1] == 0x54 &&
            header[2] == 0x68 && header[3] == 0x64) {

            return true;
        }
        else return false;

    } //accepts()

    /**
     * Loads from a Midi file.
     *
     * @param file
     *     file to read from
     *
     * @return
     *     true if any system exclusive data was found
     */
    public final boolean read(File file)
    throws IOException, InvalidMidiDataException {

        // Initialize processing
        hasEvents = false;
        // The state is rebuilt on every call, so events from an earlier load never carry over.
        events = new Vector();
        eventTracks = new Vector();
        Vector sysexFrags = new Vector();
        int length = 0;

        // Read MIDI sequence from file
        Sequence sequence;

        try {
            // If either read fails as invalid data, the error is reported, nothing is handed to
            // the device, and false is returned.
            sequence = MidiSystem.getSequence(file);
            device.setMidiFileFormat(MidiSystem.getMidiFileFormat(file));
        }
        catch (InvalidMidiDataException e) {
            Log.error("Application Error", e);
            return false;
        }

        // Process MIDI events from sequence
        if (sequence != null) {

            // Get all tracks from the sequence and loop through them
            Track[] tracks = sequence.getTracks();

            // j is the zero-based track index kept with every plain event and every parsed packet.
            for (int j = 0; j < tracks.length; j++) {

                // Get a track from the sequence
                Track track = tracks[j];

                // Loop through the entire track for the synth messages
                for (int i = 0; i < track.size(); i++) {

                    // Get a synth message from the track
                    MidiEvent event = track.get(i);
                    MidiMessage message = event.getMessage();

                    // Check for sysex message
                    if (message instanceof SysexMessage) {

                        // start of a system exclusive message
                        if (message.getStatus() == 0xF0) {

                            // check for a complete sysex message
                            if (message.
                                getMessage()[message.getLength() - 1] == 
                                    (byte)0xF7) {

                                // parse the complete message
                                hasEvents = true;
                                // A start message whose last byte is 0xF7 is whole and is parsed
                                // at once. hasEvents is set even if dispatch() keeps it as a plain
                                // event.
                                dispatch(
                                    new BufferedInputStream(
                                        new ByteArrayInputStream(
                                            ((SysexMessage)message).getMessage()
                                        )
                                    ),
                                    j,
                                    event
                                );
                            }
                            else {

                                // reset sysex buffer
                                sysexFrags.clear();

                                // add first fragment
                                byte[] fragment = message.getMessage();
                                // A start message without a closing 0xF7 opens a new fragment
                                // buffer and drops any unfinished fragments.
                                sysexFrags.add(fragment);
                                length = fragment.length;
                            }
                        }
                        else if (message.getStatus() == 0xF7) {

                            // add fragment
                            byte[] fragment = message.getMessage();
                            sysexFrags.add(fragment);
                            // A continuation begins with its own 0xF7 status byte, which is left
                            // out of the joined length. For example, a 5-byte start plus a 4-byte
                            // continuation gives 5 + 3 = 8.
                            length += fragment.length - 1;

                            // check for a complete sysex message
                            if (message.
                                getMessage()[message.getLength() - 1] == 
                                    (byte)0xF7) {

                                // Only a continuation ending in 0xF7 completes the message;
                                // earlier continuations just accumulate.
                                SysexMessage sysex = joinSysex(
                                    sysexFrags,
                                    length
                                );

                                // parse the joined message
                                hasEvents = true;
                                dispatch(
                                    new BufferedInputStream(
                                        new ByteArrayInputStream(
                                            sysex.getMessage()
                                        )
                                    ),
                                    j,
                                    event
                                );
                            }
                        }
                    }
                    else {

                        // save the MIDI event
                        events.add(event);
                        // Everything that is not system exclusive is kept so that write() can write
                        // it back.
                        eventTracks.add(Integer.valueOf(j));
                    }
                }
            }
            
            // Pass processing results to device
            device.setMessages(events);
            // The kept events and their track numbers go to the device as two parallel lists.
            device.setEventTracks(eventTracks);
        }

        return hasEvents;

    } //read()

    /**
     * Parses one complete system exclusive message according to its packet
     * type; messages of other types are kept as plain MIDI events.
     *
     * @param stream
     *     message byte stream
     *
     * @param track
     *     number of the track holding the message
     *
     * @param event
     *     MIDI event holding the message
     */
    private void dispatch(BufferedInputStream stream, int track, MidiEvent event)
    throws IOException {

        // Packet types are 1-based indexes into PacketCases.byType, so type 1 reads byType[0]. Any
        // type outside 1 to the table's length leaves kind 0 and falls to the default case.
        int type = readMessageType(stream);
        int kind = 0;

        if (type >= 1 && type <= PacketCases.byType.length) {
            kind = PacketCases.byType[type - 1];
        }

        switch (kind) {
            case 1: {
                hasEvents = true;
                PacketWriter wtr = readPatternEvent(stream);
                // Voice-like packets record both the source track and the tick, because write()
                // writes each part back at getTick().
                wtr.setTrack(track);
                wtr.setTick(event.getTick());
                return;
            }
            case 2: {
                hasEvents = true;
                TempoTrack seq = readSequence(stream);
                seq.setTrack(track);
                seq.setTick(event.getTick());
                return;
            }
            case 3: {
                hasEvents = true;
                TimbreTrack timbre = readSystemData(stream);
                timbre.setTrack(track);
                timbre.setTick(event.getTick());
                return;
            }
            case 4: {
                hasEvents = true;
                PacketWriter wtr = readVoiceCommon(stream);
                wtr.setTrack(track);
                wtr.setTick(event.getTick());
                return;
            }
            case 5: {
                hasEvents = true;
                PacketWriter wtr = readSceneOne(stream);
                // Scene and step-sequence packets record only their own tick. write() places the
                // matching single-part events at getSceneOneTick(), getSceneTwoTick() and
                // getStepSequenceTick().
                wtr.setSceneOneTick(event.getTick());
                return;
            }
            case 6: {
                hasEvents = true;
                PacketWriter wtr = readSceneTwo(stream);
                wtr.setSceneTwoTick(event.getTick());
                return;
            }
            case 7:
                hasEvents = true;
                // Effect, system, sequencer and rhythm settings keep no track or tick.
                readReverb(stream);
                return;
            case 8: {
                hasEvents = true;
                PacketWriter wtr = readStepSequence(stream);
                wtr.setStepSequenceTick(event.getTick());
                return;
            }
            case 9: {
                hasEvents = true;
                PacketWriter wtr = readPlgVoice(stream);
                wtr.setTrack(track);
                wtr.setTick(event.getTick());
                return;
            }
            case 10: {
                hasEvents = true;
                PacketWriter wtr = readAn200Voice(stream);
                wtr.setTrack(track);
                wtr.setTick(event.getTick());
                return;
            }
            case 11:
                hasEvents = true;
                readExpression(stream);
                return;
            case 12:
                hasEvents = true;
                readModulation(stream);
                return;
            case 13:
                hasEvents = true;
                readPitchBend(stream);
                return;
            case 14:
            case 15:
            case 16:
                hasEvents = true;
                readEffect(stream);
                return;
            case 17:
                hasEvents = true;
                readKeyData(stream);
                return;
            case 18:
            case 19:
            case 20:
            case 21:
                hasEvents = true;
                readEq(stream);
                return;
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                hasEvents = true;
                readLowerMeasure(stream);
                return;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                hasEvents = true;
                readUpperMeasure(stream);
                return;
            default: {

                // keep unknown messages as plain MIDI events
                events.add(event);
                // Unrecognised messages join the plain events with their track, so write() writes
                // them back.
                eventTracks.add(Integer.valueOf(track));
                return;
            }
        }

    } //dispatch()

    /**
     * Scans a Midi file's system exclusive messages and sets the flags for
     * the packet types found.
     * 
     * @param file
     *     file to scan
     */
    public static void scan(File file) throws IOException {

        // Initialize flags
        resetFlags();

        // Read MIDI sequence from file
        Sequence sequence;

        // The flags were cleared above, so on invalid data they stay cleared and the error is only
        // reported.
        try {
            sequence = MidiSystem.getSequence(file);
        }
        catch (InvalidMidiDataException e) {
            Log.error("Application Error", e);
            return;
        }

        // Process MIDI events from sequence
        if (sequence != null) {

            // Get all tracks from the sequence and loop through them
            Track[] tracks = sequence.getTracks();

            for (int j = 0; j < tracks.length; j++) {

                // Get a track from the sequence
                Track track = tracks[j];

                // Loop through the entire track for the synth messages
                for (int i = 0; i < track.size(); i++) {

                    // Get a synth message from the track
                    MidiEvent event = track.get(i);
                    MidiMessage message = event.getMessage();

                    // Check for sysex message
                    if (message instanceof SysexMessage) {

                        // Every sysex event is scanned on its own, continuation fragments
                        // included; nothing is joined here.
                        BufferedInputStream stream = new BufferedInputStream(
                            new ByteArrayInputStream(
                                ((SysexMessage)message).getMessage()
                            )
                        );

                        setFlagForType(stream);
                        skipHeader(stream);
                    }
                }
            }
        }

    } //scan()

    /**
     * Saves to a Midi file.
     *
     * @param file
     *     file to write to
     *
     * @return
     *     true if the file was written successfully
     */
    public final boolean write(File file) throws IOException {

        Sequence      sequence;
        Track         track;

        // This requires a file format stored on the device, as read() sets it. The division type,
        // resolution and file type of that file are reused.
        try {
            // Create new Sequence using the original division type settings
            sequence  = new Sequence(
                device.getMidiFileFormat().getDivisionType(),
                device.getMidiFileFormat().getResolution()
            );

            // Create new track and add all MIDI events to it
            track = sequence.createTrack();
            // All events go into one new track, the kept plain events first and then the generated
            // ones. Track.add() orders them by tick.
            Vector messages = device.getMessages();

            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    track.add((MidiEvent)messages.get(i));
                }
            }

            // Add global events
            if (device.hasSystemData()) {

                // The tempo event is placed at the system data's own tick.
                TempoEvent event = new TempoEvent(device.getSystemData(), 0);
                track.add(
                    new MidiEvent(sx(event), device.getSystemData().getTick())
                );
            }

            if (device.hasVoices()) {

                PatternPartList voices = device.getVoices();

                // Add packet events for ANS and AN2 family devices
                if (device.isAnsFamily() || device.isAn2Family()) {

                    // Add packet builder events
                    for (int j = 0; j < voices.getChildCount(); j++) {

                        // ANS and AN2 devices get one packet per part at the part's tick. AN2
                        // devices also get expression, modulation and pitch bend events at the
                        // same tick.
                        PacketWriter  wtr = voices.getPart(j);
                        PacketBuilder     pb = new PacketBuilder(wtr, 0);

                        track.add(new MidiEvent(sx(pb), wtr.getTick()));

                        if (device.isAn2Family()) {

                            ExpressionEvent ee = new ExpressionEvent(wtr, 0);
                            ModulationEvent me = new ModulationEvent(wtr, 0);
                            PitchBendEvent  pe = new PitchBendEvent(wtr, 0);

                            track.add(new MidiEvent(sx(ee), wtr.getTick()));
                            track.add(new MidiEvent(sx(me), wtr.getTick()));
                            track.add(new MidiEvent(sx(pe), wtr.getTick()));
                        }
                    }
                }
                else {

                    // A single part is written as separate bank, program, control and pan events,
                    // each at its own recorded tick. Reverb goes at the pan tick, and only when
                    // present.
                    if (voices.getChildCount() == 1) {
                        
                        PacketWriter  wtr = voices.getPart(0);

                        VoiceCommonMessage bs = new VoiceCommonMessage(wtr, 0);
                        SceneOneMessage pe = new SceneOneMessage(wtr, 0);
                        SceneTwoMessage ce = new SceneTwoMessage(wtr, 0);
                        PanEvent pn = new PanEvent(wtr, 0);

                        track.add(new MidiEvent(sx(bs), wtr.getTick()));
                        track.add(new MidiEvent(sx(pe), wtr.getSceneOneTick()));
                        track.add(new MidiEvent(sx(ce), wtr.getSceneTwoTick()));
                        track.add(new MidiEvent(sx(pn), wtr.getStepSequenceTick()));

                        if (wtr.hasReverb()) {

                            ReverbEvent re = new ReverbEvent(wtr, 0);
                            track.add(new MidiEvent(sx(re), wtr.getStepSequenceTick()));
                        }
                    }
                    else {
                        // With several parts, each part is written as one pattern event at its
                        // tick.
                        for (int i = 0; i < voices.getChildCount(); i++) {

                            PacketWriter   wtr = voices.getPart(i);
                            PatternEvent   evt = new PatternEvent(wtr, 0);

                            track.add(new MidiEvent(sx(evt), wtr.getTick()));
                        }
                    }
                }
            }

            // Add sequences
            if (device.hasSequences()) {
                // Each tempo track is written as a SongEndEvent at its own tick.
                for (int i = 0; i < device.getSequences().getChildCount(); i++) {

                    TempoTrack   seq = device.getSequences().getTrack(i);
                    SongEndEvent event = new SongEndEvent(seq, 0);

                    track.add(new MidiEvent(sx(event), seq.getTick()));
                }
            }

            // Add songs
            if (device.hasSongs()) {
                for (int i = 0; i < device.getSongs().getChildCount(); i++) {

                    Song song = device.getSongs().getSong(i);

                    // The 256 here matches the number of measures each Song creates.
                    for (int j = 0; j < 256; j++) {
                        SongMeasure  data = song.getMeasure(j);

                        // A measure is written if it was read, changed, or Settings.forceWrite is
                        // set. Otherwise untouched default measures are left out.
                        if (data.isLoaded() ||
                            data.isModified() ||
                            Settings.forceWrite) {

                            // Measures below 128 and from 128 on use
                            // different messages
                            if (j < 128) {
                                // Measures 0 to 127 go out as NoteOnEvent and 128 to 255 as
                                // SongMeasureExtMessage, all at tick 0.
                                NoteOnEvent event = new NoteOnEvent(data, 0);
                                track.add(new MidiEvent(sx(event), 0));
                            }
                            else {
                                SongMeasureExtMessage event = new SongMeasureExtMessage(data, 0);
                                track.add(new MidiEvent(sx(event), 0));
                            }
                        }
                    }
                }
            }

            // Save new sequence to file
            MidiSystem.write(
                sequence,
                device.getMidiFileFormat().getType(),
                file
            );

            // Only invalid MIDI data gives false; an IOException from writing propagates to the
            // caller.
            return true;
        }
        catch (InvalidMidiDataException e) {
            Log.error("Application Error", e);
            return false;
        }

    } //write()

    /** A copy as javax.sound.midi.SysexMessage, the only sysex class MidiSystem.write takes. */
    private static MidiMessage sx(MidiMessage m) throws InvalidMidiDataException {
        return new SysexMessage(m.getMessage(), m.getLength());
    }

} //MidiFile
