package welveRio.table;

import common.synth.TableAction;

/**
 * A table command that only some tables offer; SynthTable offers none.
 */
abstract class OptionalAction extends TableAction {
	OptionalAction(SynthTable table) {
		super(table);
	}
}
