/*
 * Shows alerts in a JTable over an AlertTableModel built from the given Vector, allowing one
 * selected row at a time. Boolean cells are drawn by the default Boolean renderer but with the
 * component disabled, so they look greyed out. Column widths are recomputed as percentages of the
 * table width whenever its bounds change. The Boolean class used as the renderer key is looked up
 * once by name and cached in a static field.
 */
package com.norbevia.logcon.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class AlertTable extends JTable {

	private AlertTableModel oAlertTableModel = null;
	
	public AlertTable(Vector oAlertElementVector) {
		initialize(oAlertElementVector);
	}
	
	private void initialize(Vector oAlertElementVector) {
		oAlertTableModel = new AlertTableModel(oAlertElementVector);
		setModel(oAlertTableModel);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setBackground(Color.lightGray); // we need to bring grayed out row selection graphics, it is darker

		// boolean cells are rendered disabled
		setDefaultRenderer(AlertTable.booleanClass == null ? (AlertTable.booleanClass = AlertTable.classForName("java.lang.Boolean")) : AlertTable.booleanClass, new EnableCellRenderer(this, getDefaultRenderer(AlertTable.booleanClass == null ? (AlertTable.booleanClass = AlertTable.classForName("java.lang.Boolean")) : AlertTable.booleanClass)));
	}

	/**
	 * Runs on every resize: each column gets its model percentage of the new width as preferred
	 * width, truncated to int. Example: width 900 and 25 percent gives 900 * 25 / 100 = 225
	 * pixels.
	 */
	public void setBounds(int iX, int iY, int iWidth, int iHeight) {
		super.setBounds(iX, iY, iWidth, iHeight);
		
		// Skips calls that arrive before initialize has created the model.
		if (oAlertTableModel != null) {
			for (int iColumn = 0; iColumn < oAlertTableModel.getColumnCount(); ++iColumn) {
				double dPercentWidth = oAlertTableModel.getColumnWidthInPercent(iColumn);
				double dPixelWidth =  (iWidth * dPercentWidth) / ((double) 100);
				getColumn(oAlertTableModel.getColumnName(iColumn)).setPreferredWidth((int) (dPixelWidth));
			}
		}
	}

	/**
	 * Delegates to the wrapped renderer, then disables the returned component so the cell paints
	 * in its disabled look.
	 */
	private static class EnableCellRenderer extends DefaultTableCellRenderer {
		private TableCellRenderer oDefaultTableCellRenderer;
		private final AlertTable oAlertTable;
		
		public EnableCellRenderer(AlertTable oAlertTable, TableCellRenderer oDefaultTableCellRenderer) {
			this.oAlertTable = oAlertTable;
			this.oDefaultTableCellRenderer = oDefaultTableCellRenderer;
		}

		public Component getTableCellRendererComponent(JTable oTable, Object oValue, boolean bIsSelected, boolean bCellHasFocus, int iRow, int iColumn) {
			Component oComponent = oDefaultTableCellRenderer.getTableCellRendererComponent(oTable, oValue, bIsSelected, bCellHasFocus, iRow, iColumn);
			oComponent.setEnabled(false);
			return oComponent;
		}
	}

	// cached Boolean class object, looked up lazily by name
	static Class booleanClass;
	
	// it is effectively the same as Class.forName() but it will signal error differently
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// Turns a missing class into an Error, so callers need no checked-exception handling.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
