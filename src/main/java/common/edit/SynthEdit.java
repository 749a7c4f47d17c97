package common.edit;

import common.synth.AFile;
import common.synth.SynthItem;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * An undoable change of synth data. Edits are applied by calling redo() right after they are
 * built, so undo and redo are always allowed and keep no done/undone state.
 */
public abstract class SynthEdit extends AbstractUndoableEdit {
    /** The items the edit changes. */
    protected SynthItem[] MODIFIED_TOKENS;
    protected String description;
    /** The item whose contents the edit changes (a synth, a list or a voice). */
    protected SynthItem container;

    @Override
    public abstract void redo();

    @Override
    public abstract void undo();

    @Override
    public boolean canUndo() {
        return true;
    }

    @Override
    public boolean canRedo() {
        return true;
    }

    @Override
    public String getPresentationName() {
        return description;
    }

    /** Tells the synth of the changed items about them, in one notification. */
    protected void notifyChanged() {
        AFile synth = MODIFIED_TOKENS[0].getSynth();
        if (synth != null)
            synth.tokensChanged(MODIFIED_TOKENS);
    }

    /** The slot of item in its parent: its position there, or its index when not a child. */
    protected static int slotOf(SynthItem item) {
        SynthItem parent = item.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChild(i) == item)
                return i;
        }
        return item.getIndex();
    }

    /** Tells the synth that holds item that its children were replaced. */
    protected static void refresh(SynthItem item) {
        AFile synth = item.getSynth();
        if (synth != null)
            synth.refreshChildren();
    }
}
