package library;

import common.synth.SynthItem;

import java.awt.datatransfer.DataFlavor;

/** An entry of the library: a copy of a voice, sequence or song, shown in the library tree. */
public abstract class LibraryItem extends SynthItem {
    private final SynthItem item;

    protected LibraryItem(SynthItem item, DataFlavor flavor) {
        super(null, 0);
        this.item = item;
        flavors[0] = flavor;
    }

    /** The stored voice, sequence or song; paste code clones it before it goes into a file. */
    public SynthItem getItem() {
        return item;
    }

    @Override
    public String getTypeName() {
        return item.getTypeName();
    }

    /** An entry equals what its item equals, so a paste can ask before overwriting a same item. */
    @Override
    public boolean equals(Object object) {
        return item.equals(object);
    }

    @Override
    public String toString() {
        return item.getDisplayName();
    }
}
