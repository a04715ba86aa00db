/*
 * Base for cell editors that pair a text field with a button; subclasses supply actionPerformed,
 * which the button calls. Both constructors run commonInit, which removes EditorBase's
 * commit-on-focus-loss listener, sets whether the field is editable, and wraps the field and
 * button in an EditorDialogPanel that becomes the editor component. getTableCellEditorComponent
 * copies a Parameter's value into the field and sizes the button to the cell.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Parameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

public abstract class EditorDialog extends EditorBase implements ActionListener
{
	protected CnfgButton m_button;
	protected EditorDialogPanel m_displayPanel;
	
	/**
	 * Defaults to true; EditorCredential reads it to choose between the selected table row and its
	 * own stored values.
	 */
	protected boolean m_bInTable=true;

	public EditorDialog(Container parent, JTextField textField, boolean isTextFieldEditable) {
		super(parent, textField);
		// The default button is sized two pixels under the frame's control height.
		CnfgButton button = new CnfgButton("...", CRConfigFrame.controlHeight - 2, CRConfigFrame.controlHeight - 2);
		commonInit(parent, textField, isTextFieldEditable, button);
	}
	

	public EditorDialog(Container parent, JTextField textField, boolean isTextFieldEditable, CnfgButton button) {
		super(parent, textField);
		commonInit(parent, textField, isTextFieldEditable, button);
	}
		
	public abstract void actionPerformed(ActionEvent e);
	public Object getCellEditorValue(){
		// Subclasses override this to return values from their dialogs instead of the text.
		return new String(m_textField.getText());
	}
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// With no value, the field keeps its previous text and the button keeps its current size.
		if( value == null ) return m_displayPanel;
		if( Parameter.class.isInstance(value)){
			Object obj = ((Parameter)value).getValue();
			if( obj != null ) {
				m_textField.setText(obj.toString());
			}
		}
		// Sizing from the actual row height keeps the button square inside the cell.
		Rectangle rect = table.getCellRect(row, column, true);
		m_button.setPreferredSize(new Dimension(rect.height - 2, rect.height - 2));
		return m_displayPanel;
	}
	public JPanel getEditorPanel(){
		return m_displayPanel;
	}
	public void setInTable( boolean bInTable ){ m_bInTable = bInTable;}
	public boolean isInTable(){ return m_bInTable;}
	private void commonInit(Container parent, JTextField textField, boolean isTextFieldEditable, CnfgButton button)
	{
		m_button = button;
		// remove focus listener
		getComponent().removeFocusListener(m_focusListener);
	    if(isTextFieldEditable)
	    {
	   		m_textField.setEditable(true);
	    }else {
			// text couldn't be edited
			m_textField.setEditable(false);
			// Read-only fields are drawn in the inactive text colour.
			m_textField.setForeground(SystemColor.textInactiveText);
		}
		m_button.setDim(new Dimension(CRConfigFrame.controlHeight - 2, CRConfigFrame.controlHeight - 2));
		m_button.setOpaque(true);
		m_button.addActionListener(this);
		m_displayPanel = new EditorDialogPanel(this, textField, m_button);
		setClickCountToStart(1);
	}
	
	/**
	 * Places the text field in the centre and the button on the east edge, separated by a
	 * one-pixel strut.
	 */
	public static class EditorDialogPanel extends JPanel
	{
		protected JComponent m_leftJObject;
		protected JComponent m_rightJObject;
		private final EditorDialog owner;
		public EditorDialogPanel(EditorDialog owner, JComponent leftJObject, JComponent rightJObject)
		{
			this.owner = owner;
			commonInit(leftJObject, rightJObject);
		}
		private void commonInit(JComponent leftJObject, JComponent rightJObject)
		{
			m_leftJObject = leftJObject;
			m_rightJObject= rightJObject;
			setBackground(SystemColor.window);
			setLayout(new BorderLayout());
			add(m_leftJObject, BorderLayout.CENTER);
			Box p2 = new Box(BoxLayout.X_AXIS);
			add(p2, BorderLayout.EAST);
			p2.add(Box.createHorizontalStrut(1));
			p2.add(m_rightJObject);
			setOpaque(true);
		}
	}
}
