/*
 * Saves the synth's state as a SysEx byte stream and loads such files back into it, with two
 * static helpers that only inspect message types. write walks the device in a fixed order:
 * pending-note frames, system data as a tempo event, the voices in a layout chosen by device
 * family, extra per-voice parameter blocks for An2 devices, sequences, song measures, and finally
 * pending-warning frames. Each message object writes itself to the one shared output stream. read
 * reads one type tag at a time and hands the stream to the matching inherited reader, keeping a
 * flag for whether a recognised non-measure, non-bulk message was seen. scan records per-type
 * flags for a file, and accepts looks only at the first message.
 */
package app.format;

import welveRio.An1xSynth;
import welveRio.midi.MessageType;
import welveRio.midi.SysexParser;

import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;

import sysex.an1x.VoiceCommonMessage;
import sysex.an1x.SceneTwoMessage;
import sysex.an1x.PatternEvent;
import sysex.an1x.PanEvent;
import sysex.an1x.SceneOneMessage;
import sysex.an1x.ReverbEvent;
import sysex.an1x.SongEndEvent;
import sysex.an1x.TempoEvent;

import sysex.an200.BulkKeyOffsetMessage;
import sysex.an200.ExpressionEvent;
import sysex.an200.BulkVoiceEqMessage;
import sysex.an200.ModulationEvent;
import sysex.an200.SongMeasureExtMessage;
import sysex.an200.NoteOnEvent;
import sysex.an200.BulkEffectControlMessage;
import sysex.an200.PitchBendEvent;

import app.packet.PacketBuilder;
import app.header.FrameHeader;

import app.song.Song;
import app.song.SongMeasure;

import app.an1x.sequence.TempoTrack;

import app.params.core.Controller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * device, the read helpers and the static type helpers used below are not declared here and are
 * reached through SysexParser.
 */
public final class SysexFile extends SysexParser
{
	public SysexFile(final An1xSynth synth)
	{
		super(synth);
	}
	
