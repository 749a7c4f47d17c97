package app.format;

import welveRio.An1xSynth;

import java.io.File;
import java.io.IOException;

/**
*	Reads and writes ANP files: the AN1 layout of An1FileCodec with "2.03" at header bytes 10-13
*	and PLG voices, each record's message a PacketBuilder in its 0x28 form (5C 0E 28 20 vv 00).
*/

public final class PlgAnFileCodec
	{
	public static boolean accepts(File file) throws IOException
		{
		return An1FileCodec.hasHeader(file, "2.03");
		}

	public static void read(File file, An1xSynth synth) throws IOException
		{
		An1FileCodec.read(file, synth, true);
		}

	public static void write(File file, An1xSynth synth) throws IOException
		{
		An1FileCodec.write(file, synth, true);
		}
	}
