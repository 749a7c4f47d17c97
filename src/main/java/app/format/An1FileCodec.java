package app.format;

import app.an1x.voice.PacketWriter;
import app.packet.PacketBuilder;

import common.synth.base.Frame;

import sysex.an1x.Payload;
import sysex.an1x.PatternEvent;
import sysex.an1x.SongEndEvent;
import sysex.an1x.TempoEvent;

import welveRio.An1xSynth;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
*	Reads and writes AN1 files. Layout:
*	<ul>
*	<li>26-byte header: "1.00b" at bytes 0-4, "1.03" at bytes 10-13 (the rest kept as read);</li>
*	<li>128 voice records, 128 sequence records and one system record, each a little-endian
*	32-bit message length followed by the sysex message: voices PatternEvent (5C 11 vv 00),
*	sequences SongEndEvent (5C 22 ss 00), system data TempoEvent (5C 00 00 00); a record is loaded
*	into the voice or sequence its own address names;</li>
*	<li>20-byte trailer (kept as read).</li>
*	</ul>
*	PlgAnFileCodec shares this layout with PLG voices.
*/

public final class An1FileCodec
	{
	private static final int HEADER = 26, TRAILER = 20;

	public static boolean accepts(File file) throws IOException
		{
		return hasHeader(file, "1.03");
		}

	public static void read(File file, An1xSynth synth) throws IOException
		{
		read(file, synth, false);
		}

	public static void write(File file, An1xSynth synth) throws IOException
		{
		write(file, synth, false);
		}

	/**
	*	True when the file starts with "1.00b" and holds the version at bytes 10-13.
	*/
	static boolean hasHeader(File file, String version) throws IOException
		{
		try(InputStream in = new FileInputStream(file))
			{
			byte[] head = in.readNBytes(HEADER);
			return head.length == HEADER
				&& new String(head, 0, 5, StandardCharsets.US_ASCII).equals("1.00b")
				&& new String(head, 10, 4, StandardCharsets.US_ASCII).equals(version);
			}
		}

	/**
	*	Reads the file into synth; plg reads PLG voices (PacketBuilder 0x28 form).
	*/
	static void read(File file, An1xSynth synth, boolean plg) throws IOException
		{
		try(BufferedInputStream in = new BufferedInputStream(new FileInputStream(file)))
			{
			synth.setHeaderBytes(in.readNBytes(HEADER));
			for(int i = 0; i < 128; i++)
				{
				in.skipNBytes(4);
				Payload e = plg ? new PacketBuilder(in) : new PatternEvent(in);
				synth.getVoices().getVoice(e.getIndex()).readVoiceData(e.getData(), false, true);
				}
			for(int i = 0; i < 128; i++)
				{
				in.skipNBytes(4);
				Payload e = new SongEndEvent(in);
				synth.getSequences().getSequence(e.getIndex()).setData(e.getData(), false);
				}
			in.skipNBytes(4);
			synth.getSystemData().setData(new TempoEvent(in).getData());
			synth.setTrailerBytes(in.readNBytes(TRAILER));
			}
		}

	/**
	*	Writes synth to the file; plg writes PLG voices (PacketBuilder 0x28 form).
	*/
	static void write(File file, An1xSynth synth, boolean plg) throws IOException
		{
		try(OutputStream out = new BufferedOutputStream(new FileOutputStream(file)))
			{
			out.write(synth.getHeaderBytes());
			for(int i = 0; i < 128; i++)
				{
				PacketWriter voice = synth.getVoices().getVoice(i);
				writeRecord(out, plg ? new PacketBuilder(voice, 0) : new PatternEvent(voice, 0));
				}
			for(int i = 0; i < 128; i++)
				{
				writeRecord(out, new SongEndEvent(synth.getSequences().getSequence(i), 0));
				}
			writeRecord(out, new TempoEvent(synth.getSystemData(), 0));
			out.write(synth.getTrailerBytes());
			}
		}

	private static void writeRecord(OutputStream out, Frame message) throws IOException
		{
		int n = message.getLength();
		out.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)});
		message.write(out);
		}
	}
