package common.synth;

/** The items a user chose in a file, for a command such as Add to Library. */
public class ObjectSelection {
    private final AFile source;
    private final SynthItem[] items;

    public ObjectSelection(AFile source, SynthItem[] items) {
        this.source = source;
        this.items = items;
    }

    public AFile getSource() {
        return source;
    }

    public SynthItem[] getItems() {
        return items;
    }
}
