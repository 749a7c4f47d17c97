/*
 * Reads MIDI system-exclusive messages, works out each one's kind from its first header bytes, and
 * writes its payload into the Synth model given to the constructor. readType peeks at a message's
 * header and rewinds, so the stream still starts at the message's 0xF0 byte when handleMessages
 * passes it to one of the read methods. Each read method builds a message object from the stream,
 * records invalid ones through markParsed, and stores the data in the synth's part list, patch
 * banks, rhythm setup or timbre banks. A separate static path scans without storing anything:
 * resetFlags clears class-wide flags, recordType sets one per message, and the has… and partCount
 * queries report what was seen. combine joins byte chunks into one SysexMessage before parsing.
 */
package welveRio.sysex;

import welveRio.Synth;
import common.synth.PartList;
import data.synth.patch.PatchBank;
import data.synth.rhythm.RhythmSetup;
import data.synth.tone.ClientInfo;
import message.ByteCodec;
import message.bulk.DataBlockMessage;
import message.bulk.EffectMessage;
import message.bulk.EffectTypeMessage;
import message.bulk.IndexedMessage;
import message.bulk.IndexedPartMessage;
import message.bulk.MessageBase;
import message.bulk.ParamMessage;
import message.bulk.PartMessage;
import message.bulk.TableMessage;
import app.decode.IncomingHeader;
import message.param.ChannelMessage;
import message.param.PartLevelMessage;
import message.param.PatchLevelMessage;
import message.param.PatchMessage;
import message.param.TimbreIndexMessage;
import message.param.TimbreMessage;
import message.param.ToneLevel2Message;
import message.param.ToneLevelMessage;
import message.param.ToneNameMessage;
import app.encode.OutgoingPacket;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.SysexMessage;

/**
 * The seen… flags and partCount are static, so every instance and every scan shares them; only
 * flagged and flaggedCount belong to one handler.
 */
public class SysexHandler {
	protected Synth synth;
	/**
	 * Incremented by recordType for case indices 1, 11 and 12–15; zeroed only by resetFlags.
	 */
	private static int partCount;
	/**
	 * Each seen… flag is set by recordType when its case index appears. Names with a range stand
	 * for several case indices that share one flag.
	 */
	private static boolean seenType1;
	private static boolean seenType11;
	private static boolean seenType2;
	private static boolean seenType12To15;
	private static boolean seenType3;
	private static boolean seenType4;
	private static boolean seenType6To10;
	private static boolean seenType16;
	private static boolean seenType17;
	private static boolean seenType18;
	private static boolean seenType19;
	private static boolean seenType20;
	private static boolean spareFlag1;
	private static boolean spareFlag2;
	private static boolean spareFlag3;
	private static boolean spareFlag4;
	private static boolean spareFlag5;
	private static boolean spareFlag6;
	private static boolean seenType21;
	private static boolean seenType22;
	private static boolean seenType23;
	private static boolean seenType24;
	private static boolean seenType25;
	private static boolean seenType26And27;
	private static boolean seenType28And29;
	private static boolean seenType30And31;
	private static boolean seenType32And33;
	private static boolean seenType34And35;
	private static boolean seenType36And37;
	private static boolean seenType38And39;
	private static boolean seenType40And41;
	private static boolean seenType42And43;
	private static boolean seenType44And45;
	/**
	 * Set by markParsed for the first invalid message. Nothing in this class clears it, so once
	 * true it stays true for this handler.
	 */
	private boolean flagged;
	/**
	 * How many parsed messages reported themselves invalid.
	 */
	private int flaggedCount;
	private boolean pending;
	
	static {
		partCount = 0;
		seenType1 = false;
		seenType11 = false;
		seenType2 = false;
		seenType12To15 = false;
		seenType3 = false;
		seenType4 = false;
		seenType6To10 = false;
		seenType16 = false;
		seenType17 = false;
		seenType18 = false;
		seenType19 = false;
		seenType20 = false;
		spareFlag1 = false;
		spareFlag2 = false;
		spareFlag3 = false;
		spareFlag4 = false;
		spareFlag5 = false;
		spareFlag6 = false;
		seenType21 = false;
		seenType22 = false;
		seenType23 = false;
		seenType24 = false;
		seenType25 = false;
		seenType26And27 = false;
		seenType28And29 = false;
		seenType30And31 = false;
		seenType32And33 = false;
		seenType34And35 = false;
		seenType36And37 = false;
		seenType38And39 = false;
		seenType40And41 = false;
		seenType42And43 = false;
		seenType44And45 = false;
	}
	
	/**
	 * Every read method uses synth without a null check, so a handler needs a non-null synth
	 * before any message is handled.
	 */
	public SysexHandler(final Synth synth) {
		this.flagged = false;
		this.flaggedCount = 0;
		this.pending = false;
		this.synth = synth;
	}
	
	/**
	 * Only records the problem. The caller still stores the data of an invalid message.
	 */
	private void markParsed(final MessageBase waterfallMessage) {
		if (!waterfallMessage.isValid()) {
			this.flagged = true;
			++this.flaggedCount;
			if (this.pending) {}
		}
	}
	
