/*
 * Read-only, single-selection table of query results. It greys out each row whose first-column
 * sequence string is not in a list set by setSeq, and it selects and scrolls to the first listed
 * row. prepareRenderer reads that shared list on every paint, so setSeq only has to store it and
 * repaint. Tooltips show the hovered cell's string as HTML, escaped only when it begins with '<'
 * and broken into lines of at most 132 characters. removeRow requires a ResultSetTableModel.
 */
package com.norbevia.logcon.ui.swing;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Displays the results of a query.
 */
public class ResultSetTable extends JTable
{
    /**
     * Sequence strings of the active rows. Null turns off greying, so every row renders enabled;
     * an empty vector disables every row.
     */
    private Vector oSeqVector;
  
    public ResultSetTable() 
    {
        super();
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns keep their own widths and the table scrolls sideways instead of squeezing long
        // values to fit.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        oSeqVector = null;
    }

    /**
     * Shows the cell value as an HTML tooltip, wrapped into lines of
     * fixed length and truncated after a maximum number of lines.
     */
    public String getToolTipText(MouseEvent oMouseEvent)
    {
	    Point oMousePoint;
	    int iRow;
        int iColumn;
        int iRealColumn;
        String oValueString;
        int iMaxRows;
        int iLineLength;
        int iStringLength;
        int iIndex;
        int iRowInd;
        StringBuffer oValueStringBuffer;
        
        oMousePoint = oMouseEvent.getPoint();
        iRow = rowAtPoint(oMousePoint);
        iColumn = columnAtPoint(oMousePoint);
        iRealColumn = convertColumnIndexToModel(iColumn);
        // The view column is mapped to the model column, but the row goes to the model unchanged;
        // the cast requires the model to hold strings.
        oValueString = (String) getModel().getValueAt(iRow, iRealColumn);
        if (oValueString == null) return null;
        iMaxRows = 10;
        iLineLength = 132;
        oValueString = escapeHtml(oValueString);
        // add a leading blank when the value starts with '/'
        if (oValueString.indexOf('/')==0) {
            oValueString = new StringBuffer().append("&nbsp").append(oValueString).toString();
        }
        iStringLength = oValueString.length();
        if (iStringLength <= iLineLength) return new StringBuffer().append("<html>").append(oValueString).append("</html>").toString();
        // Example: a 300-character value gives three lines of 132, 132 and 36 characters. A
        // 2000-character value stops after ten lines (1320 characters) and then the truncation
        // notice follows.
        iIndex = 0;
        iRowInd = 0;
        oValueStringBuffer = new StringBuffer("<html>"); 
        while  (iRowInd < iMaxRows && iIndex < iStringLength) {
            if ((iIndex + iLineLength) > iStringLength) {
                oValueStringBuffer.append(oValueString.substring(iIndex));
            } else {
                oValueStringBuffer.append(oValueString.substring(iIndex,iIndex+iLineLength));
            }
            oValueStringBuffer.append("<br>");
            iIndex += iLineLength;
            iRowInd++;
        }
        if (iRowInd >= iMaxRows) {
            oValueStringBuffer.append(new StringBuffer().append("... DATA TRUNCATED - ").append(iMaxRows).append(" LINE MAXIMUM IN TOOLTIP ...").toString());
        }
        oValueStringBuffer.append("</html>");
        return oValueStringBuffer.toString();
    }
    
    /** 
     * Set the sequence Vector defining active, non-greyed rows.
     * 
     *  @param oSeqVector the vector of strings containing the sequence
     *                    numbers.
     */
    public void setSeq(Vector oSeqVector) 
    {
        // Only the reference is kept, so later changes to the vector show on the next repaint.
        this.oSeqVector = oSeqVector;
        repaint();
        // Only the first sequence decides the selection: the first row whose column 0 equals it is
        // selected and scrolled into view. If no row matches, the selection is left unchanged.
        if (oSeqVector != null && oSeqVector.size() > 0) {
            TableModel oTableModel = getModel();
            String oFirstSeq = (String) oSeqVector.get(0); 
            int iRowCount = getRowCount();
            for (int iRowInd = 0; iRowInd < iRowCount; iRowInd++) {
                String oSeqString = (String) oTableModel.getValueAt(iRowInd,0);
                if (oFirstSeq.equals(oSeqString)) {
                    setRowSelectionInterval(iRowInd, iRowInd);
                    Rectangle oRowRectangle = (Rectangle) getCellRect(iRowInd, 0, true); 
                    scrollRectToVisible(oRowRectangle);
                    break;
                }
            }
        }
    }
    
    /**
     * Overridden to check whether a row number exists in the row Vector, if not
     * grey out the row.
     */
    public Component prepareRenderer(TableCellRenderer oTableCellRenderer, 
                                     int iRow,
                                     int iColumn) 
    {
        Component oComponent = super.prepareRenderer(oTableCellRenderer, iRow, iColumn);
        if (oSeqVector == null) { 
            oComponent.setEnabled(true);
        } else {
            String oSeqString = (String) getModel().getValueAt(iRow,0);
            oComponent.setEnabled(oSeqVector.contains(oSeqString));
        }
        return oComponent;
    }

    /**
     * Returns the string unchanged unless it starts with '<'. The tokenizer also returns the
     * delimiters as tokens, so each bracket becomes its entity and the text between is copied as
     * is, e.g. "<a>b" becomes "&lt;a&gt;b".
     */
    private String escapeHtml(String oString)
	{
        StringTokenizer oTokenizer;
		StringBuffer oDataStringBuffer;
        String oTokenString;
		
		if (oString.indexOf('<') == 0) {
            oTokenizer = new StringTokenizer(oString,"<>",true);
			oDataStringBuffer = new StringBuffer("");
			while (oTokenizer.hasMoreTokens()) {
                oTokenString = oTokenizer.nextToken();
                if (oTokenString.equals("<")) {
                    oDataStringBuffer.append("&lt;");
                } else if (oTokenString.equals(">")) {
                    oDataStringBuffer.append("&gt;");
                } else {
                    oDataStringBuffer.append(oTokenString);
                }
            }
            oString = oDataStringBuffer.toString();
        }
        return oString;
    }	
    /**
     * The index is into the model's raw row vector, where 0 is the header row and data row n sits
     * at n + 1.
     */
    public void removeRow(int index) {
		((ResultSetTableModel)getModel()).removeRow(index);
    }

	
}
