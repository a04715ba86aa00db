/*
 * Shows a Vector of Alert objects as a read-only six-column Swing table with one row per alert.
 * Column names are looked up once in the constructor, while column classes and width shares are
 * fixed per index, so all three arrays must stay in the same column order. Rows are read from the
 * shared vector on every call, and listeners learn of changes through the events that refresh
 * builds.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.Alert;
import com.norbevia.logcon.sl.ResourceUtil;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class AlertTableModel implements TableModel
{
	private Vector oAlertVector;
	private Vector oTableModelListenerVector = null;
	private String[] oaColumnNameStrings = null;
	/**
	 * Classes in the column order getValueAt uses: code, count, time window, email, program and
	 * restart flag; a table can choose renderers from these, such as a check box for the Boolean.
	 */
	private static Class[] zoaColumnClasses = {String.class, Integer.class, Integer.class, String.class, String.class, Boolean.class};
	/**
	 * The shares add up to 100, so a caller can scale them to a table width; for example, 25
	 * percent of 800 pixels gives column 3 a width of 200.
	 */
	private static double[] zdaColumnWidthPercent = {15, 10, 15, 25, 23, 12};

	public AlertTableModel(Vector oAlertVector)
	{
		this.oAlertVector = oAlertVector;
		oaColumnNameStrings = new String[6];
		oaColumnNameStrings[0] = ResourceUtil.getI18NString( "Table.alert.messageCode" );
		oaColumnNameStrings[1] = ResourceUtil.getI18NString( "Table.alert.count" );
		oaColumnNameStrings[2] = ResourceUtil.getI18NString( "Table.alert.timeWindow" );
		oaColumnNameStrings[3] = ResourceUtil.getI18NString( "Table.alert.emailTo" );
		oaColumnNameStrings[4] = ResourceUtil.getI18NString( "Table.alert.program" );
		oaColumnNameStrings[5] = ResourceUtil.getI18NString( "Table.alert.restart" );
		oTableModelListenerVector = new Vector();
	}

	public Class getColumnClass(int iColumn)
	{
		// An index outside 0 to 5 throws ArrayIndexOutOfBoundsException, while the width and name
		// getters fall back to a default instead.
		return zoaColumnClasses[iColumn];
	}

	public double getColumnWidthInPercent(int iColumn)
	{
		if( iColumn < zdaColumnWidthPercent.length )
			return zdaColumnWidthPercent[iColumn];
		else
			return 1.0;
	}

	public int getColumnCount()
	{
		return oaColumnNameStrings.length;
	}

	public String getColumnName(int iColumn)
	{
		String oColumnNameString = "";
		if( iColumn < oaColumnNameStrings.length )
			oColumnNameString = oaColumnNameStrings[iColumn];
		return oColumnNameString;
	}

	public int getRowCount()
	{
		// A null vector counts as an empty table.
		int iRowCount = oAlertVector == null ? 0 : oAlertVector.size();
		return iRowCount;
	}

	public Object getValueAt(int iRow, int iColumn)
	{
		if( iRow >= getRowCount())
			return null;
		Alert oAlert = (Alert)oAlertVector.get( iRow );
		if( iColumn == 0 )
			return oAlert.getMessageCode();
		else if( iColumn == 1 )
				return new Integer( oAlert.getCount() );
		else if( iColumn == 2 )
				return new Integer( oAlert.getWindowMinutes() );
		else if( iColumn == 3 )
				return oAlert.getEmailAddress();
		else if( iColumn == 4 )
				return oAlert.getProgram();
		else if( iColumn == 5 )
				return new Boolean( oAlert.isRestartService() );
		// Reached for any column above 5.
		return null;
	}

	public void setValueAt(Object oObject, int iRow, int iColumn)
	{
		// The value is not stored; the call only fires a change event, and a negative row fires it
		// for the whole table.
		refresh(iRow);
	}

	public boolean isCellEditable(int iRow, int iColumn)
	{
		return false;
	}

	public void addTableModelListener(TableModelListener oTableModelListener)
	{
		oTableModelListenerVector.add( oTableModelListener );
	}

	public void removeTableModelListener(TableModelListener oTableModelListener)
	{
		oTableModelListenerVector.remove( oTableModelListener );
	}

	private void fireTableModelEvent(TableModelEvent oTableModelEvent)
	{
		for( int iIndex = 0; iIndex < oTableModelListenerVector.size(); iIndex++ )
			((TableModelListener)oTableModelListenerVector.get( iIndex )).tableChanged( oTableModelEvent );
	}

	private void refresh(int iRow)
	{
		TableModelEvent oTableModelEvent = null;
		// TableModelEvent(source) marks every row as changed; TableModelEvent(source, row) marks
		// only the one row.
		if( iRow < 0 )
			oTableModelEvent = new TableModelEvent( this );
		else
			oTableModelEvent = new TableModelEvent( this, iRow );
		fireTableModelEvent( oTableModelEvent );
	}
}