	/**
	 * Returns a MessageType constant and leaves the stream positioned at the message's 0xF0 byte.
	 * Any bytes before that start byte are consumed. Returns END_OF_STREAM when available()
	 * reaches zero before a start byte is found.
	 */
	protected static int readType(final BufferedInputStream bufferedInputStream) throws IOException {
		final byte[] array = new byte[10];
		boolean collectingHeader = false;
		// Skip ahead to the next SysEx start byte (0xF0)
		while (!collectingHeader) {
			if (bufferedInputStream.available() <= 0) {
				return MessageType.END_OF_STREAM;
			}
			// A byte that isn't the start byte is left consumed, which moves the scan forward. The
			// start byte is rewound with reset so that it stays next in the stream.
			bufferedInputStream.mark(1);
			final byte current;
			if ((current = (byte)bufferedInputStream.read()) == -16) {
				collectingHeader = true;
				bufferedInputStream.reset();
			}
		}
		// The mark limit of 20 covers the 10 bytes peeked before reset. If the message is shorter,
		// read fills fewer slots, and the remaining slots keep Java's default 0, so they match the
		// 0 cases below.
		bufferedInputStream.mark(20);
		bufferedInputStream.read(array, 0, 10);
		bufferedInputStream.reset();
		// The second byte must be 67. Only the upper nibble of byte 2 is tested, so any low nibble
		// passes. That upper nibble picks the layout: 0x0 takes the model from byte 3 and the
		// address from bytes 6–7, and 0x1 takes the address from bytes 4–6.
		if (array[0] == -16 && array[1] == 67) {
			if ((array[2] & 0xF0) == 0x0) {
				// 92 is 0x5C, the model that the MODEL_5C names carry. For example, bytes 6–7 of
				// 16 and 13 give MODEL_5C_10_0D.
				if ((array[3] & 0x7F) == 92) {
					final byte addressHigh = array[6];
					final byte addressMid = array[7];
					switch (addressHigh) {
					case 0: {
						switch (addressMid) {
						case 0:
							return MessageType.MODEL_5C_00_00;
						case 8:
							return MessageType.MODEL_5C_00_08;
						default:
							return MessageType.MODEL_5C_00_OTHER;
						}
					}
						case 1: {
							return MessageType.MODEL_5C_00_OTHER;
						}
					case 16: {
						switch (addressMid) {
						case 16:
							return MessageType.MODEL_5C_10_10;
						case 17:
							return MessageType.MODEL_5C_10_11;
						case 18:
							return MessageType.MODEL_5C_10_12;
						case 0:
							return MessageType.MODEL_5C_10_00;
						case 13:
							return MessageType.MODEL_5C_10_0D;
						case 14:
							return MessageType.MODEL_5C_10_0E;
						case 48:
							return MessageType.MODEL_5C_10_30;
						case 49:
							return MessageType.MODEL_5C_10_31;
						default: {
							return MessageType.UNKNOWN;
						}
						}
					}
					case 17: {
						return MessageType.MODEL_5C_11;
					}
					case 32: {
						// Byte 5 is the second of the two size bytes that skipHeader passes to
						// ByteCodec.decodeSize. A value of 40 (0x28) selects the _SIZE_28 variant.
						return (array[5] == 40) ? MessageType.MODEL_5C_20_SIZE_28 : MessageType.MODEL_5C_20;
					}
					case 34: {
						return MessageType.MODEL_5C_22;
					}
					case 64: {
						return MessageType.MODEL_5C_40;
					}
					case 65: {
						return MessageType.MODEL_5C_41;
					}
					default: {
						return MessageType.UNKNOWN;
					}
					}
				}
				// 109 is 0x6D. A header with model byte 0x5C returns above, so this test is only
				// reached with a different model byte.
				if ((array[3] & 0x7F) == 109) {
					final byte addressHigh = array[6];
					final byte addressMid = array[7];
					// Unmatched items of sections 0x00 and 0x02 fall through to the
					// section 0x08 checks, and from there to the section 0x10 checks
					sectionSixteen: {
						sectionEight: {
							switch (addressHigh) {
							case 0: {
								switch (addressMid) {
								case 0:
									return MessageType.MODEL_6D_00_00;
								default:
									break;
								}
								break;
							}
							case 2: {
								break;
							}
							case 8: {
								break sectionEight;
							}
							case 16: {
								break sectionSixteen;
							}
							case 32: {
								return MessageType.MODEL_6D_20;
							}
							case 33: {
								return MessageType.MODEL_6D_21;
							}
							case 34: {
								return MessageType.MODEL_6D_22;
							}
							case 48: {
								return MessageType.MODEL_6D_30;
							}
							case 64: {
								return MessageType.MODEL_6D_40;
							}
							case 65: {
								return MessageType.MODEL_6D_41;
							}
							case 66: {
								return MessageType.MODEL_6D_42;
							}
							case 72: {
								return MessageType.MODEL_6D_48;
							}
							case 96: {
								return MessageType.MODEL_6D_60;
							}
							case 97: {
								return MessageType.MODEL_6D_61;
							}
							case 98: {
								return MessageType.MODEL_6D_62;
							}
							case 99: {
								return MessageType.MODEL_6D_63;
							}
							case 100: {
								return MessageType.MODEL_6D_64;
							}
							case 101: {
								return MessageType.MODEL_6D_65;
							}
							case 102: {
								return MessageType.MODEL_6D_66;
							}
							case 103: {
								return MessageType.MODEL_6D_67;
							}
							case 104: {
								return MessageType.MODEL_6D_68;
							}
							case 105: {
								return MessageType.MODEL_6D_69;
							}
							case 112: {
								return MessageType.MODEL_6D_70;
							}
							case 113: {
								return MessageType.MODEL_6D_71;
							}
							case 114: {
								return MessageType.MODEL_6D_72;
							}
							case 115: {
								return MessageType.MODEL_6D_73;
							}
							case 116: {
								return MessageType.MODEL_6D_74;
							}
							case 117: {
								return MessageType.MODEL_6D_75;
							}
							case 118: {
								return MessageType.MODEL_6D_76;
							}
							case 119: {
								return MessageType.MODEL_6D_77;
							}
							case 120: {
								return MessageType.MODEL_6D_78;
							}
							case 121: {
								return MessageType.MODEL_6D_79;
							}
							default: {
								return MessageType.UNKNOWN;
							}
							}
							// Reached only after a break from high bytes 0 and 2. High 0 with mid
							// 0 has already returned above.
							switch (addressMid) {
							case 1:
								return MessageType.MODEL_6D_00_01;
							default:
								break;
							}
						}
						switch (addressMid) {
						case 0:
							return MessageType.MODEL_6D_08_00;
						case 1:
							return MessageType.MODEL_6D_08_01;
						case 2:
							return MessageType.MODEL_6D_08_02;
						case 8:
							return MessageType.MODEL_6D_08_08;
						default:
							break;
						}
					}
					// Reached from high byte 16 and from any earlier address whose mid byte
					// matched nothing.
					switch (addressMid) {
					case 0:
						return MessageType.MODEL_6D_10_00;
					case 1:
						return MessageType.MODEL_6D_10_01;
					case 2:
						return MessageType.MODEL_6D_10_02;
					default:
						break;
					}
					// Every address that reaches this point without a match is reported as
					// MODEL_6D_20, the same result as high byte 32.
					return MessageType.MODEL_6D_20;
				}
			}
			else if ((array[2] & 0xF0) == 0x10 && (array[3] & 0x7F) == 0x4C) {
				final byte addressHigh = array[4];
				final byte addressMid = array[5];
				final byte addressLow = array[6];
				switch (addressHigh) {
				case 0: {
					switch (addressMid) {
					case 0: {
						switch (addressLow) {
						case 0: {
							return MessageType.PARAM_4C_00_00_00;
						}
						case 126: {
							return MessageType.PARAM_4C_00_00_7E;
						}
						case 127: {
							return MessageType.PARAM_4C_00_00_7F;
						}
						default: {
							return MessageType.PARAM_4C_OTHER;
						}
						}
					}
					default: {
						return MessageType.PARAM_4C_OTHER;
					}
					}
				}
				// High bytes 8 and 10 both map to PARAM_4C_OTHER whatever the mid and low bytes
				// are.
				case 8:
				case 10: {
					return MessageType.PARAM_4C_OTHER;
				}
				case 112: {
					switch (addressMid) {
					case 3: {
						return MessageType.PARAM_4C_70_03;
					}
					default: {
						return MessageType.UNKNOWN;
					}
					}
				}
				default: {
					return MessageType.UNKNOWN;
				}
				}
			}
		}
		// Reached when the second byte isn't 67, when the upper nibble of byte 2 is neither 0x0
		// nor 0x1, or when the model byte matches neither layout.
		return MessageType.UNKNOWN;
	}
	
