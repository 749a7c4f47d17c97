package common.edit;

import common.synth.SynthItem;
import common.synth.SynthList;

import java.util.Arrays;

/**
 * Copies items into slots: redo puts a copy of each source item into its destination slot and
 * keeps the object that was there; undo puts those objects back.
 */
public class CopyEdit extends SynthEdit {
    private final SynthItem[] sources;
    private final int first;
    private SynthItem[] replaced;

    /** Copies item into the slot of dest. */
    public CopyEdit(SynthItem item, SynthItem dest) {
        this(new SynthItem[] {item}, dest.getParent(), slotOf(dest));
    }

    /**
     * Copies the items of a list: into the same slots of dest when dest is a list, else into the
     * slots from dest's on, as far as dest's container reaches.
     */
    public CopyEdit(SynthList items, SynthItem dest) {
        this(items.getObjects(), dest instanceof SynthList ? dest : dest.getParent(),
             dest instanceof SynthList ? 0 : slotOf(dest));
    }

    private CopyEdit(SynthItem[] items, SynthItem target, int first) {
        sources = Arrays.copyOf(items, Math.min(items.length, target.getChildCount() - first));
        container = target;
        this.first = first;
        description = "copy " + (items.length == 0 ? "" : items[0].getTypeName());
    }

    @Override
    public void redo() {
        SynthItem[] copies = new SynthItem[sources.length];
        for (int i = 0; i < copies.length; i++)
            copies[i] = (SynthItem) sources[i].clone();
        replaced = new SynthItem[copies.length];
        for (int i = 0; i < copies.length; i++) {
            replaced[i] = container.getChild(first + i);
            container.setChild(copies[i], first + i);
        }
        refresh(container);
    }

    @Override
    public void undo() {
        for (int i = replaced.length - 1; i >= 0; i--)
            container.setChild(replaced[i], first + i);
        refresh(container);
    }
}
