package welveRio.table;

import welveRio.An1xSynth;
import welveRio.midi.PasteCopyHandler;
import welveRio.paste.SongPaster;
import welveRio.paste.VoicePaster;
import welveRio.selection.LibraryItemSelection;
import welveRio.selection.TrackSelection;
import welveRio.transfer.SongsTransferable;
import welveRio.selection.VoiceSelection;
import app.song.Song;
import app.an1x.sequence.TempoTrack;
import app.an1x.voice.PacketWriter;
import app.an1x.voice.PatternPartList;
import app.an1x.voice.SequenceAssignment;
import common.AutoScroll;
import common.Category;
import common.TransferState;
import common.Features;
import common.IndexRange;
import common.LimitedTextField;
import common.Selection;
import common.FileType;
import common.synth.AbstractSynthTable;
import common.synth.Settings;
import common.synth.AbstractSynthTableModel;
import common.synth.SynthItem;
import common.synth.SynthList;
import common.synth.SynthTableType;
import common.synth.TableAction;
import common.synth.TableDropHandler;
import common.synth.midi.Port;
import common.edit.SynthEdit;
import common.undo.CompoundUndo;
import common.undo.SortEdit;
import library.SequenceEntry;
import library.LibrarySequencePaster;
import library.SongEntry;
import library.LibrarySongPaster;
import library.VoiceEntry;
import library.LibraryVoicePaster;
import sysex.SynthSettings;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.UndoableEditSupport;

/**
 * This class displays the voices, sequences or songs of a synth in a table.
 * <p>
 *
 */
