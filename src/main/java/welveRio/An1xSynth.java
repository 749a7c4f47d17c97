/*
 * Models one synthesizer dataset, with its voices, step sequences, songs, system data and global
 * settings, either read from one of several file formats or standing for a live device. The
 * constructor builds only the parts that suit the given type and registers them as children. The
 * fields voices, sequences, songs, systemData and globalData mirror that child list and must be
 * kept in step with it. loadFile probes the file with each codec, rebuilds the parts and lets a
 * parser fill them, while save picks a writer from fileType. transmit and writeItems send changed
 * items to a MIDI port, using resolveVoice and the port's synth model to pick the message sequence
 * for each voice.
 */
package welveRio;

import welveRio.midi.PasteOps;

import app.an1x.extra.AuxData;
import app.an1x.sequence.TempoTrack;
import app.an1x.sequence.TempoTrackList;
import app.an1x.system.TimbreTrack;
import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;
import app.an1x.voice.SequenceAssignment;
import app.presetlist.PresetPatternNameList;
import app.presetlist.RhythmInstrumentList;
import app.song.Song;
import app.song.SongCollection;
import app.song.SongMeasure;
import app.system.SystemSetting;
import app.format.An1FileCodec;
import app.format.AnpFileCodec;
import app.format.AnsFileCodec;
import app.format.MidiFile;
import app.format.PlgAnFileCodec;
import app.format.SysexFile;

import common.Application;
import common.FileType;
import common.Log;
import common.MidiStatus;
import common.Selection;
import common.synth.AFile;
import common.synth.EntryTable;
import app.format.FormatException;
import common.synth.Settings;
import common.synth.SynthItem;
import common.synth.mapping.Conversion;
import common.synth.mapping.IndexMap;
import common.synth.midi.ChecksumException;
import common.synth.midi.MidiLink;
import common.synth.midi.Port;
import common.synth.midi.SysexMessage;
import common.synth.midi.SysexRequest;
import common.synth.midi.TransferException;

import library.Library;
import library.SequenceEntry;
import library.SongEntry;
import library.VoiceEntry;

import sysex.SynthSettings;
import sysex.an1x.PanEvent;
import sysex.an1x.PatternEvent;
import sysex.an1x.Payload;
import sysex.an1x.PerformanceRequest;
import sysex.an1x.SceneOneMessage;
import sysex.an1x.SceneOneRequest;
import sysex.an1x.SceneTwoMessage;
import sysex.an1x.SceneTwoRequest;
import sysex.an1x.SongEndEvent;
import sysex.an1x.SystemDataRequest;
import sysex.an1x.TempoEvent;
import sysex.an1x.VoiceBulkRequest;
import sysex.an1x.VoiceCommonMessage;
import sysex.an1x.VoiceCommonRequest;
import sysex.an200.An200SceneOneMessage;
import sysex.an200.An200SceneTwoMessage;
import sysex.an200.An200VoiceCommonMessage;
import sysex.an200.BulkEffectControlMessage;
import sysex.an200.BulkKeyOffsetMessage;
import sysex.an200.BulkSceneOneMessage;
import sysex.an200.BulkSceneTwoMessage;
import sysex.an200.BulkSequenceMessage;
import sysex.an200.BulkVoiceCommonMessage;
import sysex.an200.BulkVoiceEqMessage;
import sysex.an200.EffectControlMessage;
import sysex.an200.KeyOffsetMessage;
import sysex.an200.NoteOnEvent;
import sysex.an200.SongMeasureExtMessage;
import sysex.an200.SystemSettingMessage;
import sysex.an200.VoiceEqMessage;
import app.header.FrameHeader;
import app.packet.PacketBuilder;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.undo.UndoableEditSupport;

/**
 * The child list is positional: registerChildren adds parts in a fixed order, setSongs and
 * detachSongs find songs at index 1 or 0, and detachVoices expects the voice list at index 0.
 */
public class An1xSynth extends AFile {
    /**
     * The constructor places this flavor in slot 0 of the inherited flavors array.
     */
    public static final DataFlavor FLAVOR = new DataFlavor(An1xSynth.class, "AN1X Synth");
    private PatternPartList voices;
    private TimbreTrack systemData;
    private SystemSetting globalData;
    private TempoTrackList sequences;
    private SongCollection songs;
    /**
     * The constructor fills this with a fixed per-type byte block, and setHeaderBytes can replace
     * it; the codecs can reach it through getHeaderBytes.
     */
    private byte[] headerBytes;
    private byte[] trailerBytes;
    /**
     * Set by createVoices, by the ANP and ANS load paths and by addPendingNote or
     * addPendingWarning, then rebuilt from the voices by refreshVoiceFlags after each load.
     */
    private boolean plgFamily;
    /**
     * Set by createVoices, the AN2 load path and setVoices, cleared by detachVoices, and rebuilt
     * from the voices by refreshSongFlags after each load.
     */
    private boolean an200Family;
    /**
     * Collects FrameHeader objects passed to addPendingNote; getPendingNotes returns this same
     * vector, so callers see later additions.
     */
    private Vector pendingNotes;
    private Vector pendingWarnings;
    private AuxData auxData = null;
    private RhythmInstrumentList rhythmInstruments = null;
    private PresetPatternNameList presetPatternNames = null;
    /**
     * Only stored and returned here through getMessages and setMessages; nothing in this class
     * reads it.
     */
    private Vector messages;
    /**
     * Stays null until getMidiFileFormat first builds a default, unless setMidiFileFormat supplies
     * one first.
     */
    private javax.sound.midi.MidiFileFormat midiFormat;
    private Vector eventTracks;
    /**
     * Computed once when the class loads; when assertions are on, the null checks below throw
     * AssertionError before their plain null or false returns are reached.
     */
    private static boolean assertionsDisabled = !An1xSynth.class.desiredAssertionStatus();

    /**
     * Uses 128 voices and asks for both sequences and system data; the type still decides which
     * parts are actually made.
     */
    public An1xSynth(File file, FileType type) {
	this(file, type, 128, true, true);
    }

