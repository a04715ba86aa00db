/*
 * Builds the list of folder parameters that a Swing table shows, and serves them by row through an
 * index array that maps each table row to a position in that list. buildDisplayData must run
 * whenever the folder changes: it refills the list, resets the index array to the identity mapping
 * and notifies listeners. getValueAt and getItem pass every lookup through getIndexes, which
 * rebuilds the identity mapping whenever its length no longer matches the row count.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import org.dom4j.Element;

public class CnfgTableModel extends AbstractTableModel {
    private int[] m_iIndexes;
    private ArrayList m_displayData = new ArrayList();

    /**
     * A null folder leaves the list empty without firing a change event. Global folders show every
     * parameter that is not disabled, and other folders also drop hidden ones. Example: parameters
     * A, B (disabled) and C (hidden) give [A, C] with indexes [0, 1] in a global folder, and [A]
     * with indexes [0] otherwise.
     */
    public void buildDisplayData(Folder f) {
        m_displayData.clear();
        if (f == null)
            return;

        if (f.isGlobal()) {
            for(int i=0; i < f.getParameters().size(); i++) {
                Parameter p = (Parameter) f.getParameters().get(i);
                if(!p.getDisabled())
                    m_displayData.add(p);
            }
        }
        else
        {
            for(int i=0; i < f.getParameters().size(); i++) {
                Parameter p = (Parameter) f.getParameters().get(i);
                if(!p.getDisabled() && p.getVisibility())
                    m_displayData.add(p);
            }
        }

        m_iIndexes = new int[m_displayData.size()];
        for(int iIndex=0; iIndex<m_displayData.size(); iIndex++){
            m_iIndexes[iIndex] = iIndex;
        }
        fireTableDataChanged();
    }

    public int getRowCount()
    {
        return m_displayData.size();
    }

    public int getColumnCount()
    {
        return 4;
    }

    /**
     * Every column returns the same Parameter object, so renderers must pick the field for their
     * column. A row whose mapped index lies past the list yields null.
     */
    public Object getValueAt(int iRow, int iCol)
    {
        getIndexes();
        if (m_displayData.size() > 0 && m_displayData.size() > m_iIndexes[iRow]){
            Parameter p = (Parameter) m_displayData.get(m_iIndexes[iRow]);
            return p;
        }

        return null;
    }


    public Parameter getItem(int iIndex)
    {
        if(iIndex < 0)
            return null;
        
        getIndexes();
        if (m_displayData.size() > 0 && m_displayData.size() > m_iIndexes[iIndex]){
            return (Parameter) m_displayData.get(m_iIndexes[iIndex]);
        }

        return null;
    }

    public int[] getIndexes() {
        int iRowCount = getRowCount();
        if ((m_iIndexes != null) && m_iIndexes.length == iRowCount) {
            return m_iIndexes;
        }

        m_iIndexes = new int[iRowCount];
        for (int i = 0; i < iRowCount; i++) {
            m_iIndexes[i] = i;
        }

        return m_iIndexes;
    }


    protected String getCaption() {
        return "";
    }


    protected void load(Element parentElement) {
    }

    protected void cancelParamChanges() {
    }

    protected void save(Element parentElement) {
    }

    /**
     * Only the fourth column (index 3) can be edited, and only for parameters that are not
     * read-only.
     */
    public boolean isCellEditable(int row, int col){
        if (col == 3){
            Parameter p = getItem(row);
            if (!p.isReadOnly())
                return true;
            else
                return false;
        }
        else{
            return false;
        }
    }

    protected boolean isValid() {
        return true;
    }


    protected int getLastErrorRow() {
        return 0;
    }


    protected int getLastErrorCol() {
        return 0;
    }


    protected ArrayList getLastErrorMessage() {
        return new ArrayList();
    }


}
