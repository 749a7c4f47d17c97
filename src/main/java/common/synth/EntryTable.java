package common.synth;

import java.util.ArrayList;
import java.util.List;

/** The library entries of one kind, each under the id that add returned. */
public class EntryTable {
    private final List<SynthItem> entries = new ArrayList<>();

    /** Returns the entry with that id, or null when there is none. */
    public SynthItem get(int id) {
        return id >= 0 && id < entries.size() ? entries.get(id) : null;
    }

    /** Adds an entry and returns its id. */
    public int add(SynthItem entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public int size() {
        return entries.size();
    }
}
