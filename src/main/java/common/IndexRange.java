package common;

/**
 * A labelled range of one-based item numbers of one selection type (see {@link Selection}).
 */
public class IndexRange {
    public final String label;
    public final int selectionType;
    public final int first;
    public final int last;

    public IndexRange(String label, int selectionType, int first, int last) {
        this.label = label;
        this.selectionType = selectionType;
        this.first = first;
        this.last = last;
    }

    @Override
    public String toString() {
        return label;
    }
}
