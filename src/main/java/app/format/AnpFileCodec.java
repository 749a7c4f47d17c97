package app.format;

import app.an1x.voice.PacketWriter;

import welveRio.An1xSynth;

import common.synth.base.Frame;

import sysex.an1x.Payload;

import sysex.an200.BulkEffectControlMessage;
import sysex.an200.ExpressionEvent;
import sysex.an200.ModulationEvent;
import sysex.an200.PitchBendEvent;
import sysex.an200.BulkKeyOffsetMessage;
import app.packet.PacketBuilder;
import sysex.an200.BulkVoiceEqMessage;

import app.params.core.Controller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
*	Reads and writes ANP format files.
*/

public final class AnpFileCodec
	{
	// private class specific fields
	private static String header = (new String("AN200 AL V1.00"));

	private boolean checksumErrors = false;
	private int checksumErrorCount = 0;
	private boolean ready = false;


	/**
	*	check whether the file given at URL is a valid ANP file.
	*	
	*	@param url the URL of the file to check
	*	@return true if and only if the file is a valid ANP file
	*	
	*	@exception java.io.IOException if the file specified at URL could not 
	*	be opened for reading.
	*/
	public static boolean accepts(final File url) throws IOException
		{
		final BufferedInputStream bis =
			new BufferedInputStream(new FileInputStream(url));
		// The buffer is sized from the signature, 14 bytes for "AN200 AL V1.00", and only that
		// prefix of the file is compared.
		byte[] sig = new byte[AnpFileCodec.header.length()];
		bis.read(sig,0,sig.length);
		String sigStr = new String(sig);
		bis.close();
		// A file shorter than the signature leaves zero bytes in the buffer and so does not match.
		if(sigStr.compareTo(AnpFileCodec.header) == 0)
			{
			return true;
			}
		return false;
		}

	/**
	*	Writes an ANP format file from the synth given that reflects the
	*	synth's current state.
	*	
	*	@param url
	*		the URL of the file to write to
	*	@param synth
	*		the synth to write controller data from
	*	
	*	@exception java.io.IOException if the file cannot be opened
	*/
	public static void write(final File url,
			final An1xSynth synth) throws IOException
		{
		final FileOutputStream fos = new FileOutputStream(url);
		fos.write(synth.getHeaderBytes());

		// Each record is preceded by four header bytes.
		for(int i = 0; i < 128; i++)
			{
			// Each section holds 128 records, one per voice 0 to 127, and the twelve sections must
			// stay in the same order as in read, which reads them back blindly; moving one
			// section on either side misaligns every later record.
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Frame event =
				new PacketBuilder(voice, 0);
			// read skips these four bytes without looking at them, so only their count of four
			// matters when reading back.
			fos.write(0x53);
			fos.write(0x07);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Frame event =
				new ExpressionEvent(voice, 0);
			fos.write(0x0D);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			// Tracks 0, 1 and 2 go to three separate sections, but readSlotOp picks the track from
			// each record's type, not from the section.
			final Controller t = voice.getSlots().getTrack(0);
			final Frame event =
				new BulkEffectControlMessage(t, 0);
			fos.write(0x71);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Controller t = voice.getSlots().getTrack(1);
			final Frame event =
				new BulkEffectControlMessage(t, 0);
			fos.write(0x71);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Controller t = voice.getSlots().getTrack(2);
			final Frame event =
				new BulkEffectControlMessage(t, 0);
			fos.write(0x71);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Controller t =
				voice.getTiming().getTempo();
			final Frame event =
				new BulkKeyOffsetMessage(t, 0);
			fos.write(0x0E);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			// Controllers 0 to 3 are written in order, and readPairOp maps them back from the type
			// nibble.
			final Controller c =
				voice.getSlots().getController(0);
			final Frame event =
				new BulkVoiceEqMessage(c, 0);
			fos.write(0x1A);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Controller c =
				voice.getSlots().getController(1);
			final Frame event =
				new BulkVoiceEqMessage(c, 0);
			fos.write(0x1A);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Controller c =
				voice.getSlots().getController(2);
			final Frame event =
				new BulkVoiceEqMessage(c, 0);
			fos.write(0x1A);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Controller c =
				voice.getSlots().getController(3);
			final Frame event =
				new BulkVoiceEqMessage(c, 0);
			fos.write(0x1A);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Frame event =
				new ModulationEvent(voice, 0);
			fos.write(0x23);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Frame event =
				new PitchBendEvent(voice, 0);
			fos.write(0x23);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		fos.close();

		}

	/**
	*	Reads ANP format file from the URL specified and updates the
	*	synth given to reflect the file's contents.
	*	
	*	@param url
	*		the URL of the file to import controller data from
	*	@param synth
	*		the synth to import controller data to
	*/
	public final void read(File url, An1xSynth synth)
		{
		try
			{
			// The signature check opens and closes the file on its own, so the file is opened
			// twice.
			if(AnpFileCodec.accepts(url))
				{
				final BufferedInputStream bis =
					new BufferedInputStream(new FileInputStream(url));
				// Fourteen bytes is the signature length checked by accepts, so the stored
				// header always begins with that signature.
				byte[] header = new byte[14];
				bis.read(header);
				synth.setHeaderBytes(header);

				// Each record is preceded by four header bytes which are skipped.
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					final Payload e = new PacketBuilder(bis);
					markModified(e);
					// The voice comes from the record's own index, not from i, so records may
					// arrive in any voice order and a repeated index overwrites the earlier
					// record.
					final int id = e.getIndex();
					final PacketWriter voice =
						synth.getVoices().getVoice(id);
					voice.setToneData(e.getData(), false, true);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					final Payload e = new ExpressionEvent(bis);
					markModified(e);
					final int id = e.getIndex();
					final PacketWriter voice =
						synth.getVoices().getVoice(id);
					voice.setExpressionData(e.getData());
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					readSlotOp(synth, bis);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					readSlotOp(synth, bis);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					readSlotOp(synth, bis);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					final Payload e = new BulkKeyOffsetMessage(bis);
					final int id = e.getIndex();
					markModified(e);
					final Controller t =
						synth.getVoices().getVoice(id).getTiming().getTempo();
					t.setData(e.getData());
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					readPairOp(synth, bis);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					readPairOp(synth, bis);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					readPairOp(synth, bis);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					readPairOp(synth, bis);
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					final Payload e = new ModulationEvent(bis);
					markModified(e);
					final int id = e.getIndex();
					synth.getVoices().getVoice(id).getToggles().getToggle(0).setData(e.getData());
					}
				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					final Payload e =
						new PitchBendEvent(bis);
					markModified(e);
					final int id = e.getIndex();
					synth.getVoices().getVoice(id).getToggles().getToggle(1).setData(e.getData());
					}
				bis.close();
				}
			else
				{
				// This exception is caught below and rethrown as it is.
				throw new FormatException("File: \"" +
					url.getName() +
					"\" is not an ANP format file");
				}
			}
		catch(final Throwable t)
			{
			// Checked exceptions such as IOException reach the caller unwrapped, even though
			// read declares none.
			throw sneakyThrow(t);
			}
		}

	/**
	*	Read slotop data
	*/
	private void readSlotOp(An1xSynth synth,
				BufferedInputStream bis)
			throws IOException
		{
		final Payload e = new BulkEffectControlMessage(bis);
		// The low four bits of the type choose the track, e.g. type 0x12 selects track 2, so the
		// three track sections share this reader.
		final int num = e.getChannel() & 0xf;
		final int voice = e.getIndex();
		markModified(e);
		synth
			.getVoices()
			.getVoice(voice)
			.getSlots()
			.getTrack(num)
			.setData(e.getData());
		}

	/**
	*	Read pairop data
	*/
	private void readPairOp(An1xSynth synth, BufferedInputStream bis)
			throws IOException
		{
		final Payload e = new BulkVoiceEqMessage(bis);
		// Nibbles 8, 0, 1 and 2 map to controllers 0, 1, 2 and 3, matching the four controller
		// sections written by write.
		int num = e.getChannel() & 0xf;
		final int voice = e.getIndex();
		// Slot 8 maps to index 0, the others are shifted up by one.
		if(num == 8)
			{
			num = 0;
			}
		else
			{
			num++;
			}
		markModified(e);
		synth
			.getVoices()
			.getVoice(voice)
			.getSlots()
			.getController(num)
			.setData(e.getData());
		}

	/**
	*	Check and register whether a parameter has changed, i.e.
	*	if something is actually modifed and increment the internal
	*	modification counter if necessary.
	*
	*/

	private void markModified(final Payload e)
		{
		// Only records whose checksum fails set the flag, so reading an intact file leaves
		// hasChecksumErrors false.
		if(!(e.isValid()))
			{
			checksumErrors = true;
			checksumErrorCount++;
			if(ready)
				{
				}
			}
		}

	/**
	*	Checks whether some modification has occured while reading
	*	from file.
	*	
	*	@return true if and only if modification has occured
	*/
	public final boolean hasChecksumErrors()
		{
		// Once set, the flag stays true for this instance, across later reads as well.
		return this.checksumErrors;
		}

	/**
	*	Rethrows the given throwable without declaring it.
	*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{
		// The cast is unchecked, and T is inferred as RuntimeException at the call site, so the
		// compiler accepts it. The method never returns normally; its return type only lets
		// callers write "throw".
		throw (T) thrown;
		}

	}
// End of AnpFileCodec