    /**
     * voiceCount 0 leaves the object without a voice list. copyAs passes its two per-target flags
     * in the createSeqs and ensureSystem positions.
     */
    public An1xSynth(File file, FileType type, int voiceCount, boolean createSeqs, boolean ensureSystem) {
	super(null, 0, FileType.AN1X_SYNTHESIZER, file, type);
	modelName = "AN1x Synth Model";
	modelNameLength = modelName.length();
	flavors[0] = FLAVOR;
	// createVoices also sets plgFamily or an200Family from fileType, so this call has an effect on
	// the family flags as well as on the voice list.
	if (voiceCount != 0)
	    createVoices(voiceCount);
	// AN2 and the three AN200 types never get a sequence list, whatever createSeqs says.
	if (type != FileType.AN2 && type != FileType.AN200_SYX
	    && type != FileType.AN200_MID && type != FileType.AN200_SYNTHESIZER && createSeqs)
	    createSequences();
	// AN200 types get a song collection only while the an200SongsEnabled setting is on; no other
	// type gets one here.
	if (type == FileType.AN200_SYX || type == FileType.AN200_MID || type == FileType.AN200_SYNTHESIZER) {
	    if (Settings.an200SongsEnabled)
		ensureSongs();
	}
	// The exclusion test reads the type argument, while the branch below reads the fileType field.
	// An AN200 synthesizer gets a SystemSetting in globalData; the remaining allowed types get a
	// TimbreTrack through ensureSystemData.
	if (type != FileType.ANS && type != FileType.AN2 && type != FileType.AN200_SYX && ensureSystem) {
	    if (fileType == FileType.AN200_SYNTHESIZER) {
		if (globalData == null)
		    globalData = new SystemSetting(this);
		modified = true;
	    } else
		ensureSystemData();
	}
	// These aux parts must exist before registerChildren, because for these three types it adds
	// them with no null check.
	if (fileType == FileType.AN1X_SYNTHESIZER || fileType == FileType.PLG150AN_SYNTHESIZER
	    || fileType == FileType.AN200_SYNTHESIZER)
	    auxData = new AuxData(this);
	if (fileType == FileType.AN200_SYNTHESIZER) {
	    presetPatternNames = new PresetPatternNameList(this);
	    rhythmInstruments = new RhythmInstrumentList(this);
	}
	// Runs after every part that this constructor can make exists, so the child list holds them in
	// registerChildren's fixed order.
	registerChildren();
	// Each type gets a fixed header block, 14 bytes for ANS and AN2 and 26 bytes otherwise, plus a
	// 20-byte trailer that is all zero except byte 4 in the ANS case.
	if (type == FileType.ANS) {
	    headerBytes = new byte[14];
	    headerBytes[0] = 80;
	    headerBytes[1] = 76;
	    headerBytes[2] = 71;
	    headerBytes[3] = 45;
	    headerBytes[4] = 65;
	    headerBytes[5] = 78;
	    headerBytes[6] = 32;
	    headerBytes[7] = 83;
	    headerBytes[8] = 32;
	    headerBytes[9] = 86;
	    headerBytes[10] = 48;
	    headerBytes[11] = 46;
	    headerBytes[12] = 48;
	    headerBytes[13] = 49;
	    trailerBytes = new byte[20];
	    trailerBytes[4] = 1;
	} else if (type == FileType.ANP) {
	    headerBytes = new byte[26];
	    headerBytes[0] = 49;
	    headerBytes[1] = 46;
	    headerBytes[2] = 48;
	    headerBytes[3] = 48;
	    headerBytes[4] = 98;
	    headerBytes[5] = 0;
	    headerBytes[6] = 0;
	    headerBytes[7] = 0;
	    headerBytes[8] = 3;
	    headerBytes[9] = 0;
	    headerBytes[10] = 50;
	    headerBytes[11] = 46;
	    headerBytes[12] = 48;
	    headerBytes[13] = 51;
	    headerBytes[14] = 0;
	    headerBytes[15] = 69;
	    headerBytes[16] = 81;
	    headerBytes[17] = 49;
	    headerBytes[18] = 49;
	    headerBytes[19] = 48;
	    headerBytes[20] = 0;
	    headerBytes[21] = -128;
	    headerBytes[22] = 0;
	    headerBytes[23] = 1;
	    headerBytes[24] = 0;
	    headerBytes[25] = -64;
	    trailerBytes = new byte[20];
	} else if (type == FileType.AN2) {
	    headerBytes = new byte[14];
	    headerBytes[0] = 65;
	    headerBytes[1] = 78;
	    headerBytes[2] = 50;
	    headerBytes[3] = 48;
	    headerBytes[4] = 48;
	    headerBytes[5] = 32;
	    headerBytes[6] = 65;
	    headerBytes[7] = 76;
	    headerBytes[8] = 32;
	    headerBytes[9] = 86;
	    headerBytes[10] = 49;
	    headerBytes[11] = 46;
	    headerBytes[12] = 48;
	    headerBytes[13] = 48;
	    trailerBytes = new byte[20];
	} else {
	    headerBytes = new byte[26];
	    headerBytes[0] = 49;
	    headerBytes[1] = 46;
	    headerBytes[2] = 48;
	    headerBytes[3] = 48;
	    headerBytes[4] = 98;
	    headerBytes[5] = 0;
	    headerBytes[6] = 0;
	    headerBytes[7] = 0;
	    headerBytes[8] = 3;
	    headerBytes[9] = 0;
	    headerBytes[10] = 49;
	    headerBytes[11] = 46;
	    headerBytes[12] = 48;
	    headerBytes[13] = 51;
	    headerBytes[14] = 0;
	    headerBytes[15] = 0;
	    headerBytes[16] = 0;
	    headerBytes[17] = 0;
	    headerBytes[18] = 0;
	    headerBytes[19] = 0;
	    headerBytes[20] = 0;
	    headerBytes[21] = -128;
	    headerBytes[22] = 0;
	    headerBytes[23] = 1;
	    headerBytes[24] = 0;
	    headerBytes[25] = -64;
	    trailerBytes = new byte[20];
	}
	// Both vectors start empty and stay owned by this object; the getters hand out the vectors
	// themselves.
	pendingNotes = new Vector();
	pendingWarnings = new Vector();
    }

    /**
     * Rebuilds the child list from scratch in the order voices, sequences, songs, systemData,
     * globalData, then the aux parts. Null parts are skipped, so the later parts move to lower
     * indices; for example, with no voices and no sequences the songs become child 0.
     */
    private void registerChildren() {
	children.clear();
	if (voices != null)
	    addChild(voices);
	if (sequences != null)
	    addChild(sequences);
	if (songs != null)
	    addChild(songs);
	if (systemData != null)
	    addChild(systemData);
	if (globalData != null)
	    addChild(globalData);
	// After loadMidi or loadSysex the file type is a MID or SYX type, so the aux parts are not
	// re-added on those paths even though the constructor may have made them.
	if (fileType == FileType.AN1X_SYNTHESIZER
	    || fileType == FileType.PLG150AN_SYNTHESIZER
	    || fileType == FileType.AN200_SYNTHESIZER)
	    addChild(auxData);
	if (fileType == FileType.AN200_SYNTHESIZER) {
	    addChild(presetPatternNames);
	    addChild(rhythmInstruments);
	}
    }

    /**
     * An existing collection is kept as is, but the object is marked modified in either case.
     */
    private void ensureSongs() {
	if (songs == null)
	    songs = new SongCollection(this);
	modified = true;
    }

    /**
     * The index is 1 when a voice list exists and 0 otherwise, which is the same rule detachSongs
     * uses to remove it.
     */
    public final void setSongs(SongCollection songcollection) {
	songs = songcollection;
	insertChild(hasVoices() ? 1 : 0, songs);
	modified = true;
	fireChange();
    }

    /**
     * The voices go in at index 0, where detachVoices looks for them. Setting an200Family makes
     * isAn2Family true and turns on the song-measure checks in isLinked, findRelatedSongs and
     * describeLinks.
     */
    public final void setVoices(PatternPartList patternpartlist) {
	voices = patternpartlist;
	an200Family = true;
	insertChild(0, patternpartlist);
	modified = true;
	fireChange();
    }

    /**
     * Returns whatever songs held before, and removes the child at index 1 when voices exist, else
     * index 0.
     */
    public final SongCollection detachSongs() {
	SongCollection songcollection = songs;
	if (hasVoices())
	    removeChild(1);
	else
	    removeChild(0);
	songs = null;
	modified = true;
	fireChange();
	return songcollection;
    }

    /**
     * Always removes child 0, so the voice list must be the first child. Clearing an200Family
     * makes isAn2Family depend on the file type alone again.
     */
    public final PatternPartList detachVoices() {
	PatternPartList patternpartlist = voices;
	removeChild(0);
	voices = null;
	an200Family = false;
	modified = true;
	fireChange();
	return patternpartlist;
    }

    /**
     * Keeps an existing TimbreTrack and marks the object modified either way.
     */
    private void ensureSystemData() {
	if (systemData == null)
	    systemData = new TimbreTrack(this);
	modified = true;
    }

    /**
     * Always replaces any existing sequence list with a fresh one.
     */
    private void createSequences() {
	sequences = new TempoTrackList(this);
    }

    /**
     * Maps the file type to a format code: 0 for the AN1x types, 1 for the ANS, ANP and PLG150-AN
     * types, and 2 for AN2 and the AN200 types. Each new voice gets that code as its third
     * constructor argument.
     */
    private void createVoices(int count) {
	int i = 0;
	if (fileType == FileType.ANS || fileType == FileType.ANP || fileType == FileType.PLG150AN_SYX
	    || fileType == FileType.PLG150AN_MID || fileType == FileType.PLG150AN_SYNTHESIZER) {
	    i = 1;
	    plgFamily = true;
	} else if (fileType == FileType.AN2 || fileType == FileType.AN200_SYX
		   || fileType == FileType.AN200_MID || fileType == FileType.AN200_SYNTHESIZER) {
	    i = 2;
	    an200Family = true;
	}
	if (voices == null)
	    voices = new PatternPartList(this);
	// An existing list is reused but emptied first, so after the loop it holds exactly count
	// voices with indices 0 to count - 1.
	voices.clearChildren();
	for (int index = 0; index < count; index++)
	    voices.addChild(new PacketWriter(voices, index, i));
	modified = true;
    }

    /**
     * Without force, the autoTransmit setting alone decides whether anything is sent.
     */
    public final void transmit(An1xFactory factory, Port port) {
	transmit(factory, port, false);
    }

