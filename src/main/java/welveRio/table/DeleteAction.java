package welveRio.table;

import welveRio.An1xSynth;
import welveRio.midi.PasteSupport;
import app.undo.RemapSongMeasures;
import app.undo.RemapVoices;
import common.edit.SynthEdit;
import common.synth.SynthItem;
import common.synth.SynthList;
import common.synth.SynthTableType;
import common.synth.TableAction;
import common.undo.CompoundUndo;
import common.undo.MoveEdit;

import java.awt.event.ActionEvent;

/**
 * Deletes the selected rows: the rows below move up and the freed rows at the end are reset.
 * Songs keep pointing at the moved voices, voices at the moved sequences; one undoable step.
 */
final class DeleteAction extends TableAction {
	private final SynthTable table;

	DeleteAction(SynthTable table) {
		super(table);
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		shiftRows(table, false);
	}

	/**
	 * Deletes, or inserts default items at, each run of selected rows, from the bottom up so the
	 * runs above keep their places. An insert pushes the last rows off the end.
	 */
	static void shiftRows(SynthTable table, boolean insert) {
		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		An1xSynth synth = table.synth;
		SynthTableType type = table.tableModel.getTableType();
		SynthList list = type == SynthTableType.VOICE_TABLE ? synth.getVoices()
				: type == SynthTableType.SEQUENCE_TABLE ? synth.getSequences() : synth.getSongs();
		int count = list.getChildCount();
		String name = (insert ? "insert " : "delete ") + list.getChild(rows[0]).getTypeName() + "s";
		CompoundUndo edit = new CompoundUndo(name);
		// map[old index] = new index, -1 where the item is gone
		int[] map = new int[Math.max(128, count)];
		for (int i = 0; i < map.length; i++) {
			map[i] = i;
		}
		for (int end = rows.length; end > 0;) {
			int start = end - 1;
			while (start > 0 && rows[start - 1] == rows[start] - 1) {
				start--;
			}
			int first = rows[start];
			int n = end - start;
			int from = insert ? first : first + n;
			int to = insert ? first + n : first;
			if (from < count && to < count) {
				SynthItem[] moved = new SynthItem[count - Math.max(from, to)];
				for (int i = 0; i < moved.length; i++) {
					moved[i] = list.getChild(from + i);
				}
				add(new MoveEdit(SynthDropHandler.select(type, moved), list.getChild(to)), edit);
			}
			// the move resets the source rows it does not fill; the rows it does not reach are reset here
			for (int i = Math.max(first, count - n); i < Math.min(first + n, count); i++) {
				InitialiseAction.addReset(list.getChild(i), edit);
			}
			for (int i = 0; i < map.length; i++) {
				int p = map[i];
				if (p >= first && p < count) {
					map[i] = insert ? (p + n < count ? p + n : -1) : (p < first + n ? -1 : p - n);
				}
			}
			end = start;
		}
		if (type == SynthTableType.VOICE_TABLE && synth.hasSongs()) {
			add(new RemapSongMeasures(synth.getSongs(), map, name), edit);
		} else if (type == SynthTableType.SEQUENCE_TABLE && synth.hasVoices()) {
			add(new RemapVoices(synth.getVoices(), map, name,
					PasteSupport.newBooleanArray(synth.getVoices().getChildCount(), true)), edit);
		}
		edit.end();
		table.undoSupport.postEdit(edit);
	}

	private static void add(SynthEdit step, CompoundUndo edit) {
		step.redo();
		edit.addEdit(step);
	}
}
