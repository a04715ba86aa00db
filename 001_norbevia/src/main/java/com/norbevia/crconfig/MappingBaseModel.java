package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.dom4j.Element;

/**
 * Model of a DialogMappingBase: one emTableModel per mapping tab (key/value rows kept in a
 * map element of the locale document) and one CnfgTableModel per parameter tab.
 */
public class MappingBaseModel
{
	/** Element holding one mapping table of the locale document */
	static final String MAP_ELEMENT = "map";
	/** Element holding one row of a mapping table */
	static final String ENTRY_ELEMENT = "entry";

	protected emTableModel[] m_tmPageModels = new emTableModel[0];
	protected CnfgTableModel[] m_tmParamPageModels = new CnfgTableModel[0];

	/**
	 * This class never sets the flag on edits; only setDirtyFlag sets it, and cancelParamChanges
	 * clears it.
	 */
	private boolean m_bDirty = false;

	public int getTabCount()
	{
		return m_tmPageModels.length;
	}

	public int getParamTabCount()
	{
		return m_tmParamPageModels.length;
	}

	public boolean isDirty()
	{
		return m_bDirty;
	}

	public void setDirtyFlag(boolean bDirty)
	{
		m_bDirty = bDirty;
	}

	/**
	 * Gives every parameter of the parameter tabs back the value it had when the dialog opened.
	 */
	public void cancelParamChanges()
	{
		// Only parameter tabs are restored; mapping rows reach the document only through save.
		for (int i = 0; i < m_tmParamPageModels.length; i++)
			m_tmParamPageModels[i].cancelParamChanges();
		m_bDirty = false;
	}

	/**
	 * @return the map element of that name under the locale root, created when missing.
	 */
	static Element getMapElement(Element root, String sName)
	{
		// The first map with a matching name attribute wins; a map without the attribute never
		// matches.
		for (Iterator it = root.elementIterator(MAP_ELEMENT); it.hasNext();)
		{
			Element map = (Element)it.next();
			if (sName.equals(map.attributeValue("name")))
				return map;
		}
		// When no map matches, one is appended to root, so even building a model can change the
		// locale document.
		return root.addElement(MAP_ELEMENT).addAttribute("name", sName);
	}

	/**
	 * One mapping tab: column 0 marks rows for removal, column COL_CUSTOM shows whether the row
	 * is valid, then the key and the value.
	 */
	public static class emTableModel extends AbstractTableModel
	{
		public int COL_SELECT = 0;
		public int COL_CUSTOM = 1;
		public int COL_KEY = 2;
		public int COL_VALUE = 3;
		/** Cell editor class for the value column, or null for plain text */
		public Class m_browser = null;

		private String m_sName;
		private String m_sCaption;
		private ArrayList m_rows = new ArrayList();
		private int m_iLastErrorRow = 0;

		/**
		 * @param root   the locale root element the rows are read from
		 * @param sName  name of the map element
		 * @param sCaption the tab caption
		 */
		public emTableModel(Element root, String sName, String sCaption)
		{
			m_sName = sName;
			m_sCaption = sCaption;
			Element map = getMapElement(root, sName);
			for (Iterator it = map.elementIterator(ENTRY_ELEMENT); it.hasNext();)
			{
				Element entry = (Element)it.next();
				// Rows read from the document start unmarked and shown as valid; a missing key
				// reads as "".
				m_rows.add(new Object[] { Boolean.FALSE, Boolean.TRUE, entry.attributeValue("key", ""), entry.getText() });
			}
		}

		public String getCaption()
		{
			return m_sCaption;
		}

		public int getColValue()
		{
			return COL_VALUE;
		}

		public int getRowCount()
		{
			return m_rows.size();
		}

		public int getColumnCount()
		{
			return 4;
		}

		public String getColumnName(int col)
		{
			if (col == COL_KEY)
				return CnfgResource.getMessage("Label.DialogGlobalConfig.ColumnKey");
			if (col == COL_VALUE)
				return CnfgResource.getMessage("Label.DialogGlobalConfig.ColumnValue");
			return "";
		}

		public Class getColumnClass(int col)
		{
			return (col == COL_SELECT || col == COL_CUSTOM) ? Boolean.class : String.class;
		}

		public boolean isCellEditable(int row, int col)
		{
			return col == COL_SELECT || col == COL_KEY || col == COL_VALUE;
		}

		public Object getValueAt(int row, int col)
		{
			return ((Object[])m_rows.get(row))[col];
		}

		public void setValueAt(Object value, int row, int col)
		{
			Object[] r = (Object[])m_rows.get(row);
			// Only the removal mark is stored as given. Key and value are stored as trimmed
			// strings, so "  a " becomes "a" and null becomes "".
			if (col == COL_SELECT)
				r[col] = value;
			else
				r[col] = (value == null) ? "" : value.toString().trim();
			fireTableRowsUpdated(row, row);
		}

		/**
		 * @return the index of the new empty row.
		 */
		public int addEmpty()
		{
			m_rows.add(new Object[] { Boolean.FALSE, Boolean.TRUE, "", "" });
			int row = m_rows.size() - 1;
			fireTableRowsInserted(row, row);
			return row;
		}