    @Override
    public final void transmit(Component component, Port port, boolean force) {
	// Only the three live synthesizer types send anything; for file-backed objects this method
	// does nothing.
	if (fileType == FileType.AN1X_SYNTHESIZER || fileType == FileType.PLG150AN_SYNTHESIZER
	    || fileType == FileType.AN200_SYNTHESIZER) {
	    // Sending needs transmission enabled, a ready MIDI system, and then either autoTransmit or
	    // an explicit force.
	    boolean bool = Settings.transmitEnabled && MidiStatus.isReady();
	    if (bool) {
		bool = Settings.autoTransmit || force;
		if (bool) {
		    // Changed items are gathered in the order voices, sequences, songs, system data,
		    // global data, and writeItems sends them in that order.
		    Vector vector = new Vector();
		    if (voices != null) {
			for (int i = 0; i < voices.getChildCount(); i++) {
			    PacketWriter packetwriter;
			    if ((packetwriter = voices.getVoice(i)).isChanged())
				vector.add(packetwriter);
			}
		    }
		    if (sequences != null) {
			for (int i = 0; i < sequences.getChildCount(); i++) {
			    TempoTrack temposequence;
			    if (((temposequence = sequences.getSequence(i)).isChanged()))
				vector.add(temposequence);
			}
		    }
		    if (songs != null) {
			for (int i = 0; i < songs.getChildCount(); i++) {
			    Song song;
			    if ((song = songs.getSong(i)).isChanged())
				vector.add(song);
			}
		    }
		    if (systemData != null && systemData.isChanged())
			vector.add(systemData);
		    if (globalData != null && globalData.isChanged())
			vector.add(globalData);
		    // writeItems handles its own exceptions, so the change flags are reset after it
		    // returns even when it stopped early through an error or a cancel.
		    if (vector.size() != 0) {
			writeItems(component, vector.toArray(), port);
			resetChanges();
		    }
		}
	    }
	}
    }

    /**
     * Opens the port, shows a progress monitor whose maximum is the item count, and sends each
     * item with the routine for its type, pausing for the packet delay after each one. The finally
     * block always closes the monitor and the port and ends the transmission, whether the loop
     * finished, was cancelled or failed.
     */
    public final void writeItems(Component component, Object[] data, Port destination) {
	ProgressMonitor monitor = null;
	try {
	    int i = data.length;
	    MidiLink.open(destination);
	    monitor = new ProgressMonitor(component,(new StringBuilder()).append("Writing Data to the ").append(SynthSettings.getSynthName(destination)).append(" ").append(Port.describe(destination)).append(". Please Wait ...").toString(),"",0,i);
	    monitor.setProgress(0);
	    // Zero delays make the monitor appear at once instead of waiting to judge how long the
	    // work will take.
	    monitor.setMillisToDecideToPopup(0);
	    monitor.setMillisToPopup(0);
	    for (int j = 0; j < data.length; j++) {
		// Progress is set before the item is sent, so during item j the bar shows j items done.
		monitor.setProgress(j);
		SynthItem syntheditem = (SynthItem) data[j];
		if (Settings.logTransmission) {
		    Log.debug((new StringBuilder()).append("Transmitting to Memory ").append(syntheditem.getTypeName()).append(" ").append(syntheditem.toString()).toString());
		}
		try {
		    // Voices go out through sendVoiceParts, which uses the bulk-style memory messages, not
		    // the edit-buffer set that sendVoice uses.
		    if (syntheditem instanceof PacketWriter) {
			PacketWriter packetwriter;
			monitor.setNote((new StringBuilder()).append("Voices: ").append((packetwriter = (PacketWriter) syntheditem).getNumberString()).append(": ").append(packetwriter.getName()).toString());
			sendVoiceParts(packetwriter, destination);
		    } else if (syntheditem instanceof TempoTrack) {
			TempoTrack temposequence;
			monitor.setNote((new StringBuilder()).append("Sequence: ").append((temposequence = (TempoTrack) syntheditem).getNumberString()).append(": ").append(temposequence.getName()).toString());
			exportPerformance(temposequence, destination);
		    } else if (syntheditem instanceof Song) {
			Song song;
			monitor.setNote((new StringBuilder()).append("Song: ").append((song = (Song) syntheditem).getNumberString()).append(": ").append(song.getDisplayName()).toString());
			exportSong(song, destination);
		    } else if (syntheditem instanceof TimbreTrack)
			exportSystem(systemData, destination);
		    else if (syntheditem instanceof SystemSetting)
			exportSystemSetting(globalData, destination);
		    // Cancel is checked only after an item is sent, so the item in progress always goes
		    // out in full.
		    if (monitor.isCanceled())
			break;
		    MidiLink.pause(MidiLink.getPacketDelay());
		} catch(Exception e) {
		    Log.error("Application Error", e);
		    JOptionPane.showMessageDialog(component,e.getMessage(), (new StringBuilder()).append(Application.getTitle()).append(" Error").toString(),0);
		    break;
		}
	    }
	} catch(Exception e) {
	    Log.error("Application Error", e);
	    JOptionPane.showMessageDialog(component,e.getMessage(), (new StringBuilder()).append(Application.getTitle()).append(" Error").toString(),0);
	}
	finally {
	    if (monitor != null)
		monitor.close();
	    MidiLink.close(destination);
	    endTransmission();
	}
    }

    /**
     * Returns the stored array itself, so a caller that changes it changes this object's header.
     */
    public final byte[] getHeaderBytes() {
	return headerBytes;
    }

    public final byte[] getTrailerBytes() {
	return trailerBytes;
    }

    /**
     * Selection numbers are 1-based while child indices are 0-based; for example, type 0 with
     * number 5 returns the voice at index 4. Type 10 maps to sequences, and any other type gives
     * null.
     */
    @Override
    public final SynthItem getSelectedItem() {
	switch (Selection.getType()) {
	default:
	    return null;

	case 0:
	    return voices.getVoice(Selection.getNumber() - 1);

	case 10:
	    return sequences.getSequence(Selection.getNumber() - 1);
	}
    }

    /**
     * For a voice, collects the song measures that use it; for a sequence held in a
     * TempoTrackList, collects the voices whose sequence range covers its index. Any other item
     * gives an empty vector.
     */
    @Override
    public final Vector findRelatedSongs(SynthItem syntheditem) {
	if(!assertionsDisabled && syntheditem == null) throw new AssertionError();
	if (syntheditem == null)
	    return null;
	Vector vector = new Vector();
	if (syntheditem instanceof PacketWriter) {
	    PacketWriter packetwriter = (PacketWriter) syntheditem;
	    if (an200Family && songs != null) {
		for (int i = 0; i < songs.getChildCount(); i++) {
		    Song song = songs.getSong(i);
		    for (int measure = 0; measure < 256; measure++) {
			SongMeasure songmeasure = song.getMeasure(measure);
			// Measure voice numbers are offset by 256, so a measure with voice number 259 links to
			// the voice at index 3. Every song is scanned across all 256 measures, and only while
			// an200Family is set.
			if (packetwriter.getIndex() == (songmeasure.getPatchValue() - 256))
			    vector.add(songmeasure);
		    }
		}
	    }
	} else if (syntheditem instanceof TempoTrack) {
	    TempoTrack temposequence = (TempoTrack) syntheditem;
	    if (temposequence.getParent() instanceof TempoTrackList) {
		for (int i = 0; i < voices.getChildCount(); i++) {
		    PacketWriter packetwriter = voices.getVoice(i);
		    if (isVoiceInRange(temposequence.getIndex(), packetwriter))
			vector.add(packetwriter);
		}
	    }
	}
	return vector;
    }

    /**
     * Only a voice whose assignment has mode 1 and target above 2 has sequences. The count is
     * getSequenceSetting() - 37, starting at the assignment's start; for example, setting 40 with
     * start 10 gives sequences 10, 11 and 12. A setting of 37 or less gives an empty vector.
     */
    public final Vector findSequencesForVoice(PacketWriter packetwriter) {
	Vector vector = new Vector();
	SequenceAssignment assignment;
	if ((assignment = (packetwriter.getSequenceAssignment())).getMode() == 1) {
	    if (assignment.getTarget() > 2) {
		int i = packetwriter.getSequenceSetting() - 37;
		for (int offset = 0; offset < i; offset++)
		    vector.add(sequences.getSequence(assignment.getStart() + offset));
	    }
	}
	return vector;
    }

    @Override
    public final String getTypeName() {
	return "Synth";
    }

    public final TimbreTrack getSystemData() {
	return systemData;
    }

    public final SystemSetting getGlobalData() {
	return globalData;
    }

    public final SongCollection getSongs() {
	return songs;
    }

    public final TempoTrackList getSequences() {
	return sequences;
    }

    public final PatternPartList getVoices() {
	return voices;
    }

    /**
     * Plain loading treats checksum errors as fatal by passing true for failOnChecksum.
     */
    @Override
    public final boolean load(Component component, boolean flag) throws FormatException, IOException, InvalidMidiDataException {
	return loadFile(component, flag, true);
    }