	/**
	 * Building the message consumes it from the stream. The data is read into the existing bank
	 * object, and that same object is returned. Returns null when the synth has no patch banks or
	 * the index is at or past their count.
	 */
	protected final PatchBank readPatchBank(final BufferedInputStream bufferedInputStream) throws IOException {
		final IndexedMessage indexedMessage = new IndexedMessage(bufferedInputStream);
		final int index = indexedMessage.getIndex();
		this.markParsed(indexedMessage);
		if (this.synth.hasPatchBanks() && index < this.synth.getPatchBanks().count()) {
			this.synth.getPatchBanks().get(index).read(indexedMessage.getData(), false);
			return this.synth.getPatchBanks().get(index);
		}
		return null;
	}
	
	/**
	 * Unlike the other readers, this one does not check that the synth has the target, so
	 * getRhythmSetup must return an object.
	 */
	protected final RhythmSetup readRhythmSetup(final BufferedInputStream bufferedInputStream) throws IOException {
		final TableMessage tableMessage = new TableMessage(bufferedInputStream);
		this.markParsed(tableMessage);
		this.synth.getRhythmSetup().read(tableMessage.getData());
		return this.synth.getRhythmSetup();
	}
	
	/**
	 * Always updates part 0, whatever address the message carries. Returns null without a part
	 * list.
	 */
	protected final ClientInfo readToneZero(final BufferedInputStream bufferedInputStream) throws IOException {
		final PartMessage partMessage = new PartMessage(bufferedInputStream);
		this.markParsed(partMessage);
		if (this.synth.hasPartList()) {
			final ClientInfo tone = this.synth.getPartList().get(0);
			tone.read(partMessage.getData(), false);
			return tone;
		}
		return null;
	}
	