		/**
		 * @return true when at least one row is marked for removal.
		 */
		public boolean isSelected()
		{
			for (int i = 0; i < m_rows.size(); i++)
				if (Boolean.TRUE.equals(((Object[])m_rows.get(i))[COL_SELECT]))
					return true;
			return false;
		}

		/**
		 * Removes the marked rows.
		 * @return true when a row was removed.
		 */
		public boolean removeSelected()
		{
			boolean bRemoved = false;
			// Walks from the end so that a removal never shifts rows not yet visited. With rows 0
			// to 3 and rows 1 and 3 marked, row 3 goes first, then row 1, leaving the old rows 0
			// and 2.
			for (int i = m_rows.size() - 1; i >= 0; i--)
			{
				if (Boolean.TRUE.equals(((Object[])m_rows.get(i))[COL_SELECT]))
				{
					m_rows.remove(i);
					bRemoved = true;
				}
			}
			if (bRemoved)
				fireTableDataChanged();
			return bRemoved;
		}

		/**
		 * Every row needs a key and a value, and no key may appear twice. Each row's validity is
		 * shown in COL_CUSTOM; the first invalid row is kept for getLastErrorRow.
		 */
		public boolean isValid()
		{
			boolean bValid = true;
			HashSet keys = new HashSet();
			for (int i = 0; i < m_rows.size(); i++)
			{
				Object[] r = (Object[])m_rows.get(i);
				// Each row is checked against the keys above it before its own key is added, so of
				// two equal keys only the later row is invalid: keys a, b, a mark only row 2.
				boolean bRowValid = getErrorKey(r, keys) == null;
				keys.add(r[COL_KEY]);
				r[COL_CUSTOM] = Boolean.valueOf(bRowValid);
				// Only the first invalid row is recorded; when every row is valid, m_iLastErrorRow
				// keeps its earlier value.
				if (!bRowValid && bValid)
				{
					bValid = false;
					m_iLastErrorRow = i;
				}
			}
			fireTableDataChanged();
			return bValid;
		}

		private String getErrorKey(Object[] r, HashSet keysBefore)
		{
			// The checks run in this order, so a row with an empty key and an empty value reports
			// only the empty key.
			if (r[COL_KEY].toString().length() == 0)
				return "Message.globalConfiguration.validation.emptyKey";
			if (r[COL_VALUE].toString().length() == 0)
				return "Message.globalConfiguration.validation.emptyValue";
			if (keysBefore.contains(r[COL_KEY]))
				return "Message.globalConfiguration.validation.duplicateKey";
			return null;
		}

		public int getLastErrorRow()
		{
			return m_iLastErrorRow;
		}

		/**
		 * @return the message telling what is wrong with the row, or null when it is valid.
		 */
		public String getErrorMessage(int row)
		{
			// Collects the keys above the row the same way isValid does, so the message agrees
			// with the row's mark; the row's key fills argument 0 of the message.
			HashSet keys = new HashSet();
			for (int i = 0; i < row; i++)
				keys.add(((Object[])m_rows.get(i))[COL_KEY]);
			String sKey = getErrorKey((Object[])m_rows.get(row), keys);
			if (sKey == null)
				return null;
			Object[] args = { ((Object[])m_rows.get(row))[COL_KEY] };
			return CnfgResource.getMessage(sKey, args);
		}

		/**
		 * Replaces the entries of this table's map element under root by the rows.
		 */
		public void save(Element root)
		{
			Element map = getMapElement(root, m_sName);
			// Old entries are removed from the end, then every row is appended in table order, so
			// the map ends up holding exactly the table's rows; save itself checks nothing.
			List old = map.elements(ENTRY_ELEMENT);
			for (int i = old.size() - 1; i >= 0; i--)
				map.remove((Element)old.get(i));
			for (int i = 0; i < m_rows.size(); i++)
			{
				Object[] r = (Object[])m_rows.get(i);
				map.addElement(ENTRY_ELEMENT).addAttribute("key", r[COL_KEY].toString()).setText(r[COL_VALUE].toString());
			}
		}
	}

	/**
	 * One parameter tab: the parameters of a global configuration folder. The values they had
	 * when the tab was built are kept, so Cancel can give them back.
	 */
	public static class emParamTableModel extends CnfgTableModel
	{
		private String m_sCaption;
		private ArrayList m_params = new ArrayList();
		private ArrayList m_values = new ArrayList();

		public emParamTableModel(Folder folder)
		{
			m_sCaption = folder.getLabel();
			buildDisplayData(folder);
			// buildDisplayData must fill the rows before getItem reads them; each parameter's
			// value at this moment is stored at the same index in m_values.
			for (int i = 0; i < getRowCount(); i++)
			{
				Parameter p = getItem(i);
				m_params.add(p);
				m_values.add(p.getValue());
			}
		}

		protected String getCaption()
		{
			return m_sCaption;
		}

		protected void cancelParamChanges()
		{
			for (int i = 0; i < m_params.size(); i++)
			{
				Parameter p = (Parameter)m_params.get(i);
				// Only parameters whose value differs from the kept one are set back, so unchanged
				// parameters get no setValue call.
				if (!p.isEqual(m_values.get(i)))
					p.setValue(m_values.get(i));
			}
		}
	}
}