	/**
	 * The order of the sections below fixes the byte order of the file. The method returns true
	 * whenever it finishes, so a failure shows up only as an IOException.
	 */
	public final boolean write(final File file) throws IOException
	{
		final FileOutputStream out = new FileOutputStream(file);
		
		// Both vectors are fetched before anything is written, but warnings go out only after
		// every other section.
		final Vector pending = device.getPendingNotes();
		
		final Vector warnings = device.getPendingWarnings();

		// Each element is cast to FrameHeader, so any other element type throws ClassCastException
		// part-way through the file.
		for (Enumeration e = pending.elements(); e.hasMoreElements(); )
		{
			final FrameHeader header = (FrameHeader)e.nextElement();
			header.write(out);
		}
		
		if (device.hasSystemData())
		{
			// Every message in this method is built with a second argument of 0.
			final TempoEvent tempo = new TempoEvent(device.getSystemData(), 0);
			tempo.write(out);
		}
		
		if (device.hasVoices())
		{
			final PatternPartList patternParts = device.getVoices();
			
			// Ans and An2 devices share the per-voice header path. All other families fall to the
			// else branch.
			if (device.isAnsFamily() || device.isAn2Family())
			{
				// write out each voice
				for (int i = 0; i < patternParts.size(); i++)
				{
					final PacketWriter patternPart = patternParts.get(i);
					final PacketBuilder header = new PacketBuilder(patternPart, 0);
					header.write(out);
					
					// Only An2 follows each header with its controller events, so two voices A and
					// B give header A, expression A, modulation A, pitch bend A, then the same
					// four for B.
					if (device.isAn2Family())
					{
						final ExpressionEvent expr = new ExpressionEvent(patternPart, 0);
						final ModulationEvent mod = new ModulationEvent(patternPart, 0);
						final PitchBendEvent pb = new PitchBendEvent(patternPart, 0);
						
						expr.write(out);
						mod.write(out);
						pb.write(out);
					}
				}
			}
			
			else
			{
				// Only a list of exactly one voice gets the detailed common, pan and scene dump.
				// Any other size writes one PatternEvent per voice.
				if (patternParts.size() == 1)
				{
					final PacketWriter pattern = device.getVoices().get(0);
					
					final VoiceCommonMessage bs = new VoiceCommonMessage(pattern, 0);
					final SceneOneMessage pc = new SceneOneMessage(pattern, 0);
					final SceneTwoMessage cc = new SceneTwoMessage(pattern, 0);
					final PanEvent pan = new PanEvent(pattern, 0);
					
					// The step sequence is written before scene one, not in the order the events are
					// built in.
					bs.write(out);
					pan.write(out);
					pc.write(out);
					cc.write(out);
					
					// Reverb is optional and, when present, always comes last for that voice.
					if (pattern.hasReverb())
					{
						final ReverbEvent reverb = new ReverbEvent(pattern, 0);
						reverb.write(out);
					}
				}
				
				else
				{
					// write out each voice
					for (int i = 0; i < device.getVoices().size(); i++)
					{
						final PacketWriter pattern = device.getVoices().get(i);
						
						final PatternEvent evt = new PatternEvent(pattern, 0);
						evt.write(out);
					}
				}
			}
		}
		
		// This section depends only on the family check, not on hasVoices. Each group is a
		// separate pass over all voices, so messages are grouped by parameter type rather than by
		// voice.
		if (device.isAn2Family())
		{
			// write pattern voice element parameters
			for (int j = 0; j < 3; j++)
			{
				for (int i = 0; i < device.getVoices().size(); i++)
				{
					final PacketWriter pattern = device.getVoices().get(i);
					
					final BulkEffectControlMessage evt = new BulkEffectControlMessage(pattern.getAn200Data().getEffect(j), 0);
					evt.write(out);
				}
			}
			
			// write filter params
			for (int i = 0; i < device.getVoices().size(); i++)
			{
				final PacketWriter pattern = device.getVoices().get(i);
				// Filter blocks are written for every voice unconditionally, unlike the EQ blocks
				// below.
				final Controller filter = pattern.getToneData().getFilter();
				
				final BulkKeyOffsetMessage evt = new BulkKeyOffsetMessage(filter, 0);
				evt.write(out);
			}
			
			// write voice fxA params
			for (int i = 0; i < device.getVoices().size(); i++)
			{
				final PacketWriter pattern = device.getVoices().get(i);
				final Controller fx = pattern.getAn200Data().getEq(0);
				
				// An EQ block is skipped unless it is modified or non-default, or the global
				// forceWrite setting is on. The four passes differ only in EQ index 0 to 3.
				if (fx.isModified() || fx.isNonDefault() || common.synth.Settings.forceWrite)
				{
					final BulkVoiceEqMessage evt = new BulkVoiceEqMessage(fx, 0);
					evt.write(out);
				}
			}
			
			// write voice fxB params
			for (int i = 0; i < device.getVoices().size(); i++)
			{
				final PacketWriter pattern = device.getVoices().get(i);
				final Controller fx = pattern.getAn200Data().getEq(1);
				
				if (fx.isModified() || fx.isNonDefault() || common.synth.Settings.forceWrite)
				{
					final BulkVoiceEqMessage evt = new BulkVoiceEqMessage(fx, 0);
					evt.write(out);
				}
			}
			
			// write voice fxC params
			for (int i = 0; i < device.getVoices().size(); i++)
			{
				final PacketWriter pattern = device.getVoices().get(i);
				final Controller fx = pattern.getAn200Data().getEq(2);
				
				if (fx.isModified() || fx.isNonDefault() || common.synth.Settings.forceWrite)
				{
					final BulkVoiceEqMessage evt = new BulkVoiceEqMessage(fx, 0);
					evt.write(out);
				}
			}
			
			// write voice fxD params
			for (int i = 0; i < device.getVoices().size(); i++)
			{
				final PacketWriter pattern = device.getVoices().get(i);
				final Controller fx = pattern.getAn200Data().getEq(3);
				
				if (fx.isModified() || fx.isNonDefault() || common.synth.Settings.forceWrite)
				{
					final BulkVoiceEqMessage evt = new BulkVoiceEqMessage(fx, 0);
					evt.write(out);
				}
			}
		}
		
		if (device.hasSequences())
		{
			// sequences
			for (int i = 0; i < device.getSequences().size(); i++)
			{
				// One SongEndEvent per sequence, in list order.
				final TempoTrack sequence = device.getSequences().get(i);
				
				final SongEndEvent sequenceEntry = new SongEndEvent(sequence, 0);
				sequenceEntry.write(out);
			}
		}
		
		if (device.hasSongs())
		{
			for (int i = 0; i < device.getSongs().size(); i++)
			{
				final Song song = device.getSongs().getSong(i);
				
				// All 256 measure slots are visited for every song, whatever the song's length.
				for (int m = 0; m < 256; m++)
				{
					final SongMeasure entry = song.getMeasure(m);
					
					// A measure that is neither modified nor loaded is left out unless forceWrite
					// is set.
					if ( entry.isModified() ||
							entry.isLoaded() ||
							common.synth.Settings.forceWrite )
					{
						// Measures 0 to 127 are written as NoteOnEvent and 128 to 255 as
						// SongMeasureExtMessage.
						if ( m < 128 )
						{
							// measures 0 to 127
							final NoteOnEvent evt = new NoteOnEvent(entry, 0);
							evt.write(out);
						}
						
						else
						{
							// measures 128 to 255
							final SongMeasureExtMessage evt = new SongMeasureExtMessage(entry, 0);
							evt.write(out);
						}
					}
				}
			}
		}
		
		for (Enumeration e = warnings.elements(); e.hasMoreElements(); )
		{
			final FrameHeader header = (FrameHeader)e.nextElement();
			header.write(out);
		}
		
		// The stream is closed only on this path. An exception above leaves it open.
		out.close();
		
		return true;
	}
	
