/*
 * Renders each table header cell with the header's colours, font and border, showing the value as
 * text with a sort arrow icon to its right. For a SortTable the arrow follows that table's sorted
 * column and direction. For any other table every cell gets the blank NO_SORT icon.
 */
package com.norbevia.logcon.ui.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer that shows a sort arrow next to the sorted column.
 */
public class SortHeaderRenderer extends DefaultTableCellRenderer {

  /**
   * These three icons are shared by every renderer instance and hold no per-table state.
   */
  public static Icon NO_SORT   = new SortArrowIcon(SortArrowIcon.NO_SORT);
  public static Icon ASCENDING = new SortArrowIcon(SortArrowIcon.ASCENDING);
  public static Icon DESCENDING = new SortArrowIcon(SortArrowIcon.DESCENDING);

  public SortHeaderRenderer() {
    super();
    setHorizontalTextPosition(LEFT);
    setHorizontalAlignment(CENTER);
  }

  public Component getTableCellRendererComponent(JTable oTable,
                                                 Object oValue,
                                                 boolean bSelected,
                                                 boolean bFocus,
                                                 int iRow,
                                                 int iColumn) 
  {
      int iIndex = -1;
      boolean bAscending = true;
      if (oTable instanceof SortTable) {
          SortTable oSortTable = (SortTable)oTable;
          iIndex = oSortTable.getSortedColumnIndex();
          bAscending = oSortTable.isSortedColumnAscending();
      }

      if (oTable != null) {
          JTableHeader oTableHeader = oTable.getTableHeader();
          if (oTableHeader != null) {
              setForeground(oTableHeader.getForeground());
              setBackground(oTableHeader.getBackground());
              setFont(oTableHeader.getFont());
          }
      }
      Icon oIcon = bAscending ? ASCENDING : DESCENDING;
      // The view column index is compared with the view index that SortTable records on a header
      // click.
      setIcon(iColumn == iIndex ? oIcon : NO_SORT);
      setText(oValue == null ? "" : oValue.toString());
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      // The same component is reconfigured and returned for every header cell.
      return this;
  }

}
