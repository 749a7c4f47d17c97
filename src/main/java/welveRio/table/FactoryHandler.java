package welveRio.table;

import welveRio.An1xFactory;
import common.synth.ObjectSelection;
import library.Library;

/**
 * Adds the selected objects to the library.
 *
 */
final class FactoryHandler extends SelectionHandler {
//	 INSTANCE VARIABLES
	private SynthTable table;
// CONSTRUCTORS
	FactoryHandler(SynthTable table) {
		super(table);
		this.table = table;
	}
	// INSTANCE METHODS
	@Override
	protected final void handle(ObjectSelection selection) {
		// The host application must be an An1xFactory; any other application fails this cast.
		Library library = ((An1xFactory) table.host.getApplication()).getLibrary();
		library.add(table.host.getApplication(), selection);
	}
}