	/**
	 * Each branch must consume its whole message so that the next readMessageType starts at a tag.
	 * The result is true only if a valid-setting message was seen and the loop ended at
	 * END_OF_DATA or at the end of the bytes.
	 */
	public final boolean read(final File file) throws IOException
	{
		boolean valid = false;
		
		final BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), (int)file.length());
		
		// The loop is driven by available(), so a file without END_OF_DATA still ends cleanly when
		// its bytes run out.
		while (in.available() > 0)
		{
			switch (readMessageType(in))
			{
				case MessageType.SYSTEM_DATA:
				{
					valid = true;
					readPatternEvent(in);
				}
				break;
				
				case MessageType.PARTIAL_TONE:
				{
					valid = true;
					readSequence(in);
				}
				break;
				
				case MessageType.TONE_PATCH:
				{
					valid = true;
					readSystemData(in);
				}
				break;
				
				case MessageType.VOICE_COMMON:
				{
					valid = true;
					readVoiceCommon(in);
				}
				break;
				
				case MessageType.VOICE_SCENE:
				{
					valid = true;
					readSceneOne(in);
				}
				break;
				
				case MessageType.VOICE_ENVELOPE:
				{
					valid = true;
					readSceneTwo(in);
				}
				break;
				
				case MessageType.VOICE_SEQUENCE:
				{
					valid = true;
					readReverb(in);
				}
				break;
				
				case MessageType.EFFECT_TONE:
				{
					valid = true;
					readStepSequence(in);
				}
				break;
				
				case MessageType.PATTERN_VOICE:
				{
					valid = true;
					readPlgVoice(in);
				}
				break;
				
				case MessageType.PATTERN_FILTER:
				{
					valid = true;
					readAn200Voice(in);
				}
				break;
				
				case MessageType.PATTERN_EFFECT:
				{
					valid = true;
					readExpression(in);
				}
				break;
				
				case MessageType.PATTERN_COMMON:
				{
					valid = true;
					readModulation(in);
				}
				break;
				
				case MessageType.PATTERN_PART:
				{
					valid = true;
					readPitchBend(in);
				}
				break;
				
				// All three track tags go to the same reader.
				case MessageType.SEQUENCE_TRACK_1:
				case MessageType.SEQUENCE_TRACK_2:
				case MessageType.SEQUENCE_TRACK_3:
				{
					valid = true;
					readEffect(in);
				}
				break;
				case MessageType.SEQUENCE_COMMON:
				{
					valid = true;
					readKeyData(in);
				}
				break;
				case MessageType.SONG_TRACK_1:
				case MessageType.SONG_TRACK_2:
				case MessageType.SONG_TRACK_3:
				case MessageType.SONG_TRACK_4:
				{
					valid = true;
					readEq(in);
				}
				break;
				
				case MessageType.LOWER_MEASURES_1:
				case MessageType.LOWER_MEASURES_2:
				case MessageType.LOWER_MEASURES_3:
				case MessageType.LOWER_MEASURES_4:
				case MessageType.LOWER_MEASURES_5:
				case MessageType.LOWER_MEASURES_6:
				case MessageType.LOWER_MEASURES_7:
				case MessageType.LOWER_MEASURES_8:
				case MessageType.LOWER_MEASURES_9:
				case MessageType.LOWER_MEASURES_10:
				{
					// Measure messages do not set valid, so a file holding only measures before a
					// bulk dump still passes true to readPendingHeader.
					readLowerMeasure(in);
				}
				break;
				case MessageType.UPPER_MEASURES_1:
				case MessageType.UPPER_MEASURES_2:
				case MessageType.UPPER_MEASURES_3:
				case MessageType.UPPER_MEASURES_4:
				case MessageType.UPPER_MEASURES_5:
				case MessageType.UPPER_MEASURES_6:
				case MessageType.UPPER_MEASURES_7:
				case MessageType.UPPER_MEASURES_8:
				case MessageType.UPPER_MEASURES_9:
				case MessageType.UPPER_MEASURES_10:
				{
					readUpperMeasure(in);
				}
				break;
							
				// A bulk dump does not set valid itself, so a file holding only bulk dumps returns
				// false.
				case MessageType.BULK_DUMP_1:
				case MessageType.BULK_DUMP_2:
				case MessageType.BULK_DUMP_3:
				case MessageType.BULK_DUMP_4:
				case MessageType.BULK_DUMP_5:
				case MessageType.BULK_DUMP_6:
				{
					// the flag tells whether no recognised message came before
					if (!valid)
					{
						readPendingHeader(in, true);
					}
					
					else
					{
						readPendingHeader(in, false);
					}
				}
				break;
				
				case MessageType.END_OF_DATA:
				{
					// Any bytes after END_OF_DATA are never read.
					in.close();
					return valid;
				}
				
				default:
				{
					// print out unknown message
					final byte[] bytes = new byte[12];
					
					// Up to 12 bytes after the tag are read for the log. A short read leaves zeros
					// in the rest. Integer.toHexString sign-extends bytes, so 0x80 prints as
					// ffffff80.
					in.read(bytes);
					
					System.out.println("  ** UNKNOWN MESSAGE: ");
					
					for ( int c = 0; c < bytes.length; c++ )
					{
						System.out.print(Integer.toHexString(bytes[c]) + ", ");
					}
					
					System.out.println();
				}
				
				// An unknown tag stops the read and returns false, even if valid messages came
				// earlier.
				in.close();
				return false;
			}
		}
		
		in.close();
		
		return valid;
	}
	
	/**
	 * Flags are reset first, so after the call they describe this file only. An empty file leaves
	 * them all reset.
	 */
	public static void scan(final File file) throws IOException
	{
		resetFlags();
		
		// The length check keeps the buffer size positive, since BufferedInputStream rejects a
		// size of zero.
		if (file.length() > 0)
		{
			final BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), (int)file.length());
			
			while (in.available() > 0)
			{
				// Each pass records the type and then skips that message, so the stream stays
				// aligned on message boundaries.
				setFlagForType(in);
				skipHeader(in);
			}
			
			in.close();
		}
	}
	
	/**
	 * Only the extension and the first message type are checked; the rest of the file is not
	 * parsed.
	 */
	public static boolean accepts(final File file) throws IOException
	{
		if (file.length() == 0)
		{
			// An empty file is accepted on its extension alone, whatever its case: an empty
			// "patch.SYX" lowercases to match and returns true.
			if ( file.getName().toLowerCase().endsWith(".syx") )
			{
				return true;
			}
			
			return false;
		}
		
		else
		{
			final BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), (int)file.length());
	
			int type = readMessageType(in);
			
			in.close();
			
			// A file whose first tag is END_OF_DATA or INVALID is rejected. Any other first tag,
			// including types read rejects as unknown, is accepted.
			if (	type == MessageType.END_OF_DATA )
			{
				// invalid
				return false;
			}
			
			else if (type == MessageType.INVALID )
			{
				// invalid
				return false;
			}
			
			return true;
		}
	}
}