public final class SynthTable extends AbstractSynthTable 
							  implements DropTargetListener, MouseListener {
	// INSTANCE VARIABLES
	An1xSynth synth;
	// CONSTRUCTORS
	
	/**
	 * Construct a SynthTable.
	 *
	 * @param synth the An1xSynth.
	 * @param undoSupport the object which supports undoable edits.
	 */
	public SynthTable(An1xSynth synth, UndoableEditSupport undoSupport, AutoScroll stableAS, AutoScroll ftableAS) {
		// The table model is built from the same synth that the paste, sort and drag code below
		// index into by row.
		super(new SynthTableModel(synth, undoSupport), undoSupport, stableAS, ftableAS);
		this.synth = synth;
	}
	// INSTANCE METHODS

	/**
	 * Transmits the specified object to the edit buffer.
	 *
	 * @param item points to the clicked object.
	 * @param port the desired port.
	 */
	@Override
	protected final void transmitToEditBuffer(SynthItem item, Port port) {
    	// The edit is run at once with redo and is not posted to undoSupport, so a transmission
    	// leaves no entry in the undo history.
    	SynthEdit edit = new app.undo.TransmitToEditBuffer(this.getParent(), port, item);
		((app.undo.TransmitToEditBuffer)edit).redo();			
	}
	/**
	 * @param operation the operation named in the warning.
	 * @return whether a single object is selected.
	 */
	private boolean isSingleSelection(String operation) {
		// No selection returns false without a dialog; only two or more selected rows show the
		// error.
		if (this.getSelectedRowCount() == 0) {
			return false;
		}
		if (this.getSelectedRowCount() == 1) {
			return true;
		}
		else {
			JOptionPane.showMessageDialog(super.host, 
									  "Only one object can be selected when "
									  + operation,
									  "an1x.Factory",
									  JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}
	/**
	 * Paste data into the table.
	 *
	 * @param flavor the type of data.
	 * @param row the row at which to paste.
	 * @param action the DnD action.
	 * @return Whether the paste was successful.
	 */
	@Override
	protected final boolean paste(DataFlavor flavor, int row, int action) {
		// -1 means there is no target row, so nothing is pasted.
		if (row == -1) {
			return false;
		}
		// The row indexes the synth's list directly, so view rows must match list positions. A
		// flavor not matched under the current table type falls through to false.
		if ((((SynthTableModel)super.tableModel).getTableType() == 
			 SynthTableType.VOICE_TABLE)) {
			PacketWriter packet = synth.getVoices().get(row);
			if(flavor.equals(PacketWriter.FLAVOR)) {	
				return VoicePaster.canPasteVoice(synth, packet, action);
			}
			else if (flavor.equals(VoiceSelection.FLAVOR)) {
				return VoicePaster.canPasteVoices(synth, packet, action);
			}
			else if (flavor.equals(VoiceEntry.FLAVOR)) {
				return LibraryVoicePaster.paste(synth, packet, action);
			}
			else if (flavor.equals(LibraryItemSelection.FLAVOR)) {
				return LibraryVoicePaster.pasteLinked(synth, packet, action);
			}
		}
		else if ((((SynthTableModel)super.tableModel).getTableType() == 
				  SynthTableType.SEQUENCE_TABLE)) {
			TempoTrack seq = synth.getSequences().get(row);
			if(flavor.equals(TempoTrack.FLAVOR)) {	
				// This single-sequence paste takes no action, so copy and move
				// behave alike here.
				return PasteCopyHandler.canCopyFrom(synth, seq);
			}
			else if (flavor.equals(TrackSelection.FLAVOR)) {
				return PasteCopyHandler.canMoveTo(synth, seq, action);
			}
			else if (flavor.equals(SequenceEntry.FLAVOR)) {
				return LibrarySequencePaster.paste(synth, seq, action);
			}
			else if (flavor.equals(LibraryItemSelection.FLAVOR)) {
				return LibrarySequencePaster.pasteLinked(synth, seq, action);
			}
		}
		else if ((((SynthTableModel) super.tableModel).getTableType() == SynthTableType.SONG_TABLE)) {
			Song song = synth.getSongs().getSong(row);
			if (flavor.equals(Song.flavor)) {
				return SongPaster.canPasteSong(song);
			}
			else if (flavor.equals(SongsTransferable.FLAVOR)) {
				return LibrarySongPaster.pasteLinked(synth, song, action);
			}
			else if (flavor.equals(SongEntry.FLAVOR)) {
				return LibrarySongPaster.paste(synth, song, action);
			}
			else if (flavor.equals(LibraryItemSelection.FLAVOR)) {
				return LibrarySongPaster.pasteLinked(synth, song, action);
			}
		}
		return false;
	}
	/**
	 * Sort by the clicked column.
	 *
	 * @param e the mouse event on the column header.
	 */
	@Override
	protected final void sortByColumn(MouseEvent e) {
		TableColumnModel columnModel = super.getColumnModel();
		int vColIndex = columnModel.getColumnIndexAtX (e.getX());
		int mColIndex = super.convertColumnIndexToModel (vColIndex);

		// Return unless single-clicked on a column header
		if (e.getClickCount() != 1 || mColIndex == -1)
			return;
		int option;
		String columnString;
		// Only model columns 1 and 2 sort: option 1 sorts by category and option 0 by name. Any
		// other column returns without posting an edit.
		switch (mColIndex) {
			case 1: {
				option = 1;
				columnString = "Category";
				break;
			}
			case 2: {
				option = 0;
				columnString = "Name";				
				break;
			}
			default: {
				return;
			}
		}
		String name;
		SynthList list;
		if ((((SynthTableModel)super.tableModel).getTableType() == 
			 SynthTableType.VOICE_TABLE)) {
			name = "sort Voices by " + columnString;
			list = synth.getVoices();
		}
		else if ((((SynthTableModel)super.tableModel).getTableType() == 
				  SynthTableType.SEQUENCE_TABLE)) {
			name = "sort Sequences by " + columnString;
			list = synth.getSequences();
		}
		else {
			// get song list.
			name = "sort Songs by " + columnString;
			list = synth.getSongs();
		}
		// The batch is labelled with the list and column, for example "sort Voices by Name".
		CompoundUndo edit = new CompoundUndo(name);		
		SortEdit sortEdit;
		if ((((SynthTableModel)super.tableModel).getTableType() == 
			 SynthTableType.VOICE_TABLE)) {
			sortEdit = new SortEdit(synth.getVoices(), option);
		}
		else if ((((SynthTableModel)super.tableModel).getTableType() == 
				  SynthTableType.SEQUENCE_TABLE)) {
			sortEdit = new SortEdit(synth.getSequences(), option);
		}
		else {
			// get song list.
			sortEdit = new SortEdit(synth.getSongs(), option);
		}
		// redo applies the sort now. The batch then holds it with any edits addSortEdit appends,
		// so one undo reverts them all.
		sortEdit.redo();
		edit.addEdit(sortEdit);		
		addSortEdit(sortEdit, list, edit);
		// The batch is closed before it is posted, so no later edit joins it.
		edit.end();
		super.undoSupport.postEdit(edit);
	}
	/**
	 * Create the right mouse menu.
	 * @return a popup menu with mouse options.
	 */
	@Override
	public final JPopupMenu createPopupMenu(MouseEvent e) {
		// create the pop-up menu
		JPopupMenu menu = new JPopupMenu();
		boolean foundOne = false;
		// Everything up to Paste is built only when the pointer is over a row; the view switch
		// items below are added either way.
		if (isOverRow(e)) {
			foundOne = true;
			// the first selected object.
			int[] rows = getSelectedRows();
			// Only the first selected object decides which items appear, even with several rows
			// selected. This needs a non-empty selection whenever the pointer is over a row.
			SynthItem selected = getObject(rows[0]);
			JMenuItem menuItem;
			menuItem = new JMenuItem("Initialise");
	        menuItem.addActionListener(createInitialiseAction());
	        menu.add(menuItem);
			menuItem = new JMenuItem("Insert");
	        menuItem.addActionListener(createInsertAction());
	        menu.add(menuItem);
	        menuItem = new JMenuItem("Delete");
	        menuItem.addActionListener(new DeleteAction(this));
	        menu.add(menuItem);
	        if (((SynthTableModel)super.tableModel).getTableType() == 
		   		SynthTableType.VOICE_TABLE) {
		        menu.addSeparator();	        
		        menuItem = new JMenuItem("Sort by Name");
		        menuItem.addActionListener(new SortByNameAction(this));
		        menu.add(menuItem);
		        menuItem = new JMenuItem("Sort by Category");
		        menuItem.addActionListener(new SortByCategoryAction(this));
		        menu.add(menuItem);
	        }
			if (Settings.midiEnabled) {			
		        String primaryImport = "Import from " + SynthSettings.getSynthName(Settings.primaryDevice);
		        String primaryExport = "Export to " + SynthSettings.getSynthName(Settings.primaryDevice);
		        String secondaryImport = "Import from " + SynthSettings.getSynthName(Settings.secondaryDevice) + " (S)";
		        String secondaryExport = "Export to " + SynthSettings.getSynthName(Settings.secondaryDevice) + " (S)";
		        // Primary labels get "(P)" only when a secondary port exists, so the two ports can
		        // be told apart in the menu.
		        if (Settings.secondaryEnabled) {
		        	primaryImport += " (P)";
		        	primaryExport += " (P)";
		        }
		        if (canImportMidi(selected, Port.PRIMARY, false)) { 
				    menu.addSeparator();
			        menuItem = new JMenuItem(primaryImport + " Memory");
			        menuItem.addActionListener(createImportMemoryAction());
			        menuItem.putClientProperty("Port", Port.PRIMARY);
			        menu.add(menuItem);
				}
				if (Features.isExportEnabled()) {
				    if (canExportMidi(selected, Port.PRIMARY, false)) {
				    	// A separator is added only if no import item already started this group,
				    	// so import and export for one target share a group.
				    	if (!canImportMidi(selected, Port.PRIMARY, false)) {
				    		   menu.addSeparator();
				    	}
				        menuItem = new JMenuItem(primaryExport + " Memory");
				        menuItem.addActionListener(createExportMemoryAction());
				        menuItem.putClientProperty("Port", Port.PRIMARY);
				        menu.add(menuItem);
				    }
				}
				// Edit buffer transfers act on one object, so they are offered only for a single
				// selection.
				if (getSelectedRowCount() == 1) {
					if (canImportEditBuffer(selected, Port.PRIMARY, false)) {
					    menu.addSeparator();
				        menuItem = new JMenuItem(primaryImport + " Edit Buffer");
				        menuItem.addActionListener(createImportEditBufferAction());
				        menuItem.putClientProperty("Port", Port.PRIMARY);
				        menu.add(menuItem);
					}
					if (Features.isExportEnabled()) {
					    if (canExportObject(selected, Port.PRIMARY, false)) {
					    	if (!canImportEditBuffer(selected, Port.PRIMARY, false)) {
					    		   menu.addSeparator();
					    	}
					        menuItem = new JMenuItem(primaryExport + " Edit Buffer");
					        menuItem.addActionListener(new ExportEditBufferAction(this));
					        menuItem.putClientProperty("Port", Port.PRIMARY);
					        menu.add(menuItem);
					    }
					}
				}
			    if (Settings.secondaryEnabled) {				    
					if (canImportMidi(selected, Port.SECONDARY, false)) {
					    menu.addSeparator();
				        menuItem = new JMenuItem(secondaryImport + " Memory");
				        menuItem.addActionListener(createImportMemoryAction());
				        menuItem.putClientProperty("Port", Port.SECONDARY);
				        menu.add(menuItem);
					}
					if (Features.isExportEnabled()) {
					    if (canExportMidi(selected, Port.SECONDARY, false)) {
					    	if (!canImportMidi(selected, Port.SECONDARY, false)) {
					    		   menu.addSeparator();
					    	}
					        menuItem = new JMenuItem(secondaryExport + " Memory");
					        menuItem.addActionListener(createExportMemoryAction());
					        menuItem.putClientProperty("Port", Port.SECONDARY);
					        menu.add(menuItem);
					    }
					}
					if (getSelectedRowCount() == 1) {
						if (canImportEditBuffer(selected, Port.SECONDARY, false)) {
						    menu.addSeparator();
					        menuItem = new JMenuItem(secondaryImport + " Edit Buffer");
					        menuItem.addActionListener(createImportEditBufferAction());
					        menuItem.putClientProperty("Port", Port.SECONDARY);
					        menu.add(menuItem);
						}
						if (Features.isExportEnabled()) {
						    if (canExportObject(selected, Port.SECONDARY, false)) {
						    	if (!canImportEditBuffer(selected, Port.SECONDARY, false)) {
						    		   menu.addSeparator();
						    	}
						        menuItem = new JMenuItem(secondaryExport + " Edit Buffer");
						        menuItem.addActionListener(new ExportEditBufferAction(this));
						        menuItem.putClientProperty("Port", Port.SECONDARY);
						        menu.add(menuItem);
						    }
						}
					}
			    }
			} 
			boolean isListable = true;
			// References are listed for voices and sequences only. warnNotSelectable is called
			// with false, so no dialog appears while the menu is built.
			if (!(selected instanceof PacketWriter)) {
				if (!(selected instanceof TempoTrack)) {
					isListable = false;
					warnNotSelectable(selected, false, "List References");
				}
			}
			if (isListable && (getSelectedRowCount() == 1) 
				&& (synth.isLinked(selected))) { 
		        menu.addSeparator();
		        menuItem = new JMenuItem("List References ...");
		        menuItem.addActionListener(new ListReferencesAction(this));
		        menu.add(menuItem);
			}
	        // List referenced sequences.
			if (selected instanceof PacketWriter) {
				if ((getSelectedRowCount() == 1)) {
					PacketWriter packet = (PacketWriter) selected;
					SequenceAssignment data = packet.getVoiceData();
					// Offered only for a single voice whose data reports mode 1 with more than two
					// elements, in a file that holds sequences.
					if ((data.getMode() == 1) && 
						(data.getElementCount() > 2) && synth.hasSequences()) {
				        menu.addSeparator();
				        menuItem = new JMenuItem("List Referenced Sequences ...");
				        menuItem.addActionListener(new ListReferencedSequencesAction(this));
				        menu.add(menuItem);
					}
				}
			}
			if (Features.isLibraryEnabled()) {
				boolean isAddable = true;
				if (!(selected instanceof PacketWriter)) {
					if (!(selected instanceof TempoTrack)) {
						if (!(selected instanceof Song)) {
							isAddable = false;
							warnNotSelectable(selected, false, "Add to Library");
						}
					}
				}
				if (isAddable) {
					menu.addSeparator();
					menuItem = new JMenuItem("Add to Library");
			        menuItem.addActionListener(new FactoryHandler(this));
			        menu.add(menuItem);
				}
			}
	        menu.addSeparator();
	        menuItem = new JMenuItem("Cut");
	        // The action command is the TransferHandler's own action name, so the shared
	        // transferListener routes Cut, Copy and Paste to this table's TransferHandler.
	        menuItem.setActionCommand((String)TransferHandler.getCutAction().getValue(Action.NAME));
	        menuItem.addActionListener(super.transferListener);                
	        menuItem.setEnabled(isCutEnabled());
	        menu.add(menuItem);
	        menuItem = new JMenuItem("Copy");
	        menuItem.setActionCommand((String)TransferHandler.getCopyAction().getValue(Action.NAME));
	        menuItem.addActionListener(super.transferListener);                
	        menuItem.setEnabled(isCopyEnabled());
	        menu.add(menuItem);
	        menuItem = new JMenuItem("Paste");
	        menuItem.setActionCommand((String)TransferHandler.getPasteAction().getValue(Action.NAME));
	        menuItem.addActionListener(super.transferListener);                
	        menuItem.setEnabled(isPasteEnabled());
	        menu.add(menuItem);
		}
		// The view switch appears only when the model offers more than one table type. The radio
		// item for the current type is pre-selected.
		if ((((SynthTableModel)super.tableModel).getTableTypeCount() > 1)) {
				if (foundOne) {
			        menu.addSeparator();
				}
				SynthTableType[] tableTypes = 
						((SynthTableModel)super.tableModel).getTableTypes();
				for (int i = 0; i < ((SynthTableModel)super.tableModel).getTableTypeCount(); i++) {
					JRadioButtonMenuItem view = new JRadioButtonMenuItem("Show "
																 	+ tableTypes[i].toString());			            	                												           
					view.putClientProperty("ViewNumber", tableTypes[i]);
					view.addActionListener(new ShowViewAction(this));
					if (i == ((SynthTableModel)super.tableModel).indexOfTableType()) {
						view.setSelected(true);
					}
					menu.add(view);
				}
		}
		return menu;
    	}

	@Override
	protected final TableDropHandler createDropHandler() {
		return new SynthDropHandler(this, super.host, this);
	}
	/**
	 * Warn that an object cannot be selected for an operation.
	 *
	 * @param showWarning whether a warning will be displayed if the dialog would 
	 * otherwise return <CODE>true</CODE>.
	 * @param operation the operation.
	 */
	 private void warnNotSelectable(Object obj, boolean showWarning, String operation) {
	 	// Nothing is shown when showWarning is false; menu building passes false to test
	 	// capabilities silently. obj must be a SynthItem, since it is cast for the type name.
	 	if (showWarning) {
		 	JOptionPane.showMessageDialog(super.host, 
									  ((SynthItem)obj).getTypeName() + "(s) cannot be selected for " + operation ,
									  "an1x.Factory",
									  JOptionPane.ERROR_MESSAGE);
	 	}
	 }
	/**
	 * @return the delete action.
	 */
	@Override
	protected final TableAction createDeleteAction() {
		return new DeleteAction(this);
	}
	/**
	 * @return the edit-buffer export action.
	 */
	@Override
	protected final TableAction createExportEditBufferAction() {
		return new ExportEditBufferAction(this);
	}
	/**
	 * @return the master-memory export action.
	 */
	@Override
	protected final ExportMemoryAction createExportMemoryAction() {
		return new ExportMemoryAction(this);
	}
	/**
	 * @return the edit-buffer import action.
	 */
	@Override
	protected final ImportEditBufferAction createImportEditBufferAction() {
		return new ImportEditBufferAction(this);
	}
	/**
	 * @return the master-memory import action.
	 */
	@Override
	protected final ImportMemoryAction createImportMemoryAction() {
		return new ImportMemoryAction(this);
	}
	/**
	 * @return the object initialisation action.
	 */
	@Override
	protected final InitialiseAction createInitialiseAction() {
		return new InitialiseAction(this);
	}
	/**
	 * @return the object insert action.
	 */
	@Override
	protected final InsertAction createInsertAction() {
		return new InsertAction(this);
	}
	/**
	 * @return <CODE>null</CODE>.
	 */
	@Override
	protected final OptionalAction createOptionalAction() {
		return null;
	}
	/**
	 * @param row the row number.
	 * @return the object referred to by the specified row.
	 */
	@Override
	protected final SynthItem getObject(int row) {
		return super.tableModel.getObject(row);
	}
	/**
	 * @return the table model.
	 */
	@Override
	public final AbstractSynthTableModel getObjectTableModel() {
		return super.tableModel;
	}
	/**
	 * Starts pasting the data at the specified row.
	 * @param data the data to paste.
	 * @param action the DnD action.
	 * @return <CODE>true</CODE>.
	 */
	@Override
	protected final boolean startPaste(Transferable data, int action) {
		// update the drag state of the table.
		TransferState.update(this);	
		// paste in the background
		PasteTask task = new PasteTask(this, super.host.getApplication(), action, data);
		// The paste runs in a background task, so true is returned before it finishes and says
		// nothing about whether it succeeded.
		task.execute();
		return true;
	}
	/**
	 * Selects the current row and scrolls to it.
	 * @return <CODE>true</CODE>.
	 */
	@Override
	public final boolean selectCurrentRow() {
		// Selection.getNumber() is one-based here. A value of 5 selects row 4 and scrolls to row
		// 3, which keeps the row above the selection in view.
		int row = Selection.getNumber() - 1;
		this.changeSelection(row, 0, false, false);	// do NOT Toggle.
		scrollToRow(row-1);  // Make the selection WYSIWYG.
		return true;
	}
 	/**
 	 * @param vco a voice, sequence or song.
 	 * @param port the desired port.
	 * @param showWarning As for canImportEditBuffer.
	 * @return whether the specified object may be exported to the edit buffer.
	 */
	@Override
	protected final boolean canTransmit(SynthItem vco, Port port, boolean showWarning) {
		// Transmitting follows the same rules as edit buffer export.
		return canExportObject(vco, port, showWarning);
	}
	/**
	 * @param port the desired port.
	 * @param object a voice, sequence or song.
	 * @param showWarning As for canImportEditBuffer.
	 * @return whether the specified object may be exported to the edit buffer.
	 */
	private boolean canExportObject(Object object, Port port, boolean showWarning) {
		// Voices export to any device and sequences to any device but an AN200. Songs are never
		// exported to the edit buffer.
		if (object instanceof PacketWriter) {
			return true;
		}
		else if (object instanceof TempoTrack) {
			if (SynthSettings.getSynthType(SynthSettings.getModelIndex(port)) != FileType.AN200_SYNTHESIZER) {
				return true;
			}
		}
		warnNotSelectable(object, showWarning, "MIDI edit buffer export");				
		return false;
	}
 	/**
	 * @param vc a voice or a sequence.
 	 * @param port the desired port.
	 * @return whether a MIDI import may be carried out to the specified object.
	 */
	final boolean canImportMidi(SynthItem vc, Port port, boolean showWarning) {
		// Import needs an AN1X on the port, and only voices and sequences qualify. The device is
		// checked first.
		if  (SynthSettings.getSynthType(SynthSettings.getModelIndex(port)) != FileType.AN1X_SYNTHESIZER) {
			warnNotSelectable(vc, showWarning, "MIDI import");
			return false;
		}
		if (vc instanceof PacketWriter) {
			return true;
		}
		else {
			if (vc instanceof TempoTrack) {
				return true;
			}
			else {
				warnNotSelectable(vc, showWarning, "MIDI import");				
				return false;
			}
		}
	}
 	/**
	 * @param vc a voice, sequence or song.
 	 * @param port the desired port.
	 * @return whether a MIDI export may be carried out from the specified object.
	 */
	final boolean canExportMidi(SynthItem vc, Port port, boolean showWarning) {
		// Voices export anywhere and sequences to any device but an AN200. Songs export only to an
		// AN200.
		if (vc instanceof PacketWriter) {
			return true;
		}
		else if (vc instanceof TempoTrack) {
			if (SynthSettings.getSynthType(SynthSettings.getModelIndex(port)) != FileType.AN200_SYNTHESIZER) {
				return true;
			}
		}
		else if (vc instanceof Song) {
			if (SynthSettings.getSynthType(SynthSettings.getModelIndex(port)) == FileType.AN200_SYNTHESIZER) {
				return true;
			}
		}
		warnNotSelectable(vc, showWarning, "MIDI export");				
		return false;
	}
 	/**
	 * @param vco a voice, sequence or song.
 	 * @param port the desired port.
	 * @param showWarning a warning will be displayed if the dialog would otherwise
	 * return <CODE>true</CODE>.
	 * @return whether the specified object may be imported from the edit buffer.
	 */
	final boolean canImportEditBuffer(SynthItem vco, Port port, boolean showWarning) {
		// The rules are the same as canImportMidi: an AN1X on the port and a voice or sequence.
		if (SynthSettings.getSynthType(SynthSettings.getModelIndex(port)) != FileType.AN1X_SYNTHESIZER) {
			warnNotSelectable(vco, showWarning, "MIDI Edit Buffer import");
			return false;
		}
		if (vco instanceof PacketWriter) {
			return true;
		}
		else {
			if (vco instanceof TempoTrack) {
				return true;
			}
			else {
				warnNotSelectable(vco, showWarning, "MIDI Edit Buffer import");				
				return false;
			}
		}
	}
 	/**
	 * @param e the Drag Event.
 	 * @param row the row.
	 * @param isDrop whether the event is a drop.
	 */
	@Override
	protected final void dragOverRow(DropTargetDragEvent e, int row, boolean isDrop) {
		// Repeated drag-over events at the last recorded location return early, so the drop state
		// is redrawn only when the pointer moves.
		if (e.getLocation().equals(TransferState.getLastLocation())) {
			return;
		}
		else {
			boolean acceptable = false;
			boolean isLinked = false;
			if ((((SynthTableModel)super.tableModel).getTableType() == 
				 SynthTableType.VOICE_TABLE)) {
				PacketWriter voice = synth.getVoices().get(row);
				// Only move drops whose source is this synth are accepted, so a drop can only
				// reorder within the table. A single dragged voice may not land on its own row,
				// but a multi-voice drop is accepted on any row.
				if ((e.getDropAction() == DnDConstants.ACTION_MOVE) && (TransferState.isSourceSynth(synth))) {
					// isLinked is raised only for voice moves; sequence and song drops pass false.
					isLinked = true;
					if (e.isDataFlavorSupported(PacketWriter.FLAVOR)) {
						if (voice != TransferState.getTransferData()) {
							acceptable = true;
						}
					}
					else if (e.isDataFlavorSupported(VoiceSelection.FLAVOR)) {
						acceptable = true;
					}
				}
			}
			else if ((((SynthTableModel)super.tableModel).getTableType() == 
					  SynthTableType.SEQUENCE_TABLE)) {
				TempoTrack seq = synth.getSequences().get(row);
				if ((e.getDropAction() == DnDConstants.ACTION_MOVE) && (TransferState.isSourceSynth(synth))) {
					if (e.isDataFlavorSupported(TempoTrack.FLAVOR)) {
						if (seq != TransferState.getTransferData()) {
							acceptable = true;
						}
					}
					else if (e.isDataFlavorSupported(TrackSelection.FLAVOR)) {
						acceptable = true;
					}
				}
			}
			else if ((((SynthTableModel)super.tableModel).getTableType() == 
					  SynthTableType.SONG_TABLE)) {
				Song song = synth.getSongs().getSong(row);
				if ((e.getDropAction() == DnDConstants.ACTION_MOVE) && (TransferState.isSourceSynth(synth))) {
					if (e.isDataFlavorSupported(Song.flavor)) {
						if (song != TransferState.getTransferData()) {
							acceptable = true;
						}
					}
					else if (e.isDataFlavorSupported(SongsTransferable.FLAVOR)) {
						acceptable = true;
					}
				}
			}
			// This is called even when the drop is not acceptable, so the table also shows a
			// rejected drop state.
			TransferState.showDropState(e.getLocation(), this, row, isDrop, acceptable, isLinked);
		}
	}
	/**
	 * Adds the index range of the table's objects to the combo box.
	 */
	@Override
	public final void addIndexRanges(JComboBox cb) {
		// Exactly one range is added, for the current table type.
		if (super.getObjectTableModel().getTableType() == SynthTableType.VOICE_TABLE) {
			cb.addItem(new IndexRange("Voice", 0, 1, 128));	
		}
		if (super.getObjectTableModel().getTableType() == SynthTableType.SEQUENCE_TABLE) {
			cb.addItem(new IndexRange("Sequence", 10, 1, 128));	
		}
		if (super.getObjectTableModel().getTableType() == SynthTableType.SONG_TABLE) {
			cb.addItem(new IndexRange("Song", 13, 1, 10));	
		}
	}
	/**
	 * Configure the Name column.
	 * @param tc the column to configure.
	 */
	private void configureNameColumn(TableColumn tc) {
		// The longest name the editor accepts is 10 characters for voices, 11 for sequences and
		// 100 for songs.
		int length;
		if ((((SynthTableModel)super.tableModel).getTableType() == 
			 SynthTableType.VOICE_TABLE)) {
			length = 10;
		}
		else if ((((SynthTableModel)super.tableModel).getTableType() == 
				  SynthTableType.SEQUENCE_TABLE)) {
			length = 11;
		}
		else {
			length = 100;
		}
		LimitedTextField textBox = new LimitedTextField(length);
		tc.setCellEditor(new DefaultCellEditor(textBox));
		SynthCellRenderer renderer = new SynthCellRenderer(this);
		renderer.setToolTipText("Click to edit the Name");
		tc.setCellRenderer(renderer);
	}
	@Override
    public final void tableChanged(TableModelEvent e) {
    	super.tableChanged(e);
        int type = e.getType();
        int column = e.getColumn();
        int row = e.getFirstRow();
        // initialisation.
        if (type == TableModelEvent.UPDATE && column == TableModelEvent.ALL_COLUMNS && row == -1) {
            // UPDATE with ALL_COLUMNS and first row -1 is what a structure change fires. The
            // columns are rebuilt then, so their renderers and editors must be set again. A model
            // with no columns is skipped.
            if (this.getModel().getColumnCount() != 0) {
        		this.getColumnModel().getColumn(0).setCellRenderer(new SynthCellRenderer(this));
				// Voice tables have Category in column 1 and Name in column 2; other types have
				// Name in column 1.
				if ((((SynthTableModel)super.tableModel).getTableType() == 
					 SynthTableType.VOICE_TABLE)) {
	            	// Set Category combo renderer.
	            	TableColumn tc = this.getColumnModel().getColumn(1);
	            	JComboBox cb = new JComboBox();
	            	// The editor offers every category index from 0 to Category.COUNT - 1.
	            	for (int i = 0; i < Category.COUNT; i++) {
	            		cb.addItem(Category.get(i));
	            	}
    				tc.setCellEditor(new DefaultCellEditor(cb));
    				SynthCellRenderer renderer = new SynthCellRenderer(this);
    				renderer.setToolTipText("Click to change the Category");
    				tc.setCellRenderer(renderer);
	                this.configureNameColumn(this.getColumnModel().getColumn(2));
				}
				else {
                    this.configureNameColumn(this.getColumnModel().getColumn(1));
				}
            }
        }
    }
    /**
     * Adds a sort edit to the event.
     * @param sortEdit the sort edit to add.
     * @param list the  container being sorted.
     * @param edit the CompoundUndo to add the edit to.
     */ 
    private void addSortEdit(SortEdit sortEdit, SynthList list, CompoundUndo edit) {
		// Only PatternPartList lists get the extra edits from VoicePaster; other lists add nothing
		// to the batch.
		if (list instanceof PatternPartList) {
			VoicePaster.addSortEdits(synth, sortEdit.getOrder(), list.getObjects(), edit);
		}
    }
    
	/**
	 * Click to transmit.
	 *
	 * @param e the mouse event.
	 */
	 @Override
	 public final void mouseClicked(MouseEvent e) {
		 JTable src = (JTable) e.getSource();
		 // The row from rowAtPoint is used as a model row without conversion.
		 int row = src.rowAtPoint(e.getPoint());
		 if (row == -1) {
			 return;
		 }
		 SynthItem selectedObject = tableModel.getObject(row);
		 if (selectedObject == null) {
			 return;
		 }
		 Port port;
		 // Holding Alt sends to the secondary port; otherwise the primary port is used.
		 if ((e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) == 0) {
			 port = Port.PRIMARY;
		 }
		 else {
			 port = Port.SECONDARY;
		 }
		 // only objects that can be exported to the edit buffer are transmitted.
		 if (canExportObject(selectedObject, port, false)) {
			 // transmit to the edit buffer.
			 if (e.getClickCount() == 2) {
				 transmitToEditBuffer(selectedObject, port);
			 }
			 // A triple click arrives after a count-2 event, so the clicked object has already
			 // been transmitted before this memory read.
			 if (e.getClickCount() == 3) {
				 transmitMemoryToEditBuffer(port);
			 }
		 }
	 }                                  					          

 	/**
 	 * @param port the desired port.
	 * Transmit selected program from the master memory to the edit buffer.
	 */
	@Override
	public final void transmitMemoryToEditBuffer(Port port) {
		// A new read task is created for each call.
		EditBufferReadTask readTask = new EditBufferReadTask();
		readTask.start(super.host.getApplication(), port);
	}
}
