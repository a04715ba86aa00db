/*
 * A hand-written TableModel that shows a Vector of SummaryItem objects as four columns: message
 * code, count, last occurrence and description. It keeps its own listener list and reports changes
 * only when setValueAt is called. That call ignores the value and broadcasts a change event for
 * one row, or for the whole table when the row is negative. Column headers are localized strings
 * from ResourceUtil. Preferred widths sit in a static array that SummaryItemTable reads when it is
 * resized.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.ResourceUtil;
import com.norbevia.logcon.sl.SummaryItem;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

//=================================================================================
public class SummaryItemTableModel implements TableModel {
	/**
	 * Kept as the caller's reference. Any change to this vector shows only once a change event is
	 * fired.
	 */
	private Vector oSummaryItemVector;
	private Vector oTableModelListenerVector = null;
	private String[] oaColumnNameStrings = null;
	/**
	 * Read by index with no range check, so only column indexes 0 to 3 are valid here.
	 */
	private final static Class[] zoaColumnClasses = new Class[]{
			String.class, Integer.class, String.class, String.class
	};
	/**
	 * -1 marks the last column, whose width SummaryItemTable computes from what is left.
	 */
	private final static int[] ziaColumnWidth = new int[]{
			150, 90, 170, -1
	};

	//----------------------------------------------------------------------------------------------
	public SummaryItemTableModel(Vector oSummaryItemVector) {
		this.oSummaryItemVector = oSummaryItemVector;

		oaColumnNameStrings = new String[4];
		oaColumnNameStrings[0] = ResourceUtil.getI18NString("Table.summary.messageCode");
		oaColumnNameStrings[1] = ResourceUtil.getI18NString("Table.summary.count");
		oaColumnNameStrings[2] = ResourceUtil.getI18NString("Table.summary.lastOccurrence");
		oaColumnNameStrings[3] = ResourceUtil.getI18NString("Table.summary.description");

		oTableModelListenerVector = new Vector();
	}

	//----------------------------------------------------------------------------------------------
	public Class getColumnClass(int iColumn) {
		return zoaColumnClasses[iColumn];
	}

	//----------------------------------------------------------------------------------------------
	public int getColumnWidth(int iColumn) {
		// Indexes past the array give 0 instead of throwing.
		if (iColumn < ziaColumnWidth.length) {
			return ziaColumnWidth[iColumn];
		}
		return 0;
	}

	//----------------------------------------------------------------------------------------------
	public int getColumnCount() {
		return oaColumnNameStrings.length;
	}

	//----------------------------------------------------------------------------------------------
	public String getColumnName(int iColumn) {
		String oColumnNameString = "";
		if (iColumn < oaColumnNameStrings.length) {
			oColumnNameString = oaColumnNameStrings[iColumn];
		}
		return oColumnNameString;
	}

	//----------------------------------------------------------------------------------------------
	public int getRowCount() {
		// A null vector is treated as an empty table.
		int iRowCount = (oSummaryItemVector == null) ? 0 : oSummaryItemVector.size();
		return iRowCount;
	}

	//----------------------------------------------------------------------------------------------
	public Object getValueAt(int iRow, int iColumn) {

		// Rows past the end return null, and so does any column above 3.
		if (iRow >= getRowCount()) {
			return null;
		} else {
			SummaryItem oSummaryItem = (SummaryItem) oSummaryItemVector.get(iRow);
			if (iColumn == 0) {
				return oSummaryItem.getMessageCode();
			} else if (iColumn == 1) {
				// Boxed to match the Integer class declared for this column, so renderers and
				// sorting handle it as a number.
				return new Integer(oSummaryItem.getCount());
			} else if (iColumn == 2) {
				return oSummaryItem.getLastOccurrence();
			} else if (iColumn == 3) {
				return oSummaryItem.getDescription();
			}
		}
		return null;
	}

	//----------------------------------------------------------------------------------------------
	public void setValueAt(Object oObject, int iRow, int iColumn) {
		// The value and column are ignored; the call only signals a change. SummaryItemDialog
		// passes row -1 to refresh every row, and the button editor's write back refreshes one
		// row.
		refresh(iRow);
	}

	//----------------------------------------------------------------------------------------------
	public boolean isCellEditable(int iRow, int iColumn) {
		// Only the message-code column is editable, which lets the button editor take clicks
		// there.
		return (iColumn == 0);
	}

	//----------------------------------------------------------------------------------------------
	public void addTableModelListener(TableModelListener oTableModelListener) {
		oTableModelListenerVector.add(oTableModelListener);
	}

	//----------------------------------------------------------------------------------------------
	public void removeTableModelListener(TableModelListener oTableModelListener) {
		oTableModelListenerVector.remove(oTableModelListener);
	}

	//----------------------------------------------------------------------------------------------
	private void fireTableModelEvent(TableModelEvent oTableModelEvent) {
		// Notifies listeners in the order they were registered, on the calling thread.
		for (int iIndex = 0; iIndex < oTableModelListenerVector.size(); iIndex++) {
			((TableModelListener) oTableModelListenerVector.get(iIndex)).tableChanged(oTableModelEvent);
		}
	}

	//----------------------------------------------------------------------------------------------
	private void refresh(int iRow) {
		TableModelEvent oTableModelEvent = null;

		// a negative row means the whole table changed
		if (iRow < 0) {
			// The one-argument event tells listeners that all row data may have changed.
			oTableModelEvent = new TableModelEvent(this);
		} else {
			// The row-only event marks just that single row as updated.
			oTableModelEvent = new TableModelEvent(this, iRow);
		}

		fireTableModelEvent(oTableModelEvent);
	}
}