	/**
	 * When the index is at or past the list's count, the list is padded with new ClientInfo
	 * entries up to 128. For example, with 16 entries and index 40, entries 16–127 are added, and
	 * entry 40 then receives the data.
	 */
	protected final ClientInfo readIndexedTone(final BufferedInputStream bufferedInputStream) throws IOException {
		final IndexedPartMessage indexedPartMessage = new IndexedPartMessage(bufferedInputStream);
		this.markParsed(indexedPartMessage);
		final int index = indexedPartMessage.getIndex();
		if (this.synth.hasPartList()) {
			if (index >= this.synth.getPartList().count()) {
				final PartList partList = this.synth.getPartList();
				// Each new ClientInfo is given the list and its own position i.
				for (int i = this.synth.getPartList().count(); i < 128; ++i) {
					partList.add(new ClientInfo(partList, i));
				}
			}
			final ClientInfo tone = this.synth.getPartList().get(index);
			tone.read(indexedPartMessage.getData(), false, true);
			return tone;
		}
		return null;
	}
	
	/**
	 * A new ClientInfo with third argument 1 replaces the slot at index, and then reads the data.
	 * If there is no part list or the index is out of range, the new object is still returned, but
	 * nothing is stored and no data is read into it.
	 */
	protected final ClientInfo readOneTone(final BufferedInputStream bufferedInputStream) throws IOException {
		final MessageBase indexedMessage = new OutgoingPacket(bufferedInputStream);
		this.markParsed(indexedMessage);
		final int index = indexedMessage.getIndex();
		final ClientInfo clientInfo = new ClientInfo(this.synth.getPartList(), index, 1);
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			this.synth.getPartList().set(clientInfo, index);
			clientInfo.read(indexedMessage.getData(), false, true);
		}
		return clientInfo;
	}
	
	/**
	 * Same flow as readOneTone, with a PatchMessage and a third constructor argument of 2.
	 */
	protected final ClientInfo readTwoTone(final BufferedInputStream bufferedInputStream) throws IOException {
		final MessageBase indexedMessage = new PatchMessage(bufferedInputStream);
		this.markParsed(indexedMessage);
		final int index = indexedMessage.getIndex();
		final ClientInfo clientInfo = new ClientInfo(this.synth.getPartList(), index, 2);
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			this.synth.getPartList().set(clientInfo, index);
			clientInfo.read(indexedMessage.getData(), false, true);
		}
		return clientInfo;
	}
	
	/**
	 * Out-of-range indexes and a missing part list are skipped silently.
	 */
	protected final void readToneName(final BufferedInputStream bufferedInputStream) throws IOException {
		final ToneNameMessage toneNameMessage = new ToneNameMessage(bufferedInputStream);
		this.markParsed(toneNameMessage);
		final int index = toneNameMessage.getIndex();
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			this.synth.getPartList().get(index).read(toneNameMessage.getData());
		}
	}
	
	protected final void readToneLevel(final BufferedInputStream bufferedInputStream) throws IOException {
		final MessageBase indexedMessage = new ToneLevelMessage(bufferedInputStream);
		this.markParsed(indexedMessage);
		final int index = indexedMessage.getIndex();
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			// Slot 0 of the tone's levels. readToneLevelTwo writes slot 1.
			this.synth.getPartList().get(index).getLevels().get(0).read(indexedMessage.getData());
		}
	}
	
	protected final void readToneLevelTwo(final BufferedInputStream bufferedInputStream) throws IOException {
		final MessageBase indexedMessage = new ToneLevel2Message(bufferedInputStream);
		this.markParsed(indexedMessage);
		final int index = indexedMessage.getIndex();
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			this.synth.getPartList().get(index).getLevels().get(1).read(indexedMessage.getData());
		}
	}
	
	protected final void readPartLevel(final BufferedInputStream bufferedInputStream) throws IOException {
		final PartLevelMessage partLevelMessage = new PartLevelMessage(bufferedInputStream);
		this.markParsed(partLevelMessage);
		final int index = partLevelMessage.getIndex();
		// The low nibble of the address selects one of 16 part settings, and the message index
		// selects the tone.
		final int part = partLevelMessage.getAddress() & 0xF;
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			final ClientInfo tone = this.synth.getPartList().get(index);
			tone.getPartSettings().get(part).read(partLevelMessage.getData());
		}
	}
	
	/**
	 * The low nibble of the address picks the bank, and the message index picks the timbre. Only
	 * the bank number is compared with a count; the timbre number goes to get unchanged.
	 */
	protected final void readTimbre(final BufferedInputStream bufferedInputStream) throws IOException {
		final MessageBase indexedMessage = new TimbreMessage(bufferedInputStream);
		this.markParsed(indexedMessage);
		final int timbre = indexedMessage.getIndex();
		final int bank = indexedMessage.getAddress() & 0xF;
		if (this.synth.hasTimbreBanks() && bank < this.synth.getTimbreBanks().count()) {
			this.synth.getTimbreBanks().get(bank).get(timbre).read(indexedMessage.getData());
		}
	}
	
	protected final void readTimbreIndex(final BufferedInputStream bufferedInputStream) throws IOException {
		final TimbreIndexMessage timbreIndexMessage = new TimbreIndexMessage(bufferedInputStream);
		this.markParsed(timbreIndexMessage);
		// Indexed messages address the timbres from 128 upward. For example, a message index of 5
		// writes timbre 133 of the chosen bank.
		final int timbre = timbreIndexMessage.getIndex() + 128;
		final int bank = timbreIndexMessage.getAddress() & 0xF;
		if (this.synth.hasTimbreBanks() && bank < this.synth.getTimbreBanks().count()) {
			this.synth.getTimbreBanks().get(bank).get(timbre).read(timbreIndexMessage.getData());
		}
	}
	
	/**
	 * Writes the level of the tone's patch. getIndex is read before markParsed here, which does
	 * not change the result.
	 */
	protected final void readPatchTone(final BufferedInputStream bufferedInputStream) throws IOException {
		final MessageBase indexedMessage = new PatchLevelMessage(bufferedInputStream);
		final int index = indexedMessage.getIndex();
		this.markParsed(indexedMessage);
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			this.synth.getPartList().get(index).getPatch().getLevel().read(indexedMessage.getData());
		}
	}
	
	protected final void readPatchChannel(final BufferedInputStream bufferedInputStream) throws IOException {
		final ChannelMessage channelMessage = new ChannelMessage(bufferedInputStream);
		int channel = channelMessage.getAddress() & 0xF;
		final int index = channelMessage.getIndex();
		// Channel 8 maps to slot 0, the other channels shift up by one
		if (channel == 8) {
			channel = 0;
		}
		else {
			++channel;
		}
		this.markParsed(channelMessage);
		if (this.synth.hasPartList() && index < this.synth.getPartList().count()) {
			this.synth.getPartList().get(index).getPartSettings().getForChannel(channel).read(channelMessage.getData());
		}
	}
	
	/**
	 * Headers are not passed to markParsed, so they never set flagged. When first is true the
	 * synth's header is replaced; otherwise the header is appended.
	 */
	protected final void readHeader(final BufferedInputStream bufferedInputStream, final boolean first) throws IOException {
		final IncomingHeader incomingHeader = new IncomingHeader(bufferedInputStream);
		if (first) {
			this.synth.setHeader(incomingHeader);
		}
		else {
			this.synth.addHeader(incomingHeader);
		}
	}
	
	/**
	 * Effect slot 0 of part 0. readOneEffect fills slot 1 of the same part.
	 */
	protected final ClientInfo readZeroEffect(final BufferedInputStream bufferedInputStream) throws IOException {
		final EffectMessage effectMessage = new EffectMessage(bufferedInputStream);
		this.markParsed(effectMessage);
		if (this.synth.hasPartList()) {
			final ClientInfo tone = this.synth.getPartList().get(0);
			tone.getEffects().get(0).read(effectMessage.getData());
			return tone;
		}
		return null;
	}
	
	protected final ClientInfo readOneEffect(final BufferedInputStream bufferedInputStream) throws IOException {
		final EffectTypeMessage effectTypeMessage = new EffectTypeMessage(bufferedInputStream);
		this.markParsed(effectTypeMessage);
		if (this.synth.hasPartList()) {
			final ClientInfo tone = this.synth.getPartList().get(0);
			tone.getEffects().get(1).read(effectTypeMessage.getData());
			return tone;
		}
		return null;
	}
	
	protected final void readBlock(final BufferedInputStream bufferedInputStream) throws IOException {
		final DataBlockMessage dataBlockMessage = new DataBlockMessage(bufferedInputStream);
		this.markParsed(dataBlockMessage);
		if (this.synth.hasPartList()) {
			final ClientInfo tone = this.synth.getPartList().get(0);
			// A fresh 68-byte buffer, zero-filled by Java, is filled from the message data and
			// handed to part 0 as its block.
			final byte[] array = new byte[68];
			dataBlockMessage.getData().read(array);
			tone.setBlock(array);
		}
	}
	
	protected final ClientInfo readParam(final BufferedInputStream bufferedInputStream) throws IOException {
		final ParamMessage paramMessage = new ParamMessage(bufferedInputStream);
		this.markParsed(paramMessage);
		if (this.synth.hasPartList()) {
			final ClientInfo tone = this.synth.getPartList().get(0);
			tone.getParams().read(paramMessage.getData(), false);
			return tone;
		}
		return null;
	}
	
	/**
	 * Moves past bytes without parsing them. It skips the first two bytes and reads byte 2. If its
	 * upper nibble is 0x1, six more bytes are skipped, nine in all. Otherwise it skips byte 3,
	 * reads the two size bytes, skips the decoded size, and then skips two more bytes.
	 */
	protected static void skipHeader(final BufferedInputStream bufferedInputStream) throws IOException {
		bufferedInputStream.skip(2L);
		final byte kind;
		if ((kind = (byte)(bufferedInputStream.read() & 0xF0)) == 16) {
			bufferedInputStream.skip(6L);
		}
		else {
			bufferedInputStream.skip(1L);
			bufferedInputStream.skip(ByteCodec.decodeSize((byte)bufferedInputStream.read(), (byte)bufferedInputStream.read()));
			bufferedInputStream.skip(2L);
		}
	}
	
	/**
	 * Because the flags are static, a scan sees whatever earlier scans left behind unless this is
	 * called first.
	 */
	protected static void resetFlags() {
		SysexHandler.partCount = 0;
		SysexHandler.seenType1 = false;
		SysexHandler.seenType12To15 = false;
		SysexHandler.seenType11 = false;
		SysexHandler.seenType2 = false;
		SysexHandler.seenType3 = false;
		SysexHandler.seenType4 = false;
		SysexHandler.seenType6To10 = false;
		SysexHandler.seenType4 = false;
		SysexHandler.seenType16 = false;
		SysexHandler.seenType17 = false;
		SysexHandler.seenType18 = false;
		SysexHandler.seenType19 = false;
		SysexHandler.seenType20 = false;
		SysexHandler.spareFlag1 = false;
		SysexHandler.spareFlag2 = false;
		SysexHandler.spareFlag3 = false;
		SysexHandler.spareFlag4 = false;
		SysexHandler.spareFlag5 = false;
		SysexHandler.spareFlag6 = false;
		SysexHandler.seenType21 = false;
		SysexHandler.seenType22 = false;
		SysexHandler.seenType23 = false;
		SysexHandler.seenType24 = false;
		SysexHandler.seenType25 = false;
		SysexHandler.seenType26And27 = false;
		SysexHandler.seenType28And29 = false;
		SysexHandler.seenType30And31 = false;
		SysexHandler.seenType32And33 = false;
		SysexHandler.seenType34And35 = false;
		SysexHandler.seenType36And37 = false;
		SysexHandler.seenType38And39 = false;
		SysexHandler.seenType40And41 = false;
		SysexHandler.seenType42And43 = false;
		SysexHandler.seenType44And45 = false;
	}
	
	/**
	 * readType leaves the stream at the message's start byte. Calling this again on the same
	 * stream without advancing it therefore classifies the same message again. The switch uses the
	 * case index that MessageTypeMap.caseIndex holds at the type minus one.
	 */
	protected static void recordType(final BufferedInputStream bufferedInputStream) throws IOException {
		switch (MessageTypeMap.caseIndex[readType(bufferedInputStream) - 1]) {
		case 1: {
			SysexHandler.seenType1 = true;
			++SysexHandler.partCount;
			break;
		}
		case 2: {
			SysexHandler.seenType2 = true;
			break;
		}
		case 3: {
			SysexHandler.seenType3 = true;
			break;
		}
		case 4: {
			SysexHandler.seenType4 = true;
			break;
		}
		// Case 5 is recognized but sets no flag and adds no part.
		case 5: {
			break;
		}
		case 6: {}
		case 7: {}
		case 8: {}
		case 9: {}
		case 10: {
			SysexHandler.seenType6To10 = true;
			break;
		}
		case 11: {
			SysexHandler.seenType11 = true;
			++SysexHandler.partCount;
			break;
		}
		case 12: {}
		case 13: {}
		case 14: {}
		case 15: {
			// Case indices 1, 11 and 12–15 each add one to partCount. Two messages of the same
			// kind count twice, although the flag is set only once.
			++SysexHandler.partCount;
			SysexHandler.seenType12To15 = true;
			break;
		}
		case 16: {
			SysexHandler.seenType16 = true;
			break;
		}
		case 17: {
			SysexHandler.seenType17 = true;
			break;
		}
		case 18: {
			SysexHandler.seenType18 = true;
			break;
		}
		case 19: {
			SysexHandler.seenType19 = true;
			break;
		}
		case 20: {
			SysexHandler.seenType20 = true;
			break;
		}
		case 21: {
			SysexHandler.seenType21 = true;
			break;
		}
		case 22: {
			SysexHandler.seenType22 = true;
			break;
		}
		case 23: {
			SysexHandler.seenType23 = true;
			break;
		}
		case 24: {
			SysexHandler.seenType24 = true;
			break;
		}
		case 25: {
			SysexHandler.seenType25 = true;
			break;
		}
		case 26: {}
		case 27: {
			SysexHandler.seenType26And27 = true;
			break;
		}
		case 28: {}
		case 29: {
			SysexHandler.seenType28And29 = true;
			break;
		}
		case 30: {}
		case 31: {
			SysexHandler.seenType30And31 = true;
			break;
		}
		case 32: {}
		case 33: {
			SysexHandler.seenType32And33 = true;
			break;
		}
		case 34: {}
		case 35: {
			SysexHandler.seenType34And35 = true;
			break;
		}
		case 36: {}
		case 37: {
			SysexHandler.seenType36And37 = true;
			break;
		}
		case 38: {}
		case 39: {
			SysexHandler.seenType38And39 = true;
			break;
		}
		case 40: {}
		case 41: {
			SysexHandler.seenType40And41 = true;
			break;
		}
		case 42: {}
		case 43: {
			SysexHandler.seenType42And43 = true;
			break;
		}
		case 44: {}
		case 45: {
			SysexHandler.seenType44And45 = true;
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * True if any of case indices 1, 2, 3 or 6–10 was recorded.
	 */
	public static boolean hasSetupData() {
		return SysexHandler.seenType6To10 || SysexHandler.seenType2 || SysexHandler.seenType3 || SysexHandler.seenType1;
	}
	
	public static boolean hasTypeEleven() {
		return SysexHandler.seenType11;
	}
	
	/**
	 * Uses non-short-circuit | on plain fields, which gives the same result as ||. Covers case 4,
	 * case 12 and every index from 12 to 45 apart from 1–3, 5–11, so 4 and 12–45.
	 */
	public static boolean hasAnyGroup() {
		return SysexHandler.seenType12To15 | SysexHandler.seenType4 | SysexHandler.seenType16 | SysexHandler.seenType17 | SysexHandler.seenType18 | SysexHandler.seenType19 | SysexHandler.seenType20 | SysexHandler.seenType21 | SysexHandler.seenType22 | SysexHandler.seenType23 | SysexHandler.seenType24 | SysexHandler.seenType25 | SysexHandler.seenType26And27 | SysexHandler.seenType28And29 | SysexHandler.seenType30And31 | SysexHandler.seenType32And33 | SysexHandler.seenType34And35 | SysexHandler.seenType36And37 | SysexHandler.seenType38And39 | SysexHandler.seenType40And41 | SysexHandler.seenType42And43 | SysexHandler.seenType44And45;
	}
	
	public static boolean hasTypeOneOrSix() {
		return SysexHandler.seenType1 | SysexHandler.seenType6To10;
	}
	
	public static boolean hasTypeSix() {
		return SysexHandler.seenType6To10;
	}
	
	public static boolean hasTypeThree() {
		return SysexHandler.seenType3;
	}
	
	public static boolean hasTypeTwo() {
		return SysexHandler.seenType2;
	}
	
	/**
	 * Returns the same flag as hasTypeEleven.
	 */
	public static boolean hasTypeEleventhOnly() {
		return SysexHandler.seenType11;
	}
	
	public static boolean hasTypeTwelve() {
		return SysexHandler.seenType12To15;
	}
	
	/**
	 * True if any of case indices 26–45 was seen, the same indices that handleMessages sends to
	 * the two timbre readers.
	 */
	public static boolean hasTypeTwentySix() {
		return SysexHandler.seenType26And27 | SysexHandler.seenType28And29 | SysexHandler.seenType30And31 | SysexHandler.seenType32And33 | SysexHandler.seenType34And35 | SysexHandler.seenType36And37 | SysexHandler.seenType38And39 | SysexHandler.seenType40And41 | SysexHandler.seenType42And43 | SysexHandler.seenType44And45;
	}
	
	public static int partCount() {
		return SysexHandler.partCount;
	}
	
	/**
	 * Elements are cast to SysexMessage, so the vector must hold only those. Each message gets its
	 * own stream, which means a misread message cannot shift the next one. The return value is
	 * true once any tone, patch, rhythm, effect, level or channel message has been handled. Timbre
	 * and header messages leave it unchanged.
	 */
	public final boolean handleMessages(final Vector vector) throws IOException {
		boolean loaded = false;
		final Iterator<SysexMessage> iterator = vector.iterator();
		while (iterator.hasNext()) {
			final BufferedInputStream bufferedInputStream = new BufferedInputStream(new ByteArrayInputStream(iterator.next().getMessage()));
			// Case indices with no branch here, such as 4, 5, 12–14 and 16–20, fall to default and
			// end the loop.
			switch (MessageTypeMap.caseIndex[readType(bufferedInputStream) - 1]) {
			case 1: {
				loaded = true;
				this.readIndexedTone(bufferedInputStream);
				continue;
			}
			case 2: {
				loaded = true;
				this.readPatchBank(bufferedInputStream);
				continue;
			}
			case 3: {
				loaded = true;
				this.readRhythmSetup(bufferedInputStream);
				continue;
			}
			case 6: {
				loaded = true;
				this.readToneZero(bufferedInputStream);
				continue;
			}
			case 7: {
				loaded = true;
				this.readZeroEffect(bufferedInputStream);
				continue;
			}
			case 8: {
				loaded = true;
				this.readOneEffect(bufferedInputStream);
				continue;
			}
			case 9: {
				loaded = true;
				this.readBlock(bufferedInputStream);
				continue;
			}
			case 10: {
				loaded = true;
				this.readParam(bufferedInputStream);
				continue;
			}
			case 11: {
				loaded = true;
				this.readOneTone(bufferedInputStream);
				continue;
			}
			case 15: {
				loaded = true;
				this.readTwoTone(bufferedInputStream);
				continue;
			}
			case 26: {}
			case 28: {}
			case 30: {}
			case 32: {}
			case 34: {}
			case 36: {}
			case 38: {}
			case 40: {}
			case 42: {}
			case 44: {
				this.readTimbre(bufferedInputStream);
				continue;
			}
			case 27: {}
			case 29: {}
			case 31: {}
			case 33: {}
			case 35: {}
			case 37: {}
			case 39: {}
			case 41: {}
			case 43: {}
			case 45: {
				this.readTimbreIndex(bufferedInputStream);
				continue;
			}
			case 21: {
				loaded = true;
				this.readPatchTone(bufferedInputStream);
				continue;
			}
			case 22: {}
			case 23: {}
			case 24: {}
			case 25: {
				loaded = true;
				this.readPatchChannel(bufferedInputStream);
				continue;
			}
			case 46: {}
			case 47: {}
			case 48: {}
			case 49: {}
			case 50: {}
			case 51: {
				// Headers never set loaded. Every header that comes before the first data message
				// therefore calls setHeader: with header, header, tone, the second header replaces
				// the first, and headers after the tone are appended.
				if (!loaded) {
					this.readHeader(bufferedInputStream, true);
					continue;
				}
				this.readHeader(bufferedInputStream, false);
				continue;
			}
			case 52: {
				loaded = true;
				this.readToneName(bufferedInputStream);
				continue;
			}
			case 53: {
				loaded = true;
				this.readToneLevel(bufferedInputStream);
				continue;
			}
			case 54: {
				loaded = true;
				this.readToneLevelTwo(bufferedInputStream);
				continue;
			}
			case 55: {}
			case 56: {}
			case 57: {
				loaded = true;
				this.readPartLevel(bufferedInputStream);
				continue;
			}
			// Case 58 ends processing at once, and later messages in the vector are ignored.
			case 58: {
				return loaded;
			}
			default: {
				// The stream still starts at the 0xF0 byte, so the dump begins there. toHexString
				// sign-extends bytes, so 0xF0 prints as fffffff0. Slots that a short message does
				// not fill print as 0.
				final byte[] array = new byte[12];
				bufferedInputStream.read(array);
				System.out.println("  ** UNKNOWN MESSAGE: ");
				for (int i = 0; i < array.length; ++i) {
					System.out.print(Integer.toHexString(array[i]) + ", ");
				}
				System.out.println();
				return loaded;
			}
			}
		}
		return loaded;
	}
	
	/**
	 * Joins byte[] chunks, unlike handleMessages, which takes SysexMessage objects. size must
	 * equal the first chunk's length plus each later chunk's length minus one. For example, chunks
	 * of 10 and 6 bytes need size 15: bytes 0–9 come from the first chunk, then bytes 1–5 of the
	 * second go to positions 10–14.
	 */
	public static SysexMessage combine(final Vector vector, final int size) throws InvalidMidiDataException {
		byte[] message = null;
		if (vector.size() != 0) {
			message = new byte[size];
			int offset = 0;
			for (int i = 0; i < vector.size(); ++i) {
				final byte[] array = (byte[])vector.get(i);
				if (i == 0) {
					System.arraycopy(array, 0, message, offset, array.length);
					offset += array.length;
				}
				else {
					// Later chunks drop their leading status byte
					System.arraycopy(array, 1, message, offset, array.length - 1);
					offset += array.length - 1;
				}
			}
			// The vector is emptied only when it held chunks. An empty vector leaves message null,
			// and the exception below is thrown.
			vector.clear();
		}
		if (message == null) {
			throw new InvalidMidiDataException("No sysex data to combine");
		}
		// Java Sound's setMessage rejects a first byte other than 0xF0 or 0xF7 with
		// InvalidMidiDataException.
		final SysexMessage sysexMessage = new SysexMessage();
		sysexMessage.setMessage(message, message.length);
		return sysexMessage;
	}
	
	/**
	 * Reports whether any message parsed by this handler was invalid. Checking after
	 * handleMessages covers the whole batch.
	 */
	public final boolean isFlagged() {
		return this.flagged;
	}
}