    /**
     * Tries the codecs in the order AN1, ANP, ANS, AN2, SysEx, MIDI and uses the first that
     * accepts the file; detectFileType tries ANS before ANP. A file that no branch accepts loads
     * nothing and gives false.
     */
    public final boolean loadFile(Component component, boolean flag, boolean failOnChecksum) throws FormatException, IOException, InvalidMidiDataException {
	if (!assertionsDisabled && component == null)
	    throw new AssertionError();
	boolean updated = false;
	try {
	    // The AN1 and ANP paths always give true once the read returns without throwing.
	    if (An1FileCodec.accepts(file)) {
		fileType = FileType.AN1;
		new An1FileCodec();
		An1FileCodec.read(file, this);
		updated = true;
	    } else if (PlgAnFileCodec.accepts(file)) {
		fileType = FileType.ANP;
		new PlgAnFileCodec();
		PlgAnFileCodec.read(file, this);
		plgFamily = true;
		updated = true;
	    } else if (AnsFileCodec.accepts(file)) {
		fileType = FileType.ANS;
		AnsFileCodec ansCodec;
		(ansCodec = new AnsFileCodec()).read(file, this);
		plgFamily = true;
		// With failOnChecksum false, checksum errors are tolerated and the load still gives true.
		if (ansCodec.hasChecksumErrors()) {
		    if (failOnChecksum)
			throw new FormatException
				  ("File has Checksum Errors");
		}
		ansCodec.hasChecksumErrors();
		updated = true;
	    } else if (AnpFileCodec.accepts(file)) {
		fileType = FileType.AN2;
		AnpFileCodec anpCodec;
		(anpCodec = new AnpFileCodec()).read(file, this);
		an200Family = true;
		if (anpCodec.hasChecksumErrors()) {
		    if (failOnChecksum)
			throw new FormatException
				  ("File has Checksum Errors");
		}
		anpCodec.hasChecksumErrors();
		updated = true;
	    } else if (SysexFile.accepts(file)) {
		SysexFile.scan(file);
		if (SysexFile.isAn1xFile())
		    updated = !loadSysex(failOnChecksum);
		else if (SysexFile.isPlg150File())
		    updated = !loadSysex(failOnChecksum);
		else if (SysexFile.isAn200File())
		    updated = !loadSysex(failOnChecksum);
	    } else if (MidiFile.accepts(file)) {
		MidiFile.scan(file);
		if (MidiFile.isAn1xFile())
		    updated = !loadMidi(failOnChecksum);
		else if (MidiFile.isPlg150File())
		    updated = !loadMidi(failOnChecksum);
		else if (MidiFile.isAn200File())
		    updated = !loadMidi(failOnChecksum);
	    }
	    // Whatever the reader set, the family flags are rebuilt from the loaded voices here. The
	    // change flags are reset so a freshly loaded file starts unchanged.
	    resetChanges();
	    refreshVoiceFlags();
	    refreshSongFlags();
	    return updated;
	} catch(FormatException e) {
	    resetChanges();
	    refreshVoiceFlags();
	    refreshSongFlags();
	    throw e;
	}
    }

    /**
     * Sets the file type from the static scan, throws for an unknown model, then drops every part
     * and child and makes only the parts the scan reports. Gives true when the parser found
     * checksum errors and flag allowed them.
     */
    private boolean loadMidi(boolean flag) throws FormatException, IOException, InvalidMidiDataException {
	fileType = FileType.AN1X_MID;
	MidiFile.scan(file);
	if (MidiFile.isAn1xFile())
	    fileType = FileType.AN1X_MID;
	else if (MidiFile.isPlg150File())
	    fileType = FileType.PLG150AN_MID;
	else if (MidiFile.isAn200File())
	    fileType = FileType.AN200_MID;
	else
	    throw new FormatException("Unsupported MIDI File");
	voices = null;
	sequences = null;
	songs = null;
	systemData = null;
	globalData = null;
	children.clear();
	if (MidiFile.containsAn1xVoices() || MidiFile.containsPlgVoices()
	    || MidiFile.containsAn200Voices()) {
	    // A single-voice file gets one voice; otherwise the count the scan reports is used.
	    if (MidiFile.isSingleVoice())
		createVoices(1);
	    else
		createVoices(MidiFile.getVoiceCount());
	}
	if (MidiFile.containsSequences())
	    createSequences();
	if (SysexFile.containsSongs() || (fileType == FileType.AN200_MID) && Settings.an200SongsEnabled)
	    ensureSongs();
	if (MidiFile.containsSystemData())
	    ensureSystemData();
	// The new parts are registered as children before the parser reads the file into them.
	registerChildren();
	MidiFile midiFileParser = new MidiFile(this);
	midiFileParser.read(file);
	if (midiFileParser.hasChecksumErrors()) {
	    if (flag)
		throw new FormatException
			  ("File has Checksum Errors");
	}
	return midiFileParser.hasChecksumErrors();
    }

    /**
     * Same steps as loadMidi, but uses the SysEx scanner and parser and the SYX file types.
     */
    private boolean loadSysex(boolean flag)
	throws FormatException, IOException {
	fileType = FileType.AN1X_SYX;
	SysexFile.scan(file);
	if (SysexFile.isAn1xFile())
	    fileType = FileType.AN1X_SYX;
	else if (SysexFile.isPlg150File())
	    fileType = FileType.PLG150AN_SYX;
	else if (SysexFile.isAn200File())
	    fileType = FileType.AN200_SYX;
	else
	    throw new FormatException("Unsupported SYSEX File");
	voices = null;
	sequences = null;
	songs = null;
	systemData = null;
	globalData = null;
	children.clear();
	if (SysexFile.containsAn1xVoices() || SysexFile.containsPlgVoices()
	    || SysexFile.containsAn200Voices()) {
	    if (SysexFile.isSingleVoice())
		createVoices(1);
	    else
		createVoices(SysexFile.getVoiceCount());
	}
	if (SysexFile.containsSequences())
	    createSequences();
	if (SysexFile.containsSongs() || (fileType == FileType.AN200_SYX) && Settings.an200SongsEnabled)
	    ensureSongs();
	if (SysexFile.containsSystemData())
	    ensureSystemData();
	registerChildren();
	SysexFile sysexParser = new SysexFile(this);
	sysexParser.read(file);
	if (sysexParser.hasChecksumErrors()) {
	    if (flag)
		throw new FormatException
			  ("File has Checksum Errors");
	}
	return sysexParser.hasChecksumErrors();
    }

    /**
     * plgFamily ends up true exactly when at least one voice reports isPlgVoice. This in turn
     * drives isAnsFamily.
     */
    private void refreshVoiceFlags() {
	plgFamily = false;
	if (voices != null) {
	    for (int i = 0; i < voices.getChildCount(); i++)
		plgFamily |= (voices.getVoice(i)).isPlgVoice();
	}
    }

    /**
     * an200Family ends up true exactly when at least one voice reports isAn200Voice. It depends
     * on the voices, not on whether a song collection exists.
     */
    private void refreshSongFlags() {
	an200Family = false;
	if (voices != null) {
	    for (int i = 0; i < voices.getChildCount(); i++)
		an200Family |= (voices.getVoice(i)).isAn200Voice();
	}
    }

    /**
     * Uses the same matching as findRelatedSongs but returns at the first match instead of
     * collecting them.
     */
    public final boolean isLinked(SynthItem syntheditem) {
	if(!assertionsDisabled && syntheditem == null) throw new AssertionError();
	if (syntheditem == null)
	    return false;
	if (syntheditem instanceof PacketWriter) {
	    if (an200Family && songs != null) {
		for (int i = 0; i < songs.getChildCount(); i++) {
		    Song song = songs.getSong(i);
		    for (int measure = 0; measure < 256; measure++) {
			SongMeasure songmeasure = song.getMeasure(measure);
			if (syntheditem.getIndex() == (songmeasure.getPatchValue() - 256))
			    return true;
		    }
		}
	    }
	} else if (syntheditem instanceof TempoTrack) {
	    if ((syntheditem.getParent() instanceof TempoTrackList)) {
		for (int i = 0; i < voices.getChildCount(); i++) {
		    PacketWriter packetwriter = voices.getVoice(i);
		    if (isVoiceInRange(syntheditem.getIndex(), packetwriter))
			return true;
		}
	    }
	}
	return false;
    }

