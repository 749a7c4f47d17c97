package app.format;

import app.an1x.voice.PacketWriter;

import welveRio.An1xSynth;

import common.synth.base.Frame;

import sysex.an1x.Payload;
import sysex.an1x.SongEndEvent;

import app.packet.PacketBuilder;

import app.an1x.sequence.TempoTrack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
*	Reads and writes ANS format files.
*/

public final class AnsFileCodec
	{
	// private class specific fields
	private static String header = (new String("PLG-AN S V0.01"));

	private boolean checksumErrors = false;

	private int checksumErrorCount = 0;
	private boolean ready = false;


	/**
	*	check whether the file given at URL is a valid ANS file.
	*	
	*	@param url the URL of the file to check
	*	@return true if and only if the file is a valid ANS file
	*	
	*	@exception java.io.IOException if the file specified at URL could not 
	*	be opened for reading.
	*/
	public static boolean accepts(final File url) throws IOException
		{
		final BufferedInputStream bis =
			new BufferedInputStream(new FileInputStream(url));
		// The signature "PLG-AN S V0.01" is 14 bytes long, and only that prefix of the file is
		// compared.
		byte[] sig = new byte[AnsFileCodec.header.length()];
		bis.read(sig,0,sig.length);
		String sigStr = new String(sig);
		bis.close();
		if(sigStr.compareTo(AnsFileCodec.header) == 0)
			{
			return true;
			}
		return false;
		}

	/**
	*	Writes an ANS format file from the synth given that reflects the
	*	synth's current state.
	*	
	*	@param url
	*		the URL of the file to write to
	*	@param synth
	*		the synth to write controller data from
	*/
	public static void write(final File url,
			final An1xSynth synth) throws IOException
		{
		final FileOutputStream fos = new FileOutputStream(url);
		// read reads back exactly 14 header bytes and, after 256 records, exactly 20 trailer
		// bytes, so these byte arrays decide where the records and the trailer fall.
		fos.write(synth.getHeaderBytes());

		// Each record is preceded by four header bytes.
		for(int i = 0; i < 128; i++)
			{
			// The 128 voice records come first, then the 128 sequence records, the same order
			// read reads them in.
			final PacketWriter voice =
				synth.getVoices().getVoice(i);
			final Frame event =
				new PacketBuilder(voice, 0);
			fos.write(0x33);
			fos.write(0x07);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		for(int i = 0; i < 128; i++)
			{
			final TempoTrack tt = synth.getSequences().getSequence(i);
			final Frame event =
				new SongEndEvent(tt, 0);
			fos.write(0x51);
			fos.write(0x00);
			fos.write(0x00);
			fos.write(0x00);
			event.writeTo(fos);
			}
		fos.write(synth.getTrailerBytes());
		fos.close();

		}

	/**
	*	Reads ANS format file from the URL specified and updates the
	*	synth given to reflect the file's contents.
	*	
	*	@param url
	*		the URL of the file to read from
	*	@param synth
	*		the synth to import controller data to
	*/
	public final void read(final File url, final An1xSynth synth)
		{
		try
			{
			if(AnsFileCodec.accepts(url))
				{
				final BufferedInputStream bis =
					new BufferedInputStream(new FileInputStream((url)));
				byte[] header = new byte[14];
				byte[] trailer = new byte[20];
				bis.read(header);
				synth.setHeaderBytes(header);

				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					// The voice is taken from the record's index, not from i, so a repeated index
					// overwrites the earlier record.
					final Payload e = new PacketBuilder(bis);
					markModified(e);
					final PacketWriter voice =
						synth
							.getVoices()
							.getVoice(e.getIndex());

					voice.setToneData(e.getData(), false, true);

					}

				for(int i = 0; i < 128; i++)
					{
					bis.skip(4);
					final Payload e = new SongEndEvent(bis);
					final int id = e.getIndex();
					markModified(e);
					final TempoTrack tt =
						synth
							.getSequences()
							.getSequence(id);
					tt.setData(e.getData(), false);
					}

				// The trailer is read only after all 256 records have been read, so its position
				// depends on their sizes.
				bis.read(trailer);
				synth.setTrailerBytes(trailer);
				bis.close();
				}
			else
				{
				throw new FormatException("File: \"" + url.getName() + "\" is not an ANS format file");
				}
			}
		catch(final Throwable t)
			{
			// Checked exceptions reach the caller unwrapped, even though read declares none.
			throw sneakyThrow(t);
			}
		}

	/**
	*	Check and register whether a parameter has changed, i.e.
	*	if something is actually modifed and increment the internal
	*	modification counter if necessary.
	*
	*/
	private void markModified(final Payload e) {
		// Only records whose checksum fails set the flag, and it stays true for this instance.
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
		return this.checksumErrors;
		}

	/**
	*	Rethrows the given throwable without declaring it.
	*/
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{
		throw (T) thrown;
		}

	}
// End of AnsFileCodec
