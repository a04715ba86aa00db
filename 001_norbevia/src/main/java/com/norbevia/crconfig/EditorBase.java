/*
 * Provides a Swing table cell editor that edits through either a text field or a combo box,
 * depending on which constructor is used. The other field stays null, and the methods branch on
 * m_comboField being null. For combo editing, getTableCellEditorComponent passes a Parameter's
 * value map to loadList, which sorts the pairs, fills the combo with display values and keeps the
 * matching keys in m_choices, so getCellEditorValue returns the selected key. Text editing copies
 * the parameter value into the field and returns its text; password fields are cleared whenever
 * editing starts. Editing starts on a single click.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class EditorBase extends DefaultCellEditor implements MouseListener, KeyListener
{
	protected JTextField m_textField;
	protected JComboBox  m_comboField;
	protected String[] m_choices; // c.f. m_comboField.getSelectedIndex()
	/**
	 * Built on the first loadList call; its values are the original Map.Entry objects, whatever
	 * its keys are.
	 */
	protected Map m_sortedList;
	static final int MAX_ROW_COUNT=6;
	
    protected Container m_parent;
    /**
     * Set only by the text-field constructor, so it stays null for combo editors; EditorDialog
     * removes it again.
     */
    protected FocusListener m_focusListener ;
    
	public EditorBase(Container parent, JTextField textField) {
		super(textField);
		setClickCountToStart(1);
		m_parent = parent;
        m_textField = textField;
        m_textField.setBorder(new CnfgEditorBorder(Color.black));
        m_textField.addMouseListener(this);
        m_textField.addKeyListener(this);
        
        m_focusListener = new FocusAdapter(){
            public void focusLost( FocusEvent fe ){
                // Losing focus commits the current text as the cell value instead of discarding
                // it.
                stopCellEditing();
            }
        };
        getComponent().addFocusListener( m_focusListener );
	}

	public EditorBase(Container parent, JComboBox comboField) {
		super(comboField);
		setClickCountToStart(1);
		m_parent = parent;
        m_comboField = comboField;
        m_comboField.addMouseListener(this);
        m_comboField.setMaximumRowCount(MAX_ROW_COUNT);
        m_comboField.setLightWeightPopupEnabled(false);
        // Bound with WHEN_IN_FOCUSED_WINDOW, so Escape fires while any component of the window has
        // focus; the listener then decides whether to cancel.
        m_comboField.registerKeyboardAction(new ComboBoxCancelListener(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	public void mouseClicked(MouseEvent mouseEvent)
	{
		// A double click selects the whole text; combo editors have no text field and ignore
		// clicks.
		if( mouseEvent.getClickCount() == 2 && m_textField != null){
			m_textField.selectAll();
		}
	}
	public void mouseEntered(MouseEvent mouseEvent) {}
	public void mouseExited(MouseEvent mouseEvent) {	}
	public void mousePressed(MouseEvent mouseEvent) {}
	public void mouseReleased(MouseEvent mouseEvent) {}
	
	public void keyTyped(KeyEvent keyEvent) {
    }

    public void keyReleased(KeyEvent keyEvent) {
    }

    public void keyPressed(KeyEvent keyEvent) {
    }
	protected void showPopup(MouseEvent e){
	    if( e.isPopupTrigger() ) {
	        // The menu position is in m_parent's coordinates: the editor's screen position minus
	        // m_parent's location, plus the click offset within the editor.
	        Point p1 = getComponent().getLocationOnScreen();
	        Point p2 = m_parent.getLocation();
	        CRConfigFrame.getInstance().tablePopupMenu.show(m_parent, (int)(p1.x - p2.x + e.getX()),
		    	(int)(p1.y - p2.y + e.getY()));
	    }
	}
	/**
	 * Returns a map whose values are the original entries in display order; loadList reads only
	 * those values. A SortedMap keeps its own comparator and key order.
	 */
	protected static Map sort(Locale locale, Map map) {
		if(map instanceof SortedMap){
			Map specialMap = new TreeMap( ((SortedMap)map).comparator());
			for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry pair = (Map.Entry)i.next();
				specialMap.put(pair.getKey(), pair);
			}
			return specialMap;
		}

		Collator collator = Collator.getInstance(locale);

		// We sort the key-value pairs based on the concatenation of key and
		// value. If we just sorted based on value, then key-value pairs with
		// different keys but identical values might end up mapping the same
		// key to different values in the sorted map.
		final TreeMap sortedMap = new TreeMap();
		for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry pair = (Map.Entry)i.next();
			// For {a=Red, b=Blue} the names are "Red:a" and "Blue:b", so under the locale's
			// collator Blue:b sorts first.
			String name = (String)pair.getValue() + ":" + pair.getKey();
			CollationKey key = collator.getCollationKey(name);
			sortedMap.put(key, pair);
		}
		return sortedMap;
	}
	protected void loadList(Map values, Object curValue) {
		// Sorting happens only on the first call; later calls reuse the cached order, whatever map
		// they pass.
		if(m_sortedList == null)
			m_sortedList = sort(CnfgResource.getLocale(), values);
		String _key, _value, _curValue;
		m_comboField.removeAllItems();
		int i=0;
		// m_choices[i] holds the key for combo row i, so the two stay index-aligned; with the
		// example above the combo shows Blue, Red and m_choices is {b, a}.
		m_choices = new String[m_sortedList.size()];
		for (Iterator ins = m_sortedList.values().iterator(); ins.hasNext(); ) {
			Map.Entry pair = (Map.Entry)ins.next();
			_key = pair.getKey().toString();
			_value = pair.getValue().toString();
			m_comboField.insertItemAt(_value, i);
			m_choices[i] = _key;
			_curValue = (curValue != null ? curValue.toString() : "");
			// A null current value compares as an empty string; if no key matches,
			// setSelectedIndex is never called here.
			if(_curValue.compareTo(_key) == 0){
				m_comboField.setSelectedIndex(i);
			}
			i++;
		}
	}
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		if(m_comboField != null) {
			if( value == null ) return m_comboField;
			Parameter p = (Parameter)value;
			Map values = p.getValues();
			if(values != null)
				loadList(values, p.getValue());
			return m_comboField;
		} else {
			if( value == null ) return m_textField;
			// Password fields are cleared rather than showing the stored value, so a new entry has
			// to be typed.
			if(m_textField.getClass() == JPasswordField.class) {
				m_textField.setText(null);
				return m_textField;
			}
			Object obj;
			// A Parameter contributes its value, anything else its string form; a null result
			// leaves the previous text in place.
			if( Parameter.class.isInstance(value) ){
				obj = ((Parameter)value).getValue();
			}else{
				obj = value.toString();
			}
			if( obj != null )
				m_textField.setText(obj.toString());
			return m_textField;
		}
	}
	public Object getCellEditorValue()
	{
		if(m_comboField != null) {
			if(m_choices == null)
				return "";
			int index = m_comboField.getSelectedIndex();
			// Returns the key rather than the displayed text; with no selection, or no list loaded
			// yet, the result is an empty string.
			if(index != -1)
				return m_choices[index];
			else
			   	return "";
		}
		if(m_textField.getClass() == JPasswordField.class) {
			// getPassword returns a char array, which is turned into a String here.
			return new String(((JPasswordField)m_textField).getPassword());
		}
        else
        	return m_textField.getText();
	}
	class ComboBoxCancelListener implements ActionListener {
        public void actionPerformed(ActionEvent actionEvent) {
            if (actionEvent.getSource() == m_comboField) {
                cancelCellEditing();
            }
        }
    }
}
