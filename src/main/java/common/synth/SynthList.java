package common.synth;

/**
 * An item whose children are the data: the voice, sequence and song lists, the selections and
 * the synth.
 */
public abstract class SynthList extends SynthItem {
    protected SynthList(SynthItem parent, int number) {
        super(parent, number);
    }

    /** Empties the list. */
    @Override
    public void reset() {
        children.clear();
    }

    public AFile getOwner() {
        return getSynth();
    }

    /** True when the list holds an item equal to the given one (item.equals(child)). */
    public boolean contains(SynthItem item) {
        for (SynthItem child : children) {
            if (item.equals(child))
                return true;
        }
        return false;
    }

    /** Index of the first item; the list must not be empty. */
    public int getFirstIndex() {
        return getChild(0).getIndex();
    }

    /** Index of the last item; the list must not be empty. */
    public int getLastIndex() {
        return getChild(getChildCount() - 1).getIndex();
    }

    /** The first item, which stands for the kind of items the list holds (see getLabel). */
    public SynthItem getElementKind() {
        return getChild(0);
    }

    public SynthItem[] getObjects() {
        return children.toArray(new SynthItem[0]);
    }
}
