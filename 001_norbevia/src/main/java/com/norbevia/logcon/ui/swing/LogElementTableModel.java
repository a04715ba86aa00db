package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.ComponentSelectedEvent;
import com.norbevia.logcon.sl.ComponentSelectedListener;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.ResourceUtil;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
   This class is the model for the table that contains a list of log
   elements.  It listens for component selected events and fires
   table model events when the model data is updated.

*/
public class LogElementTableModel implements TableModel,
					     ComponentSelectedListener {

    private Vector oTableModelListenerVector = null;
    private LogComponent  oSelectedLogComponent = null;
    private Component oParentComponent = null;

    private String[] oaColumnNameStrings = null;

    // cached class lookups
    static Class booleanClass;
    static Class stringClass;

    /**
     * Order must match the column names and getValueAt: column 0 is Boolean and columns 1 to 4 are
     * String. A Boolean class is what makes JTable show column 0 as a check box.
     */
    private static Class[] zoaColumnClasses = 
		     new Class[]{booleanClass==null ?
                        booleanClass = classForName("java.lang.Boolean")
                        : booleanClass,
                        stringClass==null ?
                        stringClass = classForName("java.lang.String")
                        : stringClass,
                        stringClass==null ?
                        stringClass = classForName("java.lang.String")
                        : stringClass,
                        stringClass==null ?
                        stringClass = classForName("java.lang.String")
                        : stringClass,
                        stringClass==null ?
                        stringClass = classForName("java.lang.String")
                        : stringClass };
  						     

    /**
     * One share per column, in percent. 15+30+15+30+10 adds up to 100, so the columns fill the
     * table width.
     */
    private static double[] zdaColumnWidthPercent = 
    				new double[]{15,30,15,30,10};

    /**
       Create a LogElementTableModel.

       @param oParentComponent The parent component the model will live in
    */
    public LogElementTableModel(Component oParentComponent) {

	this.oParentComponent = oParentComponent;

	oaColumnNameStrings = new String[5];
	oaColumnNameStrings[0] = 
	    ResourceUtil.getI18NString("Table.element.enabled");
	oaColumnNameStrings[1] = 
	    ResourceUtil.getI18NString("Table.element.element");
	oaColumnNameStrings[2] = 
	    ResourceUtil.getI18NString("Table.element.level");
	oaColumnNameStrings[3] = 
	    ResourceUtil.getI18NString("Table.element.filename");
	oaColumnNameStrings[4] = 
	    ResourceUtil.getI18NString("Table.element.restart");

	// create listener lists
	oTableModelListenerVector = new Vector();

    }

    /**
       Returns the class of the column object at the given column index.

       @param iColumn The column to get the data class for
       @return The column object's class
    */
    public Class getColumnClass(int iColumn) {

	// There is no bounds check, so an index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	return zoaColumnClasses[iColumn];
    }


    /**
       Return the width of the given column in percent.

       @param iColumn The column
       @return The column width in percent
    */
    public double getColumnWidthInPercent(int iColumn) {
	
	// Columns beyond the table get 1 percent. A negative index still throws.
	if (iColumn < zdaColumnWidthPercent.length)  {
	    return zdaColumnWidthPercent[iColumn];
	} else {
	    return 1;
	}
    }


    /**
       Get the column count.

       @return The number of columns in the table
    */
    public int getColumnCount() {
	return oaColumnNameStrings.length;
    }

    /**
       Get the name of the column at the given index.

       @param iColumn The column to get the name of
       @return The column name
    */
    public String getColumnName(int iColumn) {
	String oColumnNameString = "";
	// An index past the end yields an empty name.
	if (iColumn < oaColumnNameStrings.length) {
	    oColumnNameString = oaColumnNameStrings[iColumn];
	}
	return oColumnNameString;
    }

    /**
       Return the number of log elements in the selected log component.

       @return The number of log elements
    */
    public int getRowCount() {
	int iRowCount = 0;

	if (oSelectedLogComponent != null
	    && oSelectedLogComponent.getElements()!=null) {

	    iRowCount = oSelectedLogComponent.getElements().size();
	}
	return iRowCount;
    }

    /**
       Return a value for the given column and row.

       @param iRow The row to get the value for
       @param iColumn The column to get the value for
       @return The value for the column and row.
    */
    public Object getValueAt(int iRow, int iColumn) {
	// A null element yields null in every column.
	if (oSelectedLogComponent!=null
	    && oSelectedLogComponent.getElements() != null 
	    && oSelectedLogComponent.getElements().get(iRow) != null) {

	    LogElement oLogElement = 
		(LogElement)oSelectedLogComponent.getElements().get(iRow);
	    
	    if (iColumn==0) {
		// A Boolean object is required to match the class declared for column 0.
		return new Boolean(oLogElement.isEnabled());
	    } else if (iColumn==1) {
		return oLogElement.getName();
	    } else if (iColumn==2) {
		return oLogElement.getLevel();
	    } else if (iColumn==3) {
		return oLogElement.getLogFilename();
	    } else if (iColumn==4) {
		// The restart column shows the literal text "yes" or "no", which is not localized.
		return (oLogElement.isRestart()?"yes":"no");
	    }


	}
	return null;
    }

    /**
       Set a value for the given column and row.

       @param oObject The value to set
       @param iRow The row to set the value on
       @param iColumn Column that contains the value to set
    */
    public void setValueAt(Object oObject, int iRow, int iColumn) {

	if (oSelectedLogComponent!=null
	    && oSelectedLogComponent.getElements() != null 
	    && oSelectedLogComponent.getElements().get(iRow) != null) {

	    LogElement oLogElement = 
		(LogElement)oSelectedLogComponent.getElements().get(iRow);

	    if (iColumn==0) {
		// we know this is a boolean value because we ask for
		// the column class

		boolean bEnabled = ((Boolean)oObject).booleanValue();

		// The warning appears only when an element of a disabled component under content-store
		// override is being enabled. It is informational only; the change still goes ahead.
		if  (bEnabled == true && 
                oSelectedLogComponent.isContentStoreOverride() && 
                oSelectedLogComponent.isEnabled() == false) {

                    JOptionPane.showMessageDialog(
		    JOptionPane.getFrameForComponent(oParentComponent),
                    ResourceUtil.getI18NString("IpfClient.confirm"),
                    ResourceUtil.getI18NString("IpfClient.confirmTitle"),
                    JOptionPane.WARNING_MESSAGE);


		}

		// Non-editable elements keep their state, but the row below is still refreshed.
		if (oLogElement.isEditable()) {
		    oLogElement.setEnabled(bEnabled);
		}
		// When the component has levels, enabling an element picks the first level and disabling
		// it clears the level to null. Without levels, no row event fires.
		if (oSelectedLogComponent.getLevels()!=null 
		    && oSelectedLogComponent.getLevels().size() > 0) {
		    if (oLogElement.isEditable()) {
			oLogElement.setLevel(bEnabled ? 
				     (String)oSelectedLogComponent.getLevels().get(0) : 
				     null);
		    }
		    refresh(iRow);
		}

	    } else if (iColumn==2) {
		// Choosing a level also enables the element. A null level leaves the enabled flag alone
		// and fires no event.
		if (oLogElement.isEditable()) {
		    oLogElement.setLevel((String)oObject);
		}
		if (oObject != null) { 
		    if (oLogElement.isEditable()) {
			oLogElement.setEnabled(true);
		    }
		    refresh(iRow);
		}
	    }

	}
    }

    /**
       Return whether the value for the given row and column is editable or not.

       @param iRow The row of the cell to look at
       @param iColumn The column of the cell to look at
       @return Is the cell editable or not.
    */
    public boolean isCellEditable(int iRow, int iColumn) {

	// A non-editable component locks every cell. With no component selected, only column 0 is
	// editable.
	if (oSelectedLogComponent != null && oSelectedLogComponent.isEditable() == false) {
	    return false;
	}

	return (iColumn==0 
	       || (iColumn==2 
		   && (oSelectedLogComponent!=null
		       && oSelectedLogComponent.getLevels()!=null)));
    }

    /**
       Return the log element for the given table row.

       @param iRow The row of the table to get the element for
       @return The selected log element
    */
    public LogElement getElement(int iRow) {
	
	LogElement oLogElement = null;

	if (oSelectedLogComponent!=null
	    && oSelectedLogComponent.getElements() != null
	    && oSelectedLogComponent.getElements().get(iRow) != null) {

	    oLogElement = (LogElement)oSelectedLogComponent.getElements().get(iRow);
	}
	return oLogElement;
    }

    /**
       Add a table listener to receive notifications when the 
       table data has changed.  

       @param oTableModelListener The table model listener to add
    */
    public void addTableModelListener(TableModelListener oTableModelListener) {
	oTableModelListenerVector.add(oTableModelListener);
    }

    /**
       Remove the given table listener.

       @param oTableModelListener The listener to remove
    */
    public void removeTableModelListener(TableModelListener oTableModelListener) {
	oTableModelListenerVector.remove(oTableModelListener);
    }

    /**
       Fire a table model event to all registered table model 
       listeners.

       @param oTableModelEvent The table model event to send
    */
    private void fireTableModelEvent(TableModelEvent oTableModelEvent) {

	for (int iIndex=0;iIndex<oTableModelListenerVector.size();iIndex++) {

	    ((TableModelListener)oTableModelListenerVector.get(iIndex)).
		tableChanged(oTableModelEvent);
	}
    }

    /**
       Update the table when a new component is selected.  Fires
       table model events to notify table listeners that the 
       table data has changed.  
    */
    public void componentSelected(ComponentSelectedEvent oComponentSelectedEvent) {

	// A null selection clears the table, because getRowCount then returns 0.
	oSelectedLogComponent = oComponentSelectedEvent.getSelectedComponent();

	refresh(-1);
    }

    /**
     * A negative row tells every listener that all rows changed and must be re-read. Otherwise,
     * only that single row is reported.
     */
    private void refresh(int iRow) {
	TableModelEvent oTableModelEvent = null;

	// anything less than 0 will cause a complete refresh
	if (iRow < 0) {
	    oTableModelEvent = new TableModelEvent(this);
	} else {
	    oTableModelEvent = new TableModelEvent(this, iRow);
	}
   	fireTableModelEvent(oTableModelEvent);
    }

    static Class classForName(String sClassName) {

	try {
	    return Class.forName(sClassName);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

}