    /**
     * Voice covers sequence i when its assignment has mode 1 and target above 2 and start <= i <
     * start + (setting - 37). For example, start 5 and setting 39 give a count of 2, so only
     * indices 5 and 6 match.
     */
    private static boolean isVoiceInRange
	(int i, PacketWriter packetwriter) {
	SequenceAssignment assignment;
	if ((assignment = (packetwriter.getSequenceAssignment())).getMode() == 1
	    && assignment.getTarget() > 2) {
	    int count = packetwriter.getSequenceSetting() - 37;
	    if (i >= assignment.getStart() && i < assignment.getStart() + count)
		return true;
	}
	return false;
    }

    /**
     * Builds one display line per link, using the same matching as findRelatedSongs, so the lines
     * and that vector follow the same order.
     */
    public final Vector describeLinks(SynthItem syntheditem) {
	if(!assertionsDisabled && syntheditem == null) throw new AssertionError();
	if (syntheditem == null)
	    return null;
	Vector vector = new Vector();
	if (syntheditem instanceof PacketWriter) {
	    PacketWriter packetwriter = (PacketWriter) syntheditem;
	    if (an200Family && songs != null) {
		for (int i = 0; i < songs.getChildCount(); i++) {
		    Song song = songs.getSong(i);
		    for (int measure = 0; measure < 256; measure++) {
			SongMeasure songmeasure = song.getMeasure(measure);
			if (packetwriter.getIndex()
			    == songmeasure.getPatchValue() - 256)
			    vector.add(new String((new StringBuilder()).append("Song ").append(song.getNumberString()).append(":  \"").append(song.getDisplayName()).append("\", Measure: ").append(songmeasure.getNumberString()).toString()));
		    }
		}
	    }
	} else if (syntheditem instanceof TempoTrack) {
	    TempoTrack temposequence = (TempoTrack) syntheditem;
	    if (temposequence.getParent() instanceof TempoTrackList) {
		for (int i = 0; i < voices.getChildCount(); i++) {
		    PacketWriter packetwriter = voices.getVoice(i);
		    if (isVoiceInRange(temposequence.getIndex(),
					  packetwriter))
			vector.add(new String((new StringBuilder()).append("Voice ").append(packetwriter.getNumberString()).append("  \"").append(packetwriter.getCategory()).append(": ").append(packetwriter.getName()).toString()));
		}
	    }
	}
	return vector;
    }

    /**
     * Sends no request and only waits for a step-sequence message on the port. A failed validity
     * check throws, and the result is a new sequence at index i under this object's list.
     */
    public final TempoTrack importSequence(int i, Port port) throws TransferException, IOException, MidiUnavailableException {
	PanEvent sequenceMessage = new PanEvent();
	sequenceMessage.receive(port);
	if (!sequenceMessage.isValid())
	    throw new ChecksumException((new StringBuilder()).append("Checksum Error importing Sequence ").append(Integer.toString(i)).toString());
	TempoTrack temposequence;
	(temposequence = new TempoTrack(sequences, i)).setData(sequenceMessage.getData(),false);
	return temposequence;
    }

    /**
     * Requests performance i from the device, but the new sequence is built at index 0, with i
     * kept only as its source number.
     */
    public final TempoTrack importPerformance(int i, Port port) throws TransferException, IOException, MidiUnavailableException {
	Payload performanceMessage = new SongEndEvent();
	PerformanceRequest request;
	(request = new PerformanceRequest(MidiLink.getDeviceNumber(port), i)).request(performanceMessage, port, MidiLink.getTimeout(port));
	if (!performanceMessage.isValid())
	    throw new ChecksumException((new StringBuilder()).append("Checksum Error importing Performance ").append(Integer.toString(i)).toString());
	TempoTrack temposequence;
	(temposequence = new TempoTrack(sequences, 0)).setData(performanceMessage.getData(), false);
	temposequence.setSourceNumber(i);
	return temposequence;
    }

    /**
     * Static, so it uses the default device number, the primary port and the default timeout. The
     * result has no parent; setSystemData can attach it.
     */
    public static TimbreTrack loadSystemData() throws TransferException, IOException, MidiUnavailableException {
	TempoEvent systemMessage = new TempoEvent();
	SysexRequest request = new SystemDataRequest(MidiLink.getDefaultDeviceNumber());
	request.request(systemMessage, Port.PRIMARY, MidiLink.getDefaultTimeout());
	if (!systemMessage.isValid())
	    throw new ChecksumException("Checksum Error importing System Data");
	TimbreTrack timbreTrack;
	(timbreTrack = new TimbreTrack(null)).setData(systemMessage.getData());
	return timbreTrack;
    }

    /**
     * Makes four exchanges in a fixed order: common request, a received step sequence, scene one
     * request, scene two request. A voice is built only when all four messages are valid;
     * otherwise nothing is kept and a ChecksumException is thrown.
     */
    public final PacketWriter importVoice(int i, Port port) throws TransferException, IOException, MidiUnavailableException {
	Payload commonMessage = new VoiceCommonMessage();
	Payload sceneOneMessage = new SceneOneMessage();
	Payload sceneTwoMessage = new SceneTwoMessage();
	PanEvent stepSequenceMessage = new PanEvent();
	VoiceCommonRequest commonRequest;
	(commonRequest = new VoiceCommonRequest(MidiLink.getDeviceNumber(port))).request(commonMessage, port, MidiLink.getTimeout(port));
	stepSequenceMessage.receive(port);
	SceneOneRequest sceneOneRequest;
	(sceneOneRequest = new SceneOneRequest(MidiLink.getDeviceNumber(port))).request(sceneOneMessage, port, MidiLink.getTimeout(port));
	SceneTwoRequest sceneTwoRequest;
	(sceneTwoRequest = new SceneTwoRequest(MidiLink.getDeviceNumber(port))).request(sceneTwoMessage, port, MidiLink.getTimeout(port));
	if (commonMessage.isValid() && sceneOneMessage.isValid()
	    && sceneTwoMessage.isValid() && stepSequenceMessage.isValid()) {
	    PacketWriter packetwriter;
	    (packetwriter = new PacketWriter(voices, i)).setData(commonMessage.getData(), false);
	    packetwriter.getScenes().getScene(0).setData(sceneOneMessage.getData());
	    packetwriter.getScenes().getScene(1).setData(sceneTwoMessage.getData());
	    packetwriter.getStepSequence().setData(stepSequenceMessage.getData(), false);
	    return packetwriter;
	}
	throw new ChecksumException((new StringBuilder()).append("Checksum Error importing Voice ").append(Integer.toString(i)).toString());
    }

    /**
     * One bulk request fetches the whole voice, which is then filled through setBulkData instead
     * of the per-part setters.
     */
    public final PacketWriter importVoiceFromBuffer(int i, Port port) throws TransferException, IOException, MidiUnavailableException {
	Payload bulkMessage = new PatternEvent();
	VoiceBulkRequest bulkRequest;
	(bulkRequest = new VoiceBulkRequest(MidiLink.getDeviceNumber(port), i)).request(bulkMessage, port, MidiLink.getTimeout(port));
	if (!bulkMessage.isValid())
	    throw new ChecksumException((new StringBuilder()).append("Checksum Error importing Voice ").append(Integer.toString(i)).toString());
	PacketWriter packetwriter;
	(packetwriter = new PacketWriter(voices, i)).setBulkData(bulkMessage.getData(), false, true);
	return packetwriter;
    }

    /**
     * Types with no case here, such as the synthesizer types, write nothing, yet the modified flag
     * is still cleared.
     */
    @Override
    public final void save() throws IOException {
	switch (fileType) {
	default:
	    break;

	case AN1:
	    new An1FileCodec();
	    An1FileCodec.write(file, this);
	    break;

	case ANP:
	    new PlgAnFileCodec();
	    PlgAnFileCodec.write(file, this);
	    break;

	case ANS:
	    new AnsFileCodec();
	    AnsFileCodec.write(file, this);
	    break;

	case AN2:
	    new AnpFileCodec();
	    AnpFileCodec.write(file, this);
	    break;

	case AN1X_SYX:
	case PLG150AN_SYX:
	case AN200_SYX:
	    SysexFile sysexwriter;
	    (sysexwriter = new SysexFile(this)).write(file);
	    break;

	case AN1X_MID:
	case PLG150AN_MID:
	case AN200_MID:
	    MidiFile midiwriter;
	    (midiwriter = new MidiFile(this)).write(file);
	    break;
	}
	modified = false;
    }

