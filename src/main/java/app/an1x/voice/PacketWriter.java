package app.an1x.voice;

import app.an1x.sequence.TempoTrack;
import app.params.core.Controller;

import common.Category;
import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A voice. Format 0 is AN1x, 1 PLG150-AN, 2 AN200. Its data are the bulk bytes that writeTo
 * writes and readVoiceData reads, 1832 bytes (1864 for format 2), laid out as:
 * <pre>
 *    0..161   common block (writeCommon, setData): 0..9 name (10 ASCII characters, space
 *             padded), 10 category code, 11..13 sequence assignment (mode, target, start),
 *             14 sequence setting (37 + number of sequences used), 15..161 other parameters
 *  162..231   step sequence (a TempoTrack over these 70 bytes)
 *  232..1031  scene 1 (a Controller over these 800 bytes)
 * 1032..1831  scene 2 (a Controller over these 800 bytes)
 * 1832..1863  format 2 only: further AN200 parameters
 * </pre>
 * A format 2 voice also holds the AN200 blocks in arrays of their own: extra common (2 bytes,
 * writeCommonData), wheels 2 x 24, effects (3-group) 3 x 102, key data 3, EQ (4-group) 4 x 15.
 * Every byte defaults to zero, except the names ("Init Voice" and the step sequence's).
 * The sequence assignment is the voice's child; its values go to bytes 11..13 when the bulk is
 * written and come from there when it is read.
 */
public class PacketWriter extends SynthItem {
    public static final DataFlavor FLAVOR = new DataFlavor(PacketWriter.class, "AN1x Voice");
    private static final int COMMON = 162;
    private static final int NAME_LENGTH = 10;
    private static final int CATEGORY = 10;
    private static final int ASSIGNMENT = 11;
    private static final int SEQUENCE_SETTING = 14;
    private static final int STEP = 162;
    private static final int SCENE = 232;
    private static final int SCENE_SIZE = 800;
    /** AN200 blocks in order: extra common, wheel 1-2, effect 1-3, key data, EQ 1-4. */
    private static final int[] AN200_SIZES = {2, 24, 24, 102, 102, 102, 3, 15, 15, 15, 15};
    /** Index within its group of each AN200 block after the extra common. */
    private static final int[] PART_INDEX = {0, 1, 0, 1, 2, 0, 0, 1, 2, 3};
    private int format;
    private byte[] data;
    private TempoTrack stepSequence;
    private Controller[] scenes;
    private byte[][] an200;
    private Controller[] an200Parts;
    private byte[] reverb;
    private long sceneOneTick;
    private long sceneTwoTick;
    private long stepSequenceTick;

/*
 * Constructors
 */

    public PacketWriter(PatternPartList parent, int index) {
        this(parent, index, 0);
    }

    public PacketWriter(PatternPartList parent, int index, int format) {
        super(parent, index);
        flavors[0] = FLAVOR;
        this.format = format;
        addChild(new SequenceAssignment(this));
        reset();
    }

/*
 * Public Methods
 */

    @Override
    public void reset() {
        layout(new byte[bulkSize(format)], format == 2 ? newBlocks() : null);
        putText(data, 0, NAME_LENGTH, "Init Voice");
        stepSequence.reset();
        reverb = null;
        super.reset();
    }

    @Override
    public Object clone() {
        return convert(format);
    }

    public PacketWriter toAn1xFormat() {
        return convert(0);
    }

    public PacketWriter toAn1Format() {
        return toAn1xFormat();
    }

    public PacketWriter toPlgFormat() {
        return convert(1);
    }

    public PacketWriter toAnsFormat() {
        return toPlgFormat();
    }

    public PacketWriter toAn200Format() {
        return convert(2);
    }

    public PacketWriter toAn2Format() {
        return toAn200Format();
    }

    public int getFormat() {
        return format;
    }

    public boolean isPlgVoice() {
        return format == 1;
    }

    public boolean isAn200Voice() {
        return format == 2;
    }

    /** True for the 1864-byte AN200 bulk. */
    public boolean isNewFormat() {
        return format == 2;
    }

    /** An AN1x voice, which other families convert. */
    public boolean isConvertible() {
        return format == 0;
    }

    public boolean isLegacyFormat() {
        return format != 0;
    }

    /** Nothing locks a voice, so every voice may be a paste target. */
    public boolean isLocked() {
        return false;
    }

    @Override
    public String getTypeName() {
        return "Voice";
    }

    @Override
    public String getName() {
        return getText(data, 0, NAME_LENGTH);
    }

    @Override
    public void setName(String name) {
        putText(data, 0, NAME_LENGTH, name);
        touch();
    }

    @Override
    public String getCategory() {
        return Category.get(data[CATEGORY]);
    }

    public void setCategory(int code) {
        data[CATEGORY] = (byte) code;
        touch();
    }

    /** Voices are equal when format, bulk bytes and AN200 blocks are. */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PacketWriter))
            return false;
        PacketWriter other = (PacketWriter) object;
        return format == other.format && Arrays.equals(bytes(), other.bytes())
            && Arrays.deepEquals(an200, other.an200);
    }

    public int getAddress() {
        return getIndex();
    }

    public SequenceAssignment getSequenceAssignment() {
        return (SequenceAssignment) getChild(0);
    }

    public SequenceAssignment getSetting() {
        return getSequenceAssignment();
    }

    public SequenceAssignment getVoiceData() {
        return getSequenceAssignment();
    }

    /** 37 plus the number of sequences the voice uses; 37 or less uses none. */
    public int getSequenceSetting() {
        return data[SEQUENCE_SETTING] & 0x7F;
    }

    public TempoTrack getStepSequence() {
        return stepSequence;
    }

    public TempoTrack getEffectSettings() {
        return getStepSequence();
    }

    /** Reads the whole bulk; a shorter stream fills what it holds. The flags are not used. */
    public void readVoiceData(InputStream in, boolean flag, boolean bulk) throws IOException {
        in.readNBytes(data, 0, data.length);
        getSequenceAssignment().load(data, ASSIGNMENT);
        touch();
    }

    public void setBulkData(InputStream in, boolean flag, boolean bulk) throws IOException {
        readVoiceData(in, flag, bulk);
    }

    public void setToneData(InputStream in, boolean flag, boolean bulk) throws IOException {
        readVoiceData(in, flag, bulk);
    }

    /** Writes the whole bulk, 1832 or 1864 bytes. The flags are not used. */
    public void writeTo(OutputStream out, boolean flag, boolean bulk) throws IOException {
        out.write(bytes());
    }

    /** Reads the common block; a shorter stream fills what it holds. The flag is not used. */
    public void setData(InputStream in, boolean flag) throws IOException {
        in.readNBytes(data, 0, COMMON);
        getSequenceAssignment().load(data, ASSIGNMENT);
        touch();
    }

    public void readData(InputStream in, boolean flag) throws IOException {
        setData(in, flag);
    }

    public void writeCommon(OutputStream out) throws IOException {
        out.write(bytes(), 0, COMMON);
    }

    /** Reads the AN200 extra common block (format 2). */
    public void readCommonData(InputStream in) throws IOException {
        in.readNBytes(an200[0], 0, an200[0].length);
        touch();
    }

    public void setExpressionData(InputStream in) throws IOException {
        readCommonData(in);
    }

    public void writeCommonData(OutputStream out) throws IOException {
        out.write(an200[0]);
    }

    /** The 68-byte reverb block, null when none was read. */
    public byte[] getReverb() {
        return reverb;
    }

    public void setReverb(byte[] reverb) {
        this.reverb = reverb;
        touch();
    }

    public boolean hasReverb() {
        return reverb != null;
    }

    public void setSceneOneTick(long tick) {
        sceneOneTick = tick;
    }

    public long getSceneOneTick() {
        return sceneOneTick;
    }

    public void setSceneTwoTick(long tick) {
        sceneTwoTick = tick;
    }

    public long getSceneTwoTick() {
        return sceneTwoTick;
    }

    public void setStepSequenceTick(long tick) {
        stepSequenceTick = tick;
    }

    public long getStepSequenceTick() {
        return stepSequenceTick;
    }

