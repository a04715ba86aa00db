package com.norbevia.logcon.ui.swing;

import java.util.Date;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that wraps another model and presents its rows sorted by
 * a column.
 */
public class SortTableModel extends AbstractTableModel implements TableModelListener {
       
  private TableModel oDataTableModel;

  /**
   * iaIndexes[viewRow] is the data-model row shown at that view row; its length must equal the
   * data row count.
   */
  private int[] iaIndexes;
  /**
   * Columns are compared in order as tie-breakers; sortByColumn leaves exactly one.
   */
  private Vector oSortingColumnsVector;
  private boolean bAscending;

  public SortTableModel() 
  {
    super();
    initialize(null);
  }

  public SortTableModel(TableModel oDataTableModel) 
  {
    super();
    initialize(oDataTableModel);
  }

  private void initialize(TableModel oDataTableModel) {
    oSortingColumnsVector = new Vector();
    bAscending = true;
    // An empty array keeps translateRow and reverseTranslateRow working before a model is set.
    iaIndexes = new int[0]; // for consistency
    if (oDataTableModel != null) {
      setModel(oDataTableModel);
    }
  }

  public TableModel getModel() {
    return oDataTableModel;
  }

  public void setModel(TableModel oDataTableModel) {
    this.oDataTableModel = oDataTableModel;
    // The model must not be null. Registering here makes every data change reset and re-sort the
    // indexes.
    this.oDataTableModel.addTableModelListener(this);
    // The identity mapping leaves rows unsorted until the next change event or sortByColumn call.
    reallocateIndexes();
  }

  public int getColumnCount() {
    return (oDataTableModel == null) ? 0 : oDataTableModel.getColumnCount();
  }

  public int getRowCount() {
    int iRows = (oDataTableModel == null) ? 0 : oDataTableModel.getRowCount();
    return iRows;
  }

  public String getColumnName(int iColumn) {
    return (oDataTableModel == null) ? null : oDataTableModel.getColumnName(iColumn);
  }

  public Class getColumnClass(int iColumn) {
    return (oDataTableModel == null) ? null : oDataTableModel.getColumnClass(iColumn);
  }

  public boolean isCellEditable(int iRow, int iColumn) {
    return (oDataTableModel == null) ? false : oDataTableModel.isCellEditable(iRow, iColumn);
  }

