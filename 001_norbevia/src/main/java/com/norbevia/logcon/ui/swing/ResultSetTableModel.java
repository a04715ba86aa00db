/*
 * Read-only, string-only table model over a vector of row vectors whose first element holds the
 * column names, so data row n is stored at element n + 1. Column count and names come from that
 * header element. setResultSet and removeRow replace or change the data, then notify the
 * registered listeners in the order they were added.
 */
package com.norbevia.logcon.ui.swing;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Stores the query results; the first row holds the column names.
 */
public class ResultSetTableModel implements TableModel {

    private Vector oTableModelListenerVector;
    /**
     * Null until setResultSet is called; while null the model reports zero rows and zero columns.
     */
    private Vector oRowVector;

     public ResultSetTableModel()
     {
         super();
         oTableModelListenerVector = new Vector();
         oRowVector = null;
     }

     
    public Class getColumnClass(int iColumn)
    {
        return String.class;
    }

    public int getColumnCount() 
    {
        int iColumnCount;
        Vector oColVector;
        
        iColumnCount = 0;
        if (oRowVector != null && oRowVector.size() > 0) {
            oColVector = (Vector) oRowVector.get(0);
            iColumnCount = oColVector.size();
        }
        return iColumnCount;
    }


    public String getColumnName(int iColumn) 
    {
        String oNameString;
        Vector oColVector;
        
        oNameString = null;
        if (oRowVector != null && oRowVector.size()>0) {
            oColVector = (Vector) oRowVector.get(0);
            if (oColVector != null && iColumn<oColVector.size()) {
                oNameString = (String) oColVector.get(iColumn);
            }
        }
        return oNameString;
    }


    public int getRowCount() 
    {
        int iRowCount;
        
        iRowCount = 0;
        if (oRowVector != null) {
            // The header element is not counted: three inner vectors give two data rows.
            iRowCount = oRowVector.size() - 1;
        }
        return iRowCount;
    }


    public Object getValueAt(int iRow, int iColumn) 
    {
        Vector oColVector;
        
        // Negative indexes, rows past the end and too-short row vectors give null instead of
        // throwing.
        if (iRow < 0 || iColumn < 0 || oRowVector == null || iRow >= oRowVector.size() - 1) {
            return null;
        } else {
            oColVector = (Vector) oRowVector.get(iRow + 1);
            if (oColVector != null && iColumn < oColVector.size()) {
                return (String) oColVector.get(iColumn);
            } else {
                return null;
            }
        }
    }


    public void setValueAt(Object oObject, int iRow, int iColumn) 
    {
        Vector oColVector;
        
        // Applies the same one-element header offset as getValueAt.
        oColVector = (Vector) oRowVector.get(iRow + 1);
        oColVector.setElementAt(oObject, iColumn);
    }


    public boolean isCellEditable(int iRow, int iColumn) 
    {
        return false;
    }


    public void addTableModelListener(TableModelListener oTableModelListener) 
    {
        oTableModelListenerVector.add(oTableModelListener);
    }


    public void removeTableModelListener(TableModelListener oTableModelListener) 
    {
        oTableModelListenerVector.remove(oTableModelListener);
    }


    private void fireTableModelEvent(TableModelEvent oTableModelEvent)
    {
        for (int iIndex = 0; iIndex < oTableModelListenerVector.size(); iIndex++) {
            ((TableModelListener) oTableModelListenerVector.get(iIndex)).tableChanged(oTableModelEvent);
        }
    }

    /**
     * Sets the query data as a Vector of Vectors. Each inner vector is
     * one row; the first one holds the column names.
     * 
     *  @param oRowVector a Vector containing the data resulting from a query.
     */
    public void setResultSet(Vector oRowVector)
    {
        this.oRowVector = oRowVector;
        // A HEADER_ROW event lets a listening JTable rebuild its columns from the new header.
        fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }
	
	/**
	 * The index counts the header. Removing 0 drops the column names and fires HEADER_ROW;
	 * removing n fires a delete event for data row n - 1.
	 */
	public void removeRow( int index ){
		oRowVector.remove(index);
		if (index == 0) {
			fireTableModelEvent(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
		} else {
			fireTableModelEvent(new TableModelEvent(this, index - 1, index - 1,
					TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
		}
	}
	
	/**
	 * The index is raw, so 0 returns the header vector.
	 */
	public Object getRow( int index ){
		return oRowVector.get(index);
	}
}
