/*
 * Moves items by pairing a CopyEdit with a clearing pass: redo records each item's slot, runs the
 * copy, then blanks each source slot that still holds its item. Undo puts those items back and
 * then undoes the copy. Undo needs a redo before it, since only redo sets the slots and cleared
 * flags.
 */
package common.undo;

import common.edit.CopyEdit;
import common.edit.SynthEdit;
import common.synth.SynthItem;
import common.synth.SynthList;

/**
 * Moves items into slots: they land as a CopyEdit places them, and every source slot that was
 * not overwritten gets a reset copy of its item. Undo puts back every object it replaced.
 */
public class MoveEdit extends SynthEdit {
    private final CopyEdit copy;
    private final SynthItem[] items;
    private int[] slots;
    private boolean[] cleared;

    public MoveEdit(SynthItem item, SynthItem dest) {
        this(new CopyEdit(item, dest), new SynthItem[] {item});
    }

    public MoveEdit(SynthList items, SynthItem dest) {
        this(new CopyEdit(items, dest), items.getObjects());
    }

    private MoveEdit(CopyEdit copy, SynthItem[] items) {
        this.copy = copy;
        this.items = items;
        description = "move " + (items.length == 0 ? "" : items[0].getTypeName());
    }

    @Override
    public void redo() {
        // The slots are taken before the copy runs, while each item still sits where it came from.
        slots = new int[items.length];
        for (int i = 0; i < items.length; i++)
            slots[i] = slotOf(items[i]);
        copy.redo();
        cleared = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            SynthItem parent = items[i].getParent();
            // This compares identity, not equals. SynthItem.equals compares content, so with
            // equals an equal item copied into the slot would count as not overwritten.
            if (parent.getChild(slots[i]) == items[i]) {
                // The clone keeps the item's kind, and reset restores its defaults; setChild then
                // marks the blank and everything above it as changed.
                SynthItem blank = (SynthItem) items[i].clone();
                blank.reset();
                parent.setChild(blank, slots[i]);
                cleared[i] = true;
            }
        }
        if (items.length > 0)
            refresh(items[0]);
    }

    @Override
    public void undo() {
        // The originals go back first, in reverse order, before the copy is undone.
        for (int i = items.length - 1; i >= 0; i--) {
            if (cleared[i])
                items[i].getParent().setChild(items[i], slots[i]);
        }
        copy.undo();
        if (items.length > 0)
            refresh(items[0]);
    }
}