	/**
	 * Compares the values of two rows in one column of the data table model.
	 * <p>
	 * Handles numerous different data types and nulls,
	 * <p>
	 * 
	 * @param iRow1 the first row index
	 * @param iRow2 the second row index
	 * @param iColumn the common column between both rows
	 * @return the comparison value: <, =, >
	 */
  private int compareRowsByColumn(int iRow1, int iRow2, int iColumn) {
    int iResult;
    // Nulls sort before any non-null value in ascending order.
    Object oObject1 = oDataTableModel.getValueAt(iRow1, iColumn);
    Object oObject2 = oDataTableModel.getValueAt(iRow2, iColumn);

    // Comparing null values.
    if (oObject1 == null && oObject2 == null) {
      return 0;
    } else if (oObject1 == null) return -1;
    else if (oObject2 == null) return 1;
    else {
      // The first value's class decides the comparison, so a column must hold one type; a second
      // value of another type fails its cast.
      Class oClass = oObject1.getClass();
      // only the direct superclass is checked
      if (oClass.getSuperclass() == Number.class) {
        // Integer, Long, Double and similar types qualify. They are compared as doubles, so longs
        // beyond 2^53 can compare equal.
        Number oNumber1 = (Number)oDataTableModel.getValueAt(iRow1, iColumn);
        double dDouble1 = oNumber1.doubleValue();
        Number oNumber2 = (Number)oDataTableModel.getValueAt(iRow2, iColumn);
        double dDouble2 = oNumber2.doubleValue();
        if (dDouble1 < dDouble2) {
          return -1;
        } else if (dDouble1 > dDouble2) {
          return 1;
        } else return 0;
      } else if (oClass == Date.class) {
          Date oDate1 = (Date)oDataTableModel.getValueAt(iRow1, iColumn);
          long lTime1 = oDate1.getTime();
          Date oDate2 = (Date)oDataTableModel.getValueAt(iRow2, iColumn);
          long lTime2 = oDate2.getTime();
          if (lTime1 < lTime2) {
            return -1;
          } else if (lTime1 > lTime2) {
            return 1;
          } else return 0;
        } else if (oClass == String.class) {
            String oString1 = (String)oDataTableModel.getValueAt(iRow1, iColumn);
            String oString2 = (String)oDataTableModel.getValueAt(iRow2, iColumn);
            // compareTo is case-sensitive and orders by UTF-16 code unit, so "Z" sorts before "a".
            iResult = oString1.compareTo(oString2);
            if (iResult < 0 ) {
              return -1;
            } else if (iResult > 0) {
              return 1;
            } else return 0;
          } else if (oClass == Boolean.class) {
              boolean b1 = ((Boolean)oDataTableModel.getValueAt(iRow1, iColumn)).booleanValue();
              boolean b2 = ((Boolean)oDataTableModel.getValueAt(iRow2, iColumn)).booleanValue();
              if (b1 == b2) {
                return 0;
              } else {
                // false sorts before true.
                if (b1) {
                  return 1;
                } else return -1;
              }
            } else {
              // here we will do a toString compare, for all unsupported types
              String oString1 = oDataTableModel.getValueAt(iRow1, iColumn).toString();
              String oString2 = oDataTableModel.getValueAt(iRow2, iColumn).toString();

              if (oString1 == null && oString2 == null) {
                return 0;
              } else if (oString1 == null) {
                return -1;
              } else if (oString2 == null) {
                return 1;
              } else {
                iResult = oString1.compareTo(oString2);
								if (iResult < 0) {
								return -1;
							} else if (iResult > 0) {
								return 1;
							} else
								return 0;
								}
							}
				}
 
  }

 private int compare(int iRow1Index, int iRow2Index) {
    int iLevel;
    Integer oInteger;
    int iTemp;
    for (iLevel = 0; iLevel < oSortingColumnsVector.size(); iLevel++) {
      oInteger = (Integer)oSortingColumnsVector.elementAt(iLevel);
      iTemp = compareRowsByColumn(iRow1Index, iRow2Index, oInteger.intValue());
      if (iTemp != 0) {
      	  // The first column that differs decides the order; descending order simply negates the
      	  // result.
      	  return (bAscending ? iTemp : -iTemp);
      }
    }
  
    // Equal rows return 0, and the merge then takes the left element, so equal rows keep their
    // earlier order.
    return 0;
  }

// Merge sort that alternates between the two index arrays
  private void shuttlesort(int from[], int to[], int low, int high) {
    // Sorts [low, high). Both arrays must enter with the same contents, because each level swaps
    // their roles and a one-element range is left as is. Example: range 0 to 5 splits at 2.
    if (high - low < 2) {
      return;
    }
    int middle = (low + high) / 2;
    shuttlesort(to, from, low, middle);
    shuttlesort(to, from, middle, high);

    int p = low;
    int q = middle;

    /* This is an optional short-cut; at each recursive call,
    check to see if the elements in this subset are already
    ordered.  If so, no further comparisons are needed; the
    sub-array can just be copied.  The array must be copied rather
    than assigned otherwise sister calls in the recursion might
    get out of sync.  When the number of elements is three they
    are partitioned so that the first set, [low, mid), has one
    element and and the second, [mid, high), has two. We skip the
    optimisation when the number of elements is three or less as
    the first compare in the normal merge will produce the same
    sequence of steps.  */
    if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
    for (int i = low; i < high; i++) {
    to[i] = from[i];
    }
    return;
    }

