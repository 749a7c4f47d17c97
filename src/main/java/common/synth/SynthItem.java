package common.synth;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.Vector;

/**
 * A node of a synth's data tree (a voice, sequence, song, list or the synth itself). It keeps
 * its parent, its number (its index in the parent), its children and a change flag, and
 * transfers itself under the flavors in {@link #flavors}.
 */
public abstract class SynthItem implements Cloneable, Transferable {
    protected SynthItem parent;
    protected int number;
    protected String title;
    protected int titleLength;
    protected DataFlavor[] flavors = new DataFlavor[1];
    protected boolean modified;
    protected Vector<SynthItem> children = new Vector<>();
    private int track;
    private long tick;

    protected SynthItem(SynthItem parent, int number) {
        this.parent = parent;
        this.number = number;
    }

    public abstract String getTypeName();

    public SynthItem getParent() {
        return parent;
    }

    public SynthItem getContainer() {
        return getParent();
    }

    /** The nearest synth above or at this item, null when it belongs to none. */
    public AFile getSynth() {
        SynthItem item = this;
        while (item != null && !(item instanceof AFile))
            item = item.parent;
        return (AFile) item;
    }

    public int getIndex() {
        return number;
    }

    /** The one-based number with three digits: 0 gives "001". */
    public String getNumberText() {
        return String.format("%03d", number + 1);
    }

    public String getNumberString() {
        return getNumberText();
    }

    public String getNumber() {
        return getNumberText();
    }

    public String getName() {
        return title;
    }

    /** Renames the item; voices and sequences store the name in their bytes. */
    public void setName(String name) {
        title = name;
        titleLength = name.length();
        touch();
    }

    public String getDisplayName() {
        return getName();
    }

    /** The display name and, where the item has one, its category label. */
    public String getSearchText() {
        return getCategory() == null ? getDisplayName() : getDisplayName() + " " + getCategory();
    }

    /** The category label, null for items without a category. */
    public String getCategory() {
        return null;
    }

    /** Names the kind of this item in messages. */
    public String getLabel() {
        return getTypeName();
    }

    public boolean isModified() {
        return modified;
    }

    /** True when this item or any item below it was changed. */
    public boolean isChanged() {
        if (modified)
            return true;
        for (SynthItem child : children) {
            if (child.isChanged())
                return true;
        }
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isPreset() {
        return false;
    }

    /** Restores the defaults of every child; the children stay. */
    public void reset() {
        for (SynthItem child : children)
            child.reset();
    }

    /** Marks this item and every item above it as changed. */
    protected void touch() {
        for (SynthItem item = this; item != null; item = item.parent)
            item.modified = true;
    }

    /** Records the MIDI file track the item was read from. */
    public void setTrack(int track) {
        this.track = track;
    }

    public void setTick(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }

    /** Base comparison for any item: equal names and equal children in order. */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof SynthItem))
            return false;
        SynthItem other = (SynthItem) object;
        return Objects.equals(getName(), other.getName()) && children.equals(other.children);
    }

    /** Items are mutable and compare by content, so they share one hash code. */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return getNumberText() + ": " + getDisplayName();
    }

    /** A deep copy with the same parent and number; children are copied too. */
    @Override
    public Object clone() {
        try {
            SynthItem copy = (SynthItem) super.clone();
            copy.children = new Vector<>();
            copyTo(copy);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Copies number, title, change flag and copies of the children into dest. */
    public void copyTo(SynthItem dest) {
        dest.number = number;
        dest.title = title;
        dest.titleLength = titleLength;
        dest.modified = modified;
        dest.children.clear();
        for (SynthItem child : children) {
            SynthItem copy = (SynthItem) child.clone();
            copy.parent = dest;
            dest.children.add(copy);
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public int size() {
        return getChildCount();
    }

    public int getSize() {
        return getChildCount();
    }

    public int getItemCount() {
        return getChildCount();
    }

    /** The child at index, null outside the list. */
    public SynthItem getChild(int index) {
        return index >= 0 && index < children.size() ? children.get(index) : null;
    }

    public SynthItem get(int index) {
        return getChild(index);
    }

    public SynthItem getItem(int index) {
        return getChild(index);
    }

    /** Appends an item; its parent and number stay as they are. */
    public void addChild(SynthItem item) {
        children.add(item);
    }

    public void add(SynthItem item) {
        addChild(item);
    }

    public void insertChild(int index, SynthItem item) {
        children.insertElementAt(item, index);
    }

    public void removeChild(int index) {
        children.remove(index);
    }

    /** Puts item into slot index, making it a changed child of this item with that number. */
    public void setChild(SynthItem item, int index) {
        item.parent = this;
        item.number = index;
        children.set(index, item);
        item.touch();
    }

    public void set(SynthItem item, int index) {
        setChild(item, index);
    }

    public void clearChildren() {
        children.clear();
    }

    /** The next item in the parent, null at the end. */
    public SynthItem getNext() {
        return parent == null ? null : parent.getChild(number + 1);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return flavors.clone();
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return Arrays.asList(flavors).contains(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return this;
    }

    /** Reads len bytes at off as text, without trailing blanks and control bytes. */
    protected static String getText(byte[] data, int off, int len) {
        int end = off + len;
        while (end > off && (data[end - 1] & 0xFF) <= ' ')
            end--;
        return new String(data, off, end - off, StandardCharsets.US_ASCII);
    }

    /** Writes text into len bytes at off, cut to len and padded with spaces. */
    protected static void putText(byte[] data, int off, int len, String text) {
        for (int i = 0; i < len; i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            data[off + i] = (byte) (c >= ' ' && c < 0x7F ? c : ' ');
        }
    }
}