    /**
     * After the base class places the child, the matching field is re-pointed by the child's
     * runtime type; an item of another type changes no field here.
     */
    @Override
    public final void setChild(SynthItem syntheditem, int i) {
	super.setChild(syntheditem, i);
	if (syntheditem instanceof PatternPartList) {
	    voices = (PatternPartList) syntheditem;
	    return;
	}
	if (syntheditem instanceof SongCollection) {
	    songs = (SongCollection) syntheditem;
	    return;
	}
	if (syntheditem instanceof TempoTrackList) {
	    sequences = (TempoTrackList) syntheditem;
	    return;
	}
	if (syntheditem instanceof TimbreTrack) {
	    systemData = (TimbreTrack) syntheditem;
	    return;
	}
	if (syntheditem instanceof SystemSetting)
	    globalData = (SystemSetting) syntheditem;
    }

    public final void setHeaderBytes(byte[] bytes) {
	headerBytes = bytes;
    }

    public final void setTrailerBytes(byte[] bytes) {
	trailerBytes = bytes;
    }

    /**
     * Goes through setChild, so the systemData field is updated along with child slot 2.
     */
    public final void setSystemData(TimbreTrack timbreTrack) {
	setChild(timbreTrack, 2);
    }

    /**
     * Only the voices field is re-pointed from the current children; the other part fields are
     * left as they are.
     */
    @Override
    public final void attach(Application application) {
	if(!assertionsDisabled && application==null) throw new AssertionError();
	for (int i = 0; i < getChildCount(); i++) {
	    SynthItem syntheditem;
	    if ((syntheditem = getChild(i))instanceof PatternPartList)
		voices = (PatternPartList)syntheditem;
	}
    }

    /**
     * For SYX and MID types, a single voice is named an edit buffer file, and more voices, or
     * none, an internal memory file.
     */
    @Override
    public String toString() {
	switch (fileType) {
	case AN1:
	    return "AN1x - AN1xEdit File";

	case ANP:
	    return "PLG150-AN - AN1xEdit File";

	case ANS:
	    return "PLG150-AN - XgEdit File";

	case AN2:
	    return "AN200 - XgEdit File";

	case AN1X_SYX:
	    return (hasVoices()
		    ? (voices.getChildCount() == 1
		       ? "AN1x - Edit Buffer SYSEX File"
		       : "AN1x - Internal Memory SYSEX File")
		    : "AN1x - Internal Memory SYSEX File");

	case PLG150AN_SYX:
	    return (hasVoices()
		    ? (voices.getChildCount() == 1
		       ? "PLG150-AN - Edit Buffer SYSEX File"
		       : "PLG150-AN - Internal Memory SYSEX File")
		    : "PLG150-AN - Internal Memory SYSEX File");

	case AN200_SYX:
	    return (hasVoices()
		    ? (voices.getChildCount() == 1
		       ? "AN200 - Edit Buffer SYSEX File"
		       : "AN200 - Internal Memory SYSEX File")
		    : "AN200 - Internal Memory SYSEX File");

	case AN1X_MID:
	    return (hasVoices()
		    ? (voices.getChildCount() == 1
		       ? "AN1x - Edit Buffer MIDI File"
		       : "AN1x - Internal Memory MIDI File")
		    : "AN1x - Internal Memory MIDI File");

	case PLG150AN_MID:
	    return (hasVoices()
		    ? (voices.getChildCount() == 1
		       ? "PLG150-AN - Edit Buffer MIDI File"
		       : "PLG150-AN - Internal Memory MIDI File")
		    : "PLG150-AN - Internal Memory MIDI File");

	case AN200_MID:
	    return (hasVoices()
		    ? (voices.getChildCount() == 1
		       ? "AN200 - Edit Buffer MIDI File"
		       : "AN200 - Internal Memory MIDI File")
		    : "AN200 - Internal Memory MIDI File");

	case AN1X_SYNTHESIZER:
	    return "AN1x Synthesizer";

	case PLG150AN_SYNTHESIZER:
	    return "PLG150-AN Synthesizer";

	case AN200_SYNTHESIZER:
	    return "AN200 Synthesizer";

	default:
	    return "*** Invalid ***";
	}
    }

    /**
     * Static and public; it pauses for the packet delay after the one message it sends.
     */
    public static void exportSequence(TempoTrack temposequence, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	new PanEvent(temposequence, i).send(port);
	MidiLink.pause(MidiLink.getPacketDelay());
    }

    private static void exportPerformance
	(TempoTrack temposequence, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	new SongEndEvent(temposequence, i).send(port);
	MidiLink.pause(MidiLink.getPacketDelay());
    }

    /**
     * Sends all 256 measures of the song, measures 0 to 127 as NoteOnEvent and 128 to 255 as
     * SongMeasureExtMessage, with a packet delay after each, so one song costs 256 messages.
     */
    private static void exportSong(Song song, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	for (int measure = 0; measure < 256; measure++) {
	    if (measure < 128) {
		new NoteOnEvent(song.getMeasure(measure), i).send(port);
		MidiLink.pause(MidiLink.getPacketDelay());
	    } else {
		new SongMeasureExtMessage(song.getMeasure(measure), i).send(port);
		MidiLink.pause(MidiLink.getPacketDelay());
	    }
	}
    }

    /**
     * No pause follows the message here; writeItems adds the packet delay after each item.
     */
    private static void exportSystem(TimbreTrack timbreTrack, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	new TempoEvent(timbreTrack, i).send(port);
    }

    private static void exportSystemSetting
	(SystemSetting systemsetting, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	new SystemSettingMessage(systemsetting, i).send(port);
    }

    /**
     * Converts the voice for the port's model and then sends edit-buffer messages. AN1x ports, and
     * PLG150-AN or AN200 ports with the full-voice setting on, get the four-message set of
     * sendVoiceBasic; the other PLG150-AN and AN200 cases use the shorter or longer sets below.
     */
    public final void sendVoice(PacketWriter packetwriter, Port port) throws IOException, MidiUnavailableException {
	packetwriter = resolveVoice(packetwriter, port);
	switch (SynthSettings.getSynthType(SynthSettings.getModelIndex(port))) {
	default:
	    break;

	case AN1X_SYNTHESIZER:
	    sendVoiceBasic(packetwriter, port);
	    break;

	case PLG150AN_SYNTHESIZER:
	    // The full-voice setting is read per port, so the primary and secondary ports can differ.
	    if (port == Port.PRIMARY && Settings.primaryFullVoice
		|| port == Port.SECONDARY && Settings.secondaryFullVoice)
		sendVoiceBasic(packetwriter, port);
	    else {
		// Without full voice, a PLG150-AN port gets common data, step sequence and scene one, and
		// no scene two.
		int i = MidiLink.getDeviceNumber(port);
		SysexMessage commonMessage = new VoiceCommonMessage(packetwriter,i);
		SysexMessage sceneOneMessage = new SceneOneMessage(packetwriter, i);
		SysexMessage stepSequenceMessage = new PanEvent(packetwriter, i);
		commonMessage.send(port);
		MidiLink.pause(MidiLink.getShortDelay());
		stepSequenceMessage.send(port);
		MidiLink.pause(MidiLink.getShortDelay());
		sceneOneMessage.send(port);
		MidiLink.pause(MidiLink.getShortDelay());
	    }
	    break;

	case AN200_SYNTHESIZER:
	    if (port == Port.PRIMARY && Settings.primaryFullVoice
		|| port == Port.SECONDARY && Settings.secondaryFullVoice)
		sendVoiceBasic(packetwriter, port);
	    else {
		// An AN200 port without full voice gets fourteen messages, ending with the key offset,
		// four EQ blocks and three effect blocks, each followed by the port's own delay.
		int i = MidiLink.getDeviceNumber(port);
		SysexMessage commonMessage = new VoiceCommonMessage(packetwriter,i);
		SysexMessage sceneOneMessage = new SceneOneMessage(packetwriter, i);
		SysexMessage stepSequenceMessage = new PanEvent(packetwriter, i);
		SysexMessage an200CommonMessage = new An200VoiceCommonMessage(packetwriter, i);
		SysexMessage an200SceneOneMessage = new An200SceneOneMessage(packetwriter, i);
		SysexMessage an200SceneTwoMessage = new An200SceneTwoMessage(packetwriter, i);
		SysexMessage keyoffsetplayer = new KeyOffsetMessage(packetwriter.getCommon().getKeyData(),i);
		SysexMessage voiceeqplayer = new VoiceEqMessage(packetwriter.getAn200Data().getEq(0),i);
		SysexMessage voiceeqplayer1 = new VoiceEqMessage(packetwriter.getAn200Data().getEq(1),i);
		SysexMessage voiceeqplayer2 = new VoiceEqMessage(packetwriter.getAn200Data().getEq(2),i);
		SysexMessage voiceeqplayer3 = new VoiceEqMessage(packetwriter.getAn200Data().getEq(3),i);
		SysexMessage effectcontrolplayer = new EffectControlMessage(packetwriter.getAn200Data().getEffect(0),i);
		SysexMessage effectcontrolplayer1 = new EffectControlMessage(packetwriter.getAn200Data().getEffect(1),i);
		SysexMessage effectcontrolplayer2 = new EffectControlMessage(packetwriter.getAn200Data().getEffect(2),i);
		commonMessage.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		an200CommonMessage.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		an200SceneOneMessage.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		an200SceneTwoMessage.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		stepSequenceMessage.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		sceneOneMessage.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		keyoffsetplayer.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		voiceeqplayer.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		voiceeqplayer1.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		voiceeqplayer2.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		voiceeqplayer3.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		effectcontrolplayer.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		effectcontrolplayer1.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
		effectcontrolplayer2.send(port);
		MidiLink.pause(MidiLink.getDelay(port));
	    }
	    break;
	}
    }

