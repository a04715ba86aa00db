/*
 * JTable that shows its data through a SortTableModel and sorts when a header cell is clicked. The
 * header listener stores the clicked view column and the direction here, where SortHeaderRenderer
 * reads them for the arrow. It then asks the model to reorder by the matching model column. The
 * selection methods convert between view rows and core-model rows through the model's index
 * mapping, so callers work in core-model row numbers.
 */
package com.norbevia.logcon.ui.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table whose rows can be sorted by clicking a column header.
 */
public class SortTable extends JTable {

  /**
   * View index of the last clicked header column; -1 before any click.
   */
  private int iSortedColumnIndex;
  private boolean bSortedColumnAscending;

  private static class SortTableMouseListenter extends MouseAdapter {

    private final SortTable oSortTable;

    private SortTableMouseListenter(SortTable oSortTable)
    {
      this.oSortTable = oSortTable;
    }

    public void mouseClicked(MouseEvent oMouseEvent) {

      TableColumnModel oTableColumnModel = oSortTable.getColumnModel();
      int iIndex = oTableColumnModel.getColumnIndexAtX(oMouseEvent.getX());
      // click outside of any column
      if (iIndex < 0)
        return;
      int iModelIndex = oTableColumnModel.getColumn(iIndex).getModelIndex();

      // Clicking the same column again flips the direction; clicking a different column keeps the
      // current direction instead of resetting to ascending.
      if(oSortTable.iSortedColumnIndex == iIndex)
        oSortTable.bSortedColumnAscending = !oSortTable.bSortedColumnAscending;

      oSortTable.iSortedColumnIndex = iIndex;
      ((SortTableModel)oSortTable.getModel()).sortByColumn(iModelIndex, oSortTable.bSortedColumnAscending);
    }

  }

  public SortTable() {
    super();
    iSortedColumnIndex = -1;
    bSortedColumnAscending = true;
    initSortHeader();
  }

  public SortTable(TableModel oTableModel) {
    super();
    iSortedColumnIndex = -1;
    bSortedColumnAscending = true;
    setModel(oTableModel);
    initSortHeader();
  }

  private void initSortHeader() {
    JTableHeader oTableHeader = getTableHeader();
    oTableHeader.setDefaultRenderer(new SortHeaderRenderer());
    oTableHeader.addMouseListener(new SortTableMouseListenter(this));
  }

  /**
   * Any other model is wrapped, which is what the casts to SortTableModel elsewhere in this class
   * rely on.
   */
  public void setModel(TableModel oCoreTableModel) {
      SortTableModel oSortTableModel;
      if (oCoreTableModel instanceof SortTableModel) {
          oSortTableModel = (SortTableModel) oCoreTableModel;
      } else {
          oSortTableModel = new SortTableModel(oCoreTableModel);
      }
    super.setModel(oSortTableModel);
  }

  public TableModel getCoreModel() {
    return ((SortTableModel)super.getModel()).getModel();
  }

  // returns the selected view row without translating it through the sort mapping
  public int getUntranslatedSelectedRow() {
  	return super.getSelectedRow();
  }

  /**
   * Maps the selected view row to its core-model row; with no selection, super returns -1 and
   * translateRow also returns -1.
   */
  public int getSelectedRow()
  {
  	int iSelectedRow;
  	iSelectedRow = super.getSelectedRow();
  	iSelectedRow = ((SortTableModel)super.getModel()).translateRow(iSelectedRow);
  	return iSelectedRow;
  }

  /**
   * Takes a core-model row and selects the view row that currently shows it, found by a linear
   * search of the mapping.
   */
  public void addRowSelection(int iSelectedRow)
  {
  	int iRow;
  	iRow = ((SortTableModel)super.getModel()).reverseTranslateRow(iSelectedRow);
  	super.addRowSelectionInterval(iRow,iRow);
  }

  public void setRowSelection(int iSelectedRow)
  {
  	int iRow;
  	iRow = ((SortTableModel)super.getModel()).reverseTranslateRow(iSelectedRow);
  	super.setRowSelectionInterval(iRow,iRow);
  }
  
  public int[] getSelectedRows()
  {
  	int[] iaSelectedRows;
  	iaSelectedRows = super.getSelectedRows();
  	// The array returned by super is overwritten in place with core-model rows.
  	for (int iIndex = 0; iIndex < iaSelectedRows.length; iIndex++) {
  		iaSelectedRows[iIndex] = ((SortTableModel)super.getModel()).translateRow(iaSelectedRows[iIndex]);
  	}
	return iaSelectedRows;
  }

  public int getSortedColumnIndex() {
    return iSortedColumnIndex;
  }

  public boolean isSortedColumnAscending() {
    return bSortedColumnAscending;
  }

  public void sortByColumn(int iColumn) {
    this.sortByColumn(iColumn, true);
  }

  /**
   * The column is a model index and goes straight to the model, so the header arrow state kept
   * here is not updated.
   */
  public void sortByColumn(int iColumn, boolean bFlag) {
    ((SortTableModel)super.getModel()).sortByColumn(iColumn,bFlag);
  }
}
