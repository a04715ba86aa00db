/*
 * A SortTable that shows SummaryItem rows through SummaryItemTableModel and draws the first column
 * (message code) as buttons. One shared renderer paints each code as a button. An editor swaps in
 * a real button when a cell is clicked. That button carries the caller's ActionListener, and its
 * action command is the clicked code. When pressed, it also stops editing, which leads to a
 * one-row change event from the model. setBounds gives every column but the last its fixed width
 * from the model, and the last column gets what is left. An optional low-priority vector disables
 * the rendered cells of rows whose code it contains.
 */
package com.norbevia.logcon.ui.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

//=================================================================================

public class SummaryItemTable extends SortTable {
	private SummaryItemTableModel oSummaryItemTableModel = null;
	private ButtonEditor oButtonEditor;

	/**
	 * When null, every row is drawn enabled; otherwise it holds codes to show disabled.
	 */
	private Vector oLowPriorityVector;

	//----------------------------------------------------------------------------------------------
	private static class ButtonEditor extends AbstractCellEditor implements javax.swing.table.TableCellEditor, ActionListener {
		private JButton oButton;
		private final SummaryItemTable oSummaryItemTable;

		//-----------------------------------
		public ButtonEditor(SummaryItemTable oSummaryItemTable, ActionListener oActionListener) {
			super();
			this.oSummaryItemTable = oSummaryItemTable;
			oButton = new JButton();
			oButton.addActionListener(this);
			// The caller's listener receives the same event as this editor; its action command is
			// the message code set below.
			oButton.addActionListener(oActionListener);
		}

		//-----------------------------------
		public void actionPerformed(ActionEvent oActionEvent) {
			// Ends the edit. JTable then writes the null editor value through setValueAt, and the
			// model turns that into a change event for the row.
			fireEditingStopped();
		}

		//-----------------------------------
		public Object getCellEditorValue() {
			return null;
		}

		//-----------------------------------
		public Component getTableCellEditorComponent(javax.swing.JTable oTable, Object oObject,
				boolean bSelected, int iRow, int iColumn) {
			// Maps a null cell to "" so the button's text and action command are never null.
			String oSelectedCodeString = (oObject == null) ? "" : oObject.toString();
			oButton.setText(oSelectedCodeString);
			oButton.setActionCommand(oSelectedCodeString);
			return oButton;
		}
	}

	//----------------------------------------------------------------------------------------------
	public static class ButtonRenderer extends JButton implements TableCellRenderer {
		private final SummaryItemTable oSummaryItemTable;

		//-----------------------------------
		public ButtonRenderer(SummaryItemTable oSummaryItemTable) {
			super();
			this.oSummaryItemTable = oSummaryItemTable;
			// Without opacity the background colours set below would not be painted.
			setOpaque(true);
		}

		//-----------------------------------
		public Component getTableCellRendererComponent(
				JTable oTable, Object oValue, boolean bSelected, boolean bHasFocus, int iRow, int iColumn) {
			if (bSelected) {
				setForeground(oTable.getSelectionForeground());
				setBackground(oTable.getSelectionBackground());
			} else {
				setForeground(oTable.getForeground());
				// Unselected cells use the look-and-feel button colour instead of the table
				// background, so they look like buttons.
				setBackground(UIManager.getColor("Button.background"));
			}

			setText((oValue == null) ? "" : oValue.toString());
			return this;
		}
	}

	//----------------------------------------------------------------------------------------------
	public SummaryItemTable(Vector oSummaryItemVector, ActionListener oActionListener) {
		super();
		initialize(oSummaryItemVector, oActionListener);
	}

	//----------------------------------------------------------------------------------------------
	private void initialize(Vector oSummaryItemVector, ActionListener oActionListener) {
		oLowPriorityVector = null;
		// Column 0 is set up after setModel, since by default JTable rebuilds its columns when
		// given a new model.
		oSummaryItemTableModel = new SummaryItemTableModel(oSummaryItemVector);
		setModel(oSummaryItemTableModel);

		oButtonEditor = new ButtonEditor(this, oActionListener);
		getColumnModel().getColumn(0).setCellEditor(oButtonEditor);
		getColumnModel().getColumn(0).setCellRenderer(new ButtonRenderer(this));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Adds 8 pixels so the buttons in column 0 are not squeezed.
		setRowHeight(getRowHeight() + 8);
	}

	//----------------------------------------------------------------------------------------------
	public void setBounds(int iX, int iY, int iWidth, int iHeight) {
		super.setBounds(iX, iY, iWidth, iHeight);

		// This is null while the JTable superclass constructor runs, and layout calls can arrive
		// then; the check skips width setup until initialize has run.
		if (oSummaryItemTableModel != null) {
			int iLastWidth = iWidth;
			// Example with a width of 880: the first three columns get 150 + 90 + 170 = 410, and
			// the last gets 880 - 410 = 470. The last column's -1 entry in the model is never
			// read.
			for (int iColumn = 0; iColumn < oSummaryItemTableModel.getColumnCount() - 1; iColumn++) {
				int iColumnWidth = oSummaryItemTableModel.getColumnWidth(iColumn);
				// Looks columns up by header name, so this needs distinct column names.
				getColumn(oSummaryItemTableModel.getColumnName(iColumn)).setPreferredWidth(iColumnWidth);
				iLastWidth -= iColumnWidth;
			}
			getColumn(oSummaryItemTableModel.getColumnName(oSummaryItemTableModel.getColumnCount() - 1)).
					setPreferredWidth(iLastWidth);
		}
	}

	//----------------------------------------------------------------------------------------------
	public void setLowPriority(Vector oLowPriorityVector) {
		this.oLowPriorityVector = oLowPriorityVector;
		repaint();
	}

	//----------------------------------------------------------------------------------------------
	public Component prepareRenderer(TableCellRenderer oTableCellRenderer, int iRow, int iColumn) {
		Component oComponent = super.prepareRenderer(oTableCellRenderer, iRow, iColumn);
		if (oLowPriorityVector == null) {
			// Enabling again is needed because the renderer component is shared and may have been
			// disabled for an earlier row.
			oComponent.setEnabled(true);
		} else {
			String oSeqString = (String) getModel().getValueAt(iRow, 0);
			// Compares the row's first-column code with the vector's entries using equals; a
			// disabled component is drawn greyed.
			oComponent.setEnabled(!oLowPriorityVector.contains(oSeqString));
		}
		return oComponent;
	}

}