/*
 * Parts (a group of parts is the voice itself, under every name callers use)
 */

    public PacketWriter getScenes() {
        return this;
    }

    public PacketWriter getControls() {
        return this;
    }

    public PacketWriter getWheels() {
        return this;
    }

    public PacketWriter getToggles() {
        return this;
    }

    public PacketWriter getAn200Data() {
        return this;
    }

    public PacketWriter getParts() {
        return this;
    }

    public PacketWriter getSlots() {
        return this;
    }

    public PacketWriter getCommon() {
        return this;
    }

    public PacketWriter getSettings() {
        return this;
    }

    public PacketWriter getTiming() {
        return this;
    }

    public PacketWriter getToneData() {
        return this;
    }

    /** Scene 0 or 1. */
    public Controller getScene(int index) {
        return scenes[index];
    }

    public Controller getControl(int index) {
        return getScene(index);
    }

    /** AN200 wheel 0 (modulation) or 1 (pitch bend). */
    public Controller getWheel(int index) {
        return an200Parts[index];
    }

    public Controller getToggle(int index) {
        return getWheel(index);
    }

    /** AN200 effect block 0 to 2 (the 3-group). */
    public Controller getEffect(int index) {
        return an200Parts[2 + index];
    }

    public Controller getPart(int index) {
        return getEffect(index);
    }

    public Controller getTrack(int index) {
        return getEffect(index);
    }

    /** AN200 key data block (the 1-group). */
    public Controller getKeyData() {
        return an200Parts[5];
    }

    public Controller getPartParameters() {
        return getKeyData();
    }

    public Controller getTempo() {
        return getKeyData();
    }

    public Controller getFilter() {
        return getKeyData();
    }

    /** AN200 EQ block 0 to 3 (the 4-group). */
    public Controller getEq(int index) {
        return an200Parts[6 + index];
    }

    public Controller getPartLevel(int index) {
        return getEq(index);
    }

    public Controller getController(int index) {
        return getEq(index);
    }