    /**
     * Sends common data, step sequence, scene one and scene two, with short delays between them
     * and the longer packet delay after the last.
     */
    private static void sendVoiceBasic(PacketWriter packetwriter, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	SysexMessage commonMessage = new VoiceCommonMessage(packetwriter,i);
	SysexMessage sceneOneMessage = new SceneOneMessage(packetwriter, i);
	SysexMessage sceneTwoMessage = new SceneTwoMessage(packetwriter, i);
	SysexMessage stepSequenceMessage = new PanEvent(packetwriter, i);
	commonMessage.send(port);
	MidiLink.pause(MidiLink.getShortDelay());
	stepSequenceMessage.send(port);
	MidiLink.pause(MidiLink.getShortDelay());
	sceneOneMessage.send(port);
	MidiLink.pause(MidiLink.getShortDelay());
	sceneTwoMessage.send(port);
	MidiLink.pause(MidiLink.getPacketDelay());
    }

    /**
     * Used by writeItems for memory writes. AN1x ports, and PLG150-AN or AN200 ports with full
     * voice on, get a single PatternEvent; otherwise PLG150-AN ports get one PacketBuilder message
     * and AN200 ports get the extended bulk set.
     */
    private void sendVoiceParts(PacketWriter packetwriter, Port port) throws IOException, MidiUnavailableException {
	packetwriter = resolveVoice(packetwriter, port);
	switch (SynthSettings.getSynthType(SynthSettings.getModelIndex(port))) {
	default:
	    break;

	case AN1X_SYNTHESIZER:
	    sendVoiceSimple(packetwriter, port);
	    break;

	case PLG150AN_SYNTHESIZER:
	    if (port == Port.PRIMARY && Settings.primaryFullVoice
		|| port == Port.SECONDARY && Settings.secondaryFullVoice)
		sendVoiceSimple(packetwriter, port);
	    else
		sendVoiceFull(packetwriter, port);
	    break;

	case AN200_SYNTHESIZER:
	    if (port == Port.PRIMARY && Settings.primaryFullVoice
		|| port == Port.SECONDARY && Settings.secondaryFullVoice)
		sendVoiceSimple(packetwriter, port);
	    else
		sendVoiceExtended(packetwriter, port);
	    break;
	}
    }

    private static void sendVoiceSimple(PacketWriter packetwriter, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	PatternEvent bulkMessage = new PatternEvent(packetwriter,i);
	bulkMessage.send(port);
    }

    private static void sendVoiceFull(PacketWriter packetwriter, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	PacketBuilder bulkMessage = new PacketBuilder(packetwriter,i);
	bulkMessage.send(port);
    }

    /**
     * Sends twelve bulk messages in a fixed order: common data, two scenes, sequence, key offset,
     * EQ 0 to 3 and effects 0 to 2. The port's delay follows each one, including the last.
     */
    private static void sendVoiceExtended(PacketWriter packetwriter, Port port) throws IOException, MidiUnavailableException {
	int i = MidiLink.getDeviceNumber(port);
	SysexMessage commonMessage = new BulkVoiceCommonMessage(packetwriter, i);
	SysexMessage sceneOneMessage = new BulkSceneOneMessage(packetwriter, i);
	SysexMessage sceneTwoMessage = new BulkSceneTwoMessage(packetwriter, i);
	SysexMessage sequenceMessage = new BulkSequenceMessage(packetwriter, i);
	SysexMessage keyOffsetMessage = new BulkKeyOffsetMessage(packetwriter.getCommon().getKeyData(),i);
	SysexMessage eqplayer0 = new BulkVoiceEqMessage(packetwriter.getAn200Data().getEq(0), i);
	SysexMessage eqplayer1 = new BulkVoiceEqMessage(packetwriter.getAn200Data().getEq(1), i);
	SysexMessage eqplayer2 = new BulkVoiceEqMessage(packetwriter.getAn200Data().getEq(2), i);
	SysexMessage eqplayer3 = new BulkVoiceEqMessage(packetwriter.getAn200Data().getEq(3), i);
	SysexMessage effectplayer0 = new BulkEffectControlMessage(packetwriter.getAn200Data().getEffect(0), i);
	SysexMessage effectplayer1 = new BulkEffectControlMessage(packetwriter.getAn200Data().getEffect(1), i);
	SysexMessage effectplayer2 = new BulkEffectControlMessage(packetwriter.getAn200Data().getEffect(2), i);
	commonMessage.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	sceneOneMessage.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	sceneTwoMessage.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	sequenceMessage.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	keyOffsetMessage.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	eqplayer0.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	eqplayer1.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	eqplayer2.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	eqplayer3.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	effectplayer0.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	effectplayer1.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
	effectplayer2.send(port);
	MidiLink.pause(MidiLink.getDelay(port));
    }

    /**
     * Also sets plgFamily, so isAnsFamily returns true until the flags are next rebuilt from
     * the voices.
     */
    public final void addPendingNote(FrameHeader header) {
	plgFamily = true;
	pendingNotes.add(header);
    }

    public final void addPendingWarning(FrameHeader header) {
	plgFamily = true;
	pendingWarnings.add(header);
    }

    public final Vector getPendingNotes() {
	return pendingNotes;
    }

    public final Vector getPendingWarnings() {
	return pendingWarnings;
    }

    /**
     * Depends on fileType alone, unlike the two other family tests, which also read the family
     * flags.
     */
    public final boolean isAn1Family() {
	return (fileType == FileType.AN1 || fileType == FileType.AN1X_SYX
		|| fileType == FileType.AN1X_MID
		|| fileType == FileType.AN1X_SYNTHESIZER);
    }

    /**
     * Because plgFamily counts here, this can be true for any file type.
     */
    public final boolean isAnsFamily() {
	return (fileType == FileType.ANS || fileType == FileType.ANP || fileType == FileType.PLG150AN_SYNTHESIZER || plgFamily);
    }

    /**
     * Because an200Family counts here, this can be true for any file type.
     */
    public final boolean isAn2Family() {
	return (fileType == FileType.AN2 || fileType == FileType.AN200_SYNTHESIZER || an200Family);
    }

    public final boolean hasVoices() {
	return voices != null;
    }

    public final boolean hasSongs() {
	return songs != null;
    }

    public final boolean hasSystemData() {
	return systemData != null;
    }

    public final boolean hasGlobalData() {
	return globalData != null;
    }

    public final boolean hasSequences() {
	return sequences != null;
    }

    // Converts the voice to the format of the synth model behind the port
    private static PacketWriter resolveVoice(PacketWriter packetwriter, Port port) {
	// Model 0 keeps format 0 and converts 1 and 2. Model 1 keeps format 1, converts 2, and keeps
	// format 0 only while full voice is on for that port. Model 2 is the same with the AN200
	// format. For example, a format 0 voice headed for a PLG port without full voice becomes
	// toPlgFormat(). An unknown model or format gives null.
	switch (SynthSettings.getModelIndex(port)) {
	case 0:
	    switch (packetwriter.getFormat()) {
	    case 0:
		return packetwriter;

	    case 1:
	    case 2:
		return packetwriter.toAn1xFormat();
	    }
	    break;

	case 1:
	    switch (packetwriter.getFormat()) {
	    case 0:
		if (port == Port.PRIMARY && Settings.primaryFullVoice
		    || port == Port.SECONDARY && Settings.secondaryFullVoice)
		    return packetwriter;
		else
		    return packetwriter.toPlgFormat();

	    case 1:
		return packetwriter;

	    case 2:
		return packetwriter.toPlgFormat();
	    }
	    break;

	case 2:
	    switch (packetwriter.getFormat()) {
	    case 0:
		if (port == Port.PRIMARY && Settings.primaryFullVoice
		    || port == Port.SECONDARY && Settings.secondaryFullVoice)
		    return packetwriter;
		else
		    return packetwriter.toAn200Format();

	    case 1:
		return packetwriter.toAn200Format();

	    case 2:
		return packetwriter;
	    }
	    break;
	}
	return null;
    }

