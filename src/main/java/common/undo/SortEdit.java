package common.undo;

import common.edit.SynthEdit;
import common.synth.SynthItem;
import common.synth.SynthList;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts a list by name (option 0) or by category and then name (option 1); items without a
 * category sort by name. The sort is stable; undo restores the order from before.
 */
public class SortEdit extends SynthEdit {
    private static final Comparator<SynthItem> BY_NAME =
        Comparator.comparing(SynthItem::getDisplayName, String.CASE_INSENSITIVE_ORDER);
    private static final Comparator<SynthItem> BY_CATEGORY =
        Comparator.comparing(SynthItem::getCategory, Comparator.nullsFirst(Comparator.<String>naturalOrder()))
            .thenComparing(BY_NAME);
    private final SynthItem[] order;
    private final int option;

    public SortEdit(SynthList list, int option) {
        container = list;
        this.option = option;
        order = list.getObjects();
        description = option == 0 ? "sort by Name" : "sort by Category";
    }

    /** The items in their order before the sort. */
    public SynthItem[] getOrder() {
        return order;
    }

    @Override
    public void redo() {
        SynthItem[] sorted = order.clone();
        Arrays.sort(sorted, option == 0 ? BY_NAME : BY_CATEGORY);
        place(sorted);
    }

    @Override
    public void undo() {
        place(order);
    }

    private void place(SynthItem[] items) {
        for (int i = 0; i < items.length; i++)
            container.setChild(items[i], i);
        refresh(container);
    }
}