/*
 * Helper Methods
 */

    /** Builds the parts over the bulk bytes and the AN200 block arrays (null unless format 2). */
    private void layout(byte[] bulk, byte[][] blocks) {
        data = bulk;
        stepSequence = new TempoTrack(this, 0, data, STEP);
        scenes = new Controller[] {new Controller(this, 0, data, SCENE, SCENE_SIZE),
                                   new Controller(this, 1, data, SCENE + SCENE_SIZE, SCENE_SIZE)};
        an200 = blocks;
        an200Parts = null;
        if (blocks != null) {
            an200Parts = new Controller[PART_INDEX.length];
            for (int i = 0; i < PART_INDEX.length; i++)
                an200Parts[i] = new Controller(this, PART_INDEX[i], blocks[i + 1], 0, blocks[i + 1].length);
        }
    }

    private static int bulkSize(int format) {
        return format == 2 ? 1864 : 1832;
    }

    private static byte[][] newBlocks() {
        byte[][] blocks = new byte[AN200_SIZES.length][];
        for (int i = 0; i < blocks.length; i++)
            blocks[i] = new byte[AN200_SIZES[i]];
        return blocks;
    }

    /** The bulk bytes with the sequence assignment written into them. */
    private byte[] bytes() {
        getSequenceAssignment().store(data, ASSIGNMENT);
        return data;
    }

    /** A copy in the target format: shared bytes are kept, the rest take their defaults. */
    private PacketWriter convert(int target) {
        PacketWriter copy = (PacketWriter) super.clone();
        copy.format = target;
        byte[][] blocks = null;
        if (target == 2 && format == 2) {
            blocks = an200.clone();
            for (int i = 0; i < blocks.length; i++)
                blocks[i] = blocks[i].clone();
        } else if (target == 2) {
            blocks = newBlocks();
        }
        copy.layout(Arrays.copyOf(data, bulkSize(target)), blocks);
        copy.reverb = reverb == null ? null : reverb.clone();
        return copy;
    }
}