    // A normal merge.
    for (int i = low; i < high; i++) {
      // Takes from the left half when the right half is used up or the left element is not
      // greater; this keeps the sort stable.
      if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
      to[i] = from[p++];
      }
      else {
        to[i] = from[q++];
      }
      }
    }

    /**
     * Resets to the identity mapping, discarding any earlier sort order.
     */
    private void reallocateIndexes() {
    int iRowCount = oDataTableModel.getRowCount();
    // Set up a new array of indexes with the right number of elements
    // for the new data model.
    iaIndexes = new int[iRowCount];
    // Initialise with the identity mapping.
    for (int iRow = 0; iRow < iRowCount; iRow++) {
      iaIndexes[iRow] = iRow;
    }
  }

	/**
	 * Refreshes the row count without resetting the integer array of
	 * mappings from the old row to the new row.
	 * <p>
	 * This is called when the number of rows may have changed.
	 */
    public void refreshRowCount() {
	    int[] iaOldIndexes;
	    int iRowCount;
	    
		// Clone the old array of indexes.
		iaOldIndexes = new int[iaIndexes.length];
		for (int i=0;i<iaIndexes.length;i++) {
			iaOldIndexes[i] = iaIndexes[i];
		}
		
	    // Example: old mapping [2, 0, 1] with 5 rows now gives [2, 0, 1, 3, 4]. No re-sort and no
	    // event follow.
	    iRowCount = oDataTableModel.getRowCount();
	    // Set up a new array of indexes with the right number of elements
	    // for the new data model.
	    iaIndexes = new int[iRowCount];

	    // Keep the old mapping for rows that still exist; new rows get the identity mapping.
	    int iKept = 0;
	    for (int i = 0; i < iaOldIndexes.length && iKept < iRowCount; i++) {
	    	if (iaOldIndexes[i] < iRowCount) {
	    		iaIndexes[iKept++] = iaOldIndexes[i];
	    	}
	    }
	    for (int iRow = iKept; iRow < iRowCount; iRow++) {
	    		iaIndexes[iRow] = iRow;
    }
  }
    

    private void sort() {
    	// The clone is the source; the sorted result lands in iaIndexes, the top call's target.
    	shuttlesort((int[])iaIndexes.clone(), iaIndexes, 0, iaIndexes.length);
  }


	// maps the row through the sort indexes
    public void setValueAt(Object oValue, int iRow, int iColumn) 
    {
    if (oDataTableModel != null) { 
      // The view row is mapped to a data row, so it must be below iaIndexes.length.
      oDataTableModel.setValueAt(oValue, iaIndexes[iRow], iColumn);
      }
  }

	// maps the row through the sort indexes
  public Object getValueAt(int iRow, int iColumn) {
    return (oDataTableModel == null) ? null : oDataTableModel.getValueAt(iaIndexes[iRow], iColumn);
    }


  public void tableChanged(TableModelEvent oTableModelEvent) {
    // Any data change resets and re-sorts by the current columns and direction. The event is
    // forwarded as received, so its row numbers are data-model rows.
    reallocateIndexes();
    sort();
    fireTableChanged(oTableModelEvent);
  }


  public void sortByColumn(int iColumn) {
    sortByColumn(iColumn, true);
  }


  public void sortByColumn(int iColumn, boolean bAscending) {
    this.bAscending = bAscending;
    oSortingColumnsVector.removeAllElements();
    // Replaces earlier sort columns; the table-wide event makes views repaint every row.
    oSortingColumnsVector.addElement(new Integer(iColumn));
    sort();
    super.fireTableChanged(new TableModelEvent(this));
  }
  
  /**
   * Searches for the index of the row in the mapped value.
   *
   * @param iRow the row to search for
   * @return the index into the mapped array; or -1 if not found
   */
  public int reverseTranslateRow(int iRow)
  {
  	// Maps a data row to a view row by linear search over all rows.
  	for (int i=0; i < iaIndexes.length; i++) {
  		if (iaIndexes[i] == iRow) {
  			return i;
  		}
  	}
  	return -1;
  }
  
  /**
   * Returns the mapped row value, if the row is valid.
   * @param iRow the row we want mapped
   * @return the mapped row, or -1 if no mapping was possible
   */
  public int translateRow(int iRow) 
  {
  	// Maps a view row to a data row; out-of-range input, including -1, gives -1.
  	if (iRow >= 0 && iRow < iaIndexes.length) {
  		return iaIndexes[iRow];
  	} else {
  		return -1;
  	}
  }

}
