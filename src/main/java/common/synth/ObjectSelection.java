package common.synth;

/** The items a user chose in a file, for a command such as Add to Library. */
public class ObjectSelection {
    private final SynthItem[] items;

    public ObjectSelection(SynthItem[] items) {
        this.items = items;
    }

    public SynthItem[] getItems() {
        return items;
    }
}