    /**
     * Counts only voices, sequences and songs, so the result is 0 to 3; system and global data are
     * not counted.
     */
    public final int countParts() {
	int i = 0;
	if (voices != null)
	    i++;
	if (sequences != null)
	    i++;
	if (songs != null)
	    i++;
	return i;
    }

    /**
     * The default is a type 1 file with PPQ timing at 480 ticks per quarter note, and -1 for the
     * unknown byte length and duration.
     */
    public final javax.sound.midi.MidiFileFormat getMidiFileFormat() {
	if (midiFormat == null)
	    midiFormat = new javax.sound.midi.MidiFileFormat
				 (1, (float) 0., 480, -1, -1L);
	return midiFormat;
    }

    public final void setMidiFileFormat
	(javax.sound.midi.MidiFileFormat midifileformat) {
	this.midiFormat = midifileformat;
    }

    public final Vector getMessages() {
	return messages;
    }

    public final void setMessages(Vector vector) {
	messages = vector;
    }

    public final Vector getEventTracks() {
	return eventTracks;
    }

    public final void setEventTracks(Vector vector) {
	eventTracks = vector;
    }

    /**
     * The generic MID and SYX targets are refused when the file already is some MID or SYX type;
     * every other different type is allowed.
     */
    public final boolean canConvertTo(FileType fileformatconstants) {
	if (fileType == fileformatconstants)
	    return false;
	if (fileformatconstants == FileType.MID) {
	    if (fileType == FileType.AN1X_MID || fileType == FileType.PLG150AN_MID
		|| fileType == FileType.AN200_MID)
		return false;
	} else if (fileformatconstants == FileType.SYX) {
	    if (fileType == FileType.AN1X_SYX || fileType == FileType.PLG150AN_SYX
		|| fileType == FileType.AN200_SYX)
		return false;
	}
	return true;
    }

    /**
     * Picks a voice count and two flags for the target, builds a fresh object with them and copies
     * this object's content into it. For SYX and MID targets the count is the current voice count,
     * so a voice list must exist. An AN1x or PLG target with one voice gets false for both flags,
     * and with more voices true for both; AN200 targets and the default case always get false.
     */
    @Override
    public final An1xSynth copyAs(FileType fileformatconstants) {
	boolean splitvoices = false;
	boolean forceProgramChanges = false;
	int voicesToCreate = 128;
	switch (fileformatconstants) {
	case ANS:
	    splitvoices = true;
	    forceProgramChanges = false;
	    voicesToCreate = 128;
	    break;

	case AN1:
	case ANP:
	    splitvoices = true;
	    forceProgramChanges = true;
	    voicesToCreate = 128;
	    break;

	case AN2:
	    splitvoices = false;
	    forceProgramChanges = false;
	    voicesToCreate = 128;
	    break;

	case AN1X_SYX:
	    if ((voicesToCreate = voices.getChildCount()) == 1) {
		splitvoices = false;
		forceProgramChanges = false;
	    } else {
		splitvoices = true;
		forceProgramChanges = true;
	    }
	    break;

	case PLG150AN_SYX:
	    if ((voicesToCreate = voices.getChildCount()) == 1) {
		splitvoices = false;
		forceProgramChanges = false;
	    } else {
		splitvoices = true;
		forceProgramChanges = true;
	    }
	    break;

	case AN200_SYX:
	    voicesToCreate = voices.getChildCount();
	    splitvoices = false;
	    forceProgramChanges = false;
	    break;

	case AN1X_MID:
	    if ((voicesToCreate = voices.getChildCount()) == 1) {
		splitvoices = false;
		forceProgramChanges = false;
	    } else {
		splitvoices = true;
		forceProgramChanges = true;
	    }
	    break;

	case PLG150AN_MID:
	    if ((voicesToCreate = voices.getChildCount()) == 1) {
		splitvoices = false;
		forceProgramChanges = false;
	    } else {
		splitvoices = true;
		forceProgramChanges = true;
	    }
	    break;

	case AN200_MID:
	    voicesToCreate = voices.getChildCount();
	    splitvoices = false;
	    forceProgramChanges = false;
	    break;

	default:
	    break;
	}
	An1xSynth copy = new An1xSynth(file, fileformatconstants, voicesToCreate,
				    splitvoices, forceProgramChanges);
	// A new UndoableEditSupport with no listeners is passed in, so edits made while copying reach
	// no existing undo history.
	PasteOps.copyPatch(1, this, copy, new UndoableEditSupport());
	return copy;
    }

    /**
     * Probes without loading, in the order AN1, ANS, ANP, AN2, SysEx, MIDI. SysEx and MIDI files
     * of an unknown model both fall back to AN1X_SYX, and a file nothing accepts gives EMPTY.
     */
    public static FileType detectFileType(File file) throws IOException {
	FileType fileformatconstants
	    = FileType.EMPTY;
	if (An1FileCodec.accepts(file))
	    fileformatconstants = FileType.AN1;
	else if (AnsFileCodec.accepts(file))
	    fileformatconstants = FileType.ANS;
	else if (PlgAnFileCodec.accepts(file))
	    fileformatconstants = FileType.ANP;
	else if (AnpFileCodec.accepts(file))
	    fileformatconstants = FileType.AN2;
	else if (SysexFile.accepts(file)) {
	    SysexFile.scan(file);
	    if (SysexFile.isAn1xFile())
		fileformatconstants = FileType.AN1X_SYX;
	    else if (SysexFile.isPlg150File())
		fileformatconstants = FileType.PLG150AN_SYX;
	    else if (SysexFile.isAn200File())
		fileformatconstants = FileType.AN200_SYX;
	    else
		fileformatconstants = FileType.AN1X_SYX;
	} else if (MidiFile.accepts(file)) {
	    MidiFile.scan(file);
	    if (MidiFile.isAn1xFile())
		fileformatconstants = FileType.AN1X_MID;
	    else if (MidiFile.isPlg150File())
		fileformatconstants = FileType.PLG150AN_MID;
	    else if (MidiFile.isAn200File())
		fileformatconstants = FileType.AN200_MID;
	    else
		fileformatconstants = FileType.AN1X_SYX;
	}
	return fileformatconstants;
    }

    /**
     * The index map uses one key range per part: voices i + 0, sequences i + 128, songs i + 256;
     * for example, song 2 is looked up under key 258. A result of -1 or a missing library entry
     * leaves the slot unchanged; otherwise a clone of the entry's item replaces it.
     */
    public final void restoreState(Library library, Conversion conversion) {
	IndexMap map = conversion.getIndexMap();
	int mappedIndex;
	if (hasSongs()) {
	    EntryTable table = library.getSongEntries();
	    for (int i = 0; i < songs.getChildCount(); i++) {
		if ((mappedIndex = map.lookup(i + 256)) != -1) {
		    SongEntry entry;
		    if (((entry = (SongEntry) table.get(mappedIndex))
			 != null))
			songs.setChild((SynthItem) entry.getItem().clone(),i);
		}
	    }
	}
	if (hasVoices()) {
	    EntryTable table = library.getVoiceEntries();
	    for (int i = 0; i < voices.getChildCount(); i++) {
		if ((mappedIndex = map.lookup(i + 0)) != -1) {
		    VoiceEntry entry;
		    if (((entry = (VoiceEntry) table.get(mappedIndex))
			 != null))
			voices.setChild((SynthItem) entry.getItem().clone(), i);
		}
	    }
	}
	if (hasSequences()) {
	    EntryTable table = library.getSequenceEntries();
	    for (int i = 0; i < sequences.getChildCount(); i++) {
		if ((mappedIndex = map.lookup(i + 128)) != -1) {
		    SequenceEntry entry;
		    if
			(((entry = (SequenceEntry) table.get(mappedIndex))
			  != null))
			sequences.setChild((SynthItem) entry.getItem().clone(), i);
		}
	    }
	}
	// Runs once after all three loops, so the restored slots are refreshed together.
	refreshChildren();
    }

    /**
     * True for the three live device types, the same set for which transmit sends anything.
     */
    public final boolean isSynthesizer() {
	return (fileType == FileType.AN1X_SYNTHESIZER
		|| fileType == FileType.AN200_SYNTHESIZER
		|| fileType == FileType.PLG150AN_SYNTHESIZER);
    }
}
