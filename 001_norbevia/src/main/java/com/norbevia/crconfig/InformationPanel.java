/*
 * Shows the description, help text and any error message of the folder selected in a tree or the
 * parameter selected in a table, then asks the owning frame to resize the info pane. Tree
 * selection, table selection and focus events all lead to displayInfo, which fills the text areas,
 * shows or hides the error strip and then triggers the resize. resizeWidth widens the visible text
 * areas when a wrapped line can't fit the given width. It measures that width with two scratch
 * text areas whose custom UI builds a CnfgWrappedPlainView. Parent panes can be given at
 * construction or later through setParentPanels.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.i18n.ui.I18NBasicTextAreaUI;
import com.norbevia.i18n.ui.I18NTextArea;
import com.norbevia.i18n.ui.I18NWrappedPlainView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.WrappedPlainView;
import javax.swing.tree.DefaultMutableTreeNode;

public class InformationPanel extends JPanel implements ListSelectionListener, TreeSelectionListener, FocusListener {
	
	private static final Color m_BColor = new Color(255, 255, 204);
	private static final Color m_FColor = new Color(66, 66, 0);

	private I18NTextArea m_cInfoDesc;
	private I18NTextArea m_cInfoError;
	/**
	 * Scratch areas that are never added to the panel; resizeWidth copies the visible text into
	 * them only to measure wrapped line widths.
	 */
	private I18NTextArea sDescTmp;
	private I18NTextArea sErrorTmp;
	private JLabel m_cLabelError;
	private JPanel m_cPanelError;
	private com.norbevia.crconfig.CRConfigFrame m_parentFrame;
	private JSplitPane m_parentSplitPane;
	private JScrollPane m_parentScrollPane;
	private CnfgTable m_table;
	private CnfgTableModel m_tableModel;

	/**
	 * Leaves m_parentFrame null, so displayInfo resizes through CRConfigFrame.getInstance() using
	 * these two panes.
	 */
	public InformationPanel(CnfgTable table, CnfgTableModel tableModel, JSplitPane parentPane, JScrollPane scrollPane) {
		m_parentSplitPane = parentPane;
		m_parentScrollPane = scrollPane;
		m_parentFrame = null;
		initUI(table, tableModel);
	}

	/**
	 * Leaves m_parentScrollPane null; resizing goes through the given frame's own info split pane,
	 * scroll pane and panel.
	 */
	public InformationPanel(CnfgTable table, CnfgTableModel tableModel, com.norbevia.crconfig.CRConfigFrame pframe) {
		m_parentFrame = pframe;
		m_parentSplitPane = null;
		initUI(table, tableModel);
	}

	private void initUI(CnfgTable table, CnfgTableModel tableModel) {
		m_table = table;
		m_tableModel = tableModel;

		setLayout ( new BorderLayout() );

		m_cInfoDesc = new I18NTextArea(CnfgResource.getLocale());
		m_cInfoDesc.setEditable(false);
		m_cInfoDesc.setRequestFocusEnabled(false);
		m_cInfoDesc.setLineWrap(true);
		m_cInfoDesc.setWrapStyleWord(true);		
		m_cInfoDesc.setForeground(m_FColor);
		m_cInfoDesc.setBackground(m_BColor);

		m_cPanelError = new JPanel(new BorderLayout());
		// Starts hidden; displayInfo shows it only when there is a non-empty error message.
		m_cPanelError.setVisible(false);
		m_cPanelError.setBackground(Color.white);
		m_cPanelError.setForeground(Color.black);
		
		m_cLabelError = new JLabel(" ");
		Icon icon = CnfgImageLoader.loadIcon("parameter_error.gif");
		m_cLabelError.setIcon(icon);
		m_cLabelError.setVerticalAlignment(JLabel.TOP);
		m_cLabelError.setBackground(Color.white);
		m_cLabelError.setIconTextGap(0);

		m_cInfoError = new I18NTextArea(CnfgResource.getLocale());
		m_cInfoError.setEditable(false);
		m_cInfoError.setRequestFocusEnabled(false);
		m_cInfoError.setLineWrap(true);
		m_cInfoError.setWrapStyleWord(true);
		m_cInfoError.setBackground(Color.white);

		m_cPanelError.add(m_cLabelError,BorderLayout.WEST);
		m_cPanelError.add(m_cInfoError, BorderLayout.CENTER);
		add(m_cPanelError,BorderLayout.NORTH);
		add(m_cInfoDesc,BorderLayout.CENTER);
		
		// With line wrap on, the standard text area UI builds a WrappedPlainView, which
		// CnfgBasicTextAreaUI.create swaps for the measuring view that getMinimumWidth reads.
		sErrorTmp = new I18NTextArea("", CnfgResource.getLocale());
		sErrorTmp.setUI(new CnfgBasicTextAreaUI(this, CnfgResource.getLocale()));
		sErrorTmp.setLineWrap(true);
		sErrorTmp.setWrapStyleWord(true);

		sDescTmp = new I18NTextArea("", CnfgResource.getLocale());
		sDescTmp.setUI(new CnfgBasicTextAreaUI(this, CnfgResource.getLocale()));
		sDescTmp.setLineWrap(true);
		sDescTmp.setWrapStyleWord(true);
	}

	public void setParentPanels(JSplitPane splitPane, JScrollPane scrollPane) {
		m_parentSplitPane = splitPane;
		m_parentScrollPane = scrollPane;
	}

	// TreeListener method
    public void valueChanged(TreeSelectionEvent e) {
		// A null path skips the update, so the panel keeps its previous text.
		if (e.getPath() != null) {
			DefaultMutableTreeNode cNode = (DefaultMutableTreeNode)(e.getPath().getLastPathComponent());
			// The node's user object is cast to Folder, so a node holding any other type throws
			// ClassCastException.
			Folder f = (Folder) cNode.getUserObject();
			updateContent(f);
		}
    }	

	// TableListener method
    public void valueChanged(ListSelectionEvent e) {
		updateContent();
	}

	// Focus Listener methods
  	static Class cnfgTreeClass;
    static Class cnfgTableClass;    
    public void focusGained(FocusEvent focusEvent)  {
		
    	Object obj = focusEvent.getSource();

		if ( obj != null ) {			
    		if (obj.getClass() == (cnfgTreeClass != null ? cnfgTreeClass : 
    						                               (cnfgTreeClass = loadClassByName("com.norbevia.crconfig.CnfgTree")))) {
				CnfgTree tree = (CnfgTree)obj;

				if (tree.getSelectionPath() != null) {
					DefaultMutableTreeNode cNode = (DefaultMutableTreeNode)(tree.getSelectionPath().getLastPathComponent());
					updateContent((Folder)cNode.getUserObject());
				} else {
					// A focused tree with no selection clears the description to the "not
					// available" text and hides the error strip.
					displayInfo("", null, null);
				}
			} else if (obj.getClass() == (cnfgTableClass != null ? cnfgTableClass : 
							(cnfgTableClass = loadClassByName("com.norbevia.crconfig.CnfgTable")))) {
				updateContent();
			}
		} else {
			displayInfo("", null, null);
		}
    }
        
    public void focusLost(FocusEvent focusEvent) {
	}

	private void updateContent(Folder f) {
		displayInfo(f.getDesc(), f.getHelp(), null);
	}

	public void updateContent() {
		// Uses the lowest selected row; -1 means no selection, and then the panel is left
		// unchanged.
		int row = m_table.getSelectionModel().getMinSelectionIndex();
		if(row != -1){
			Parameter parm = m_tableModel.getItem(row);
			if(parm != null){
				displayInfo(parm.getDesc(), parm.getHelp(), parm.getErrorMsgString());
			}else {
				displayInfo("", null, null);
			}
		}
	}

	private void displayInfo(String desc, String help, String error) {

		// Each null/non-null pairing of desc and help is handled; e.g. desc "A", help "B" gives
		// "A\n\nB", and a null desc puts the "not available" message in its place.
		if(desc != null && help != null) {
			StringBuffer sb = new StringBuffer(desc);
			sb.append("\n\n").append(help);
			m_cInfoDesc.setText(sb.toString());
		} else if (desc != null && help == null) {
			m_cInfoDesc.setText(desc);
		} else if (desc == null && help == null) {
			m_cInfoDesc.setText(CnfgResource.getMessage("Label.information.notavailable"));
		} else if (desc == null && help != null) {
			StringBuffer sb = new StringBuffer();
			sb.append(CnfgResource.getMessage("Label.information.notavailable")).append("\n\n").append(help);
			m_cInfoDesc.setText(sb.toString());
		}

		// An empty error string is treated like null and hides the strip.
		if (error != null && error.length() > 0) {
			m_cInfoError.setText(error);
			m_cPanelError.setVisible(true);
		} else {
			m_cPanelError.setVisible(false);
		}
	
		// Moves both carets to the start so the newly set text shows from its top.
		m_cInfoDesc.setCaretPosition(0);
		m_cInfoError.setCaretPosition (0);

		// A frame given at construction takes priority; otherwise both parent panes must have been
		// set, or no resize happens.
		if (m_parentFrame != null) {
			m_parentFrame.resizeInfoPane(m_parentFrame.m_infoTableSplitPane,m_parentFrame.m_infoScrollPane,m_parentFrame.m_infoPanel);
		} else if (m_parentSplitPane != null && m_parentScrollPane != null) {
			com.norbevia.crconfig.CRConfigFrame.getInstance().resizeInfoPane(m_parentSplitPane, m_parentScrollPane, this);
		}
		
	}
	
	/**
	 * The null checks are needed because setFont can be called before initUI has created the child
	 * components.
	 */
	public void setFont(Font f) {

		super.setFont(f);
		
		if (m_cInfoDesc != null) {
			m_cInfoDesc.setFont(f);
		}
		if (m_cLabelError != null) {
			m_cLabelError.setFont(f);
		}
		if (m_cInfoError != null) {
			m_cInfoError.setFont(f);
		}

		if (m_parentFrame != null) {
			m_parentFrame.setScrollPaneMinSize(m_parentFrame.m_infoPanel, m_parentFrame.m_infoScrollPane);
		} else if (m_parentSplitPane != null) {
			com.norbevia.crconfig.CRConfigFrame.getInstance().setScrollPaneMinSize(this, m_parentScrollPane);
		}
	}

	/**
	 * For each visible area, the text is copied into its scratch twin sized to the target width,
	 * and the pixel width of its longest wrapped line is measured. If that exceeds the width, e.g.
	 * an unbreakable 420-pixel line with width 300, the real area is set to 420; otherwise it gets
	 * exactly the width. Heights are kept.
	 */
	public void resizeWidth(int width) {

		int len1 = 0;
		int len2 = 0;

		sDescTmp.setText(m_cInfoDesc.getText());

		if (m_cPanelError.isVisible()) {
			int labelWidth = m_cLabelError.getSize().width;
			sErrorTmp.setText(m_cInfoError.getText());
			// The icon label sits to the west of the error text, so the error scratch area gets
			// only the remaining width.
			sErrorTmp.setSize(width - labelWidth, m_cInfoError.getSize().height);
			len1 = getMinimumWidth((CnfgBasicTextAreaUI)sErrorTmp.getUI());

			sDescTmp.setSize(width, m_cInfoError.getSize().height);
			len2 = getMinimumWidth((CnfgBasicTextAreaUI)sDescTmp.getUI());

			if (len2 > width)
				m_cInfoDesc.setSize(len2, m_cInfoDesc.getSize().height);
			else
				m_cInfoDesc.setSize(width, m_cInfoDesc.getSize().height);

			if (len1 > width)
				m_cInfoError.setSize(len1, m_cInfoError.getSize().height);
			else
				m_cInfoError.setSize(width - labelWidth, m_cInfoError.getSize().height);
		}
		else { // no error message
			sDescTmp.setSize(width, m_cInfoError.getSize().height);
			len2 = getMinimumWidth((CnfgBasicTextAreaUI)sDescTmp.getUI());
			if (len2 > width)
				m_cInfoDesc.setSize(len2, m_cInfoDesc.getSize().height);
			else
				m_cInfoDesc.setSize(width, m_cInfoDesc.getSize().height);
		}
	}

	/**
	 * Returns 0 when the UI has not yet created its view.
	 */
	protected int getMinimumWidth(CnfgBasicTextAreaUI bui) {
		int min = 0;

		CnfgWrappedPlainView v = bui.getCnfgView();
		if (v != null)
			return v.getWrappedLineWidth();

		return min;
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError rather than returned as null.
	 */
	static Class loadClassByName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Wrapped view that can report how wide its widest-by-character-count line is, used to decide
	 * whether the text area must be widened.
	 */
	public static class CnfgWrappedPlainView extends I18NWrappedPlainView {
		Segment lineBuffer;
		FontMetrics metrics;
		private final InformationPanel infoPanel;

		public CnfgWrappedPlainView(InformationPanel infoPanel, Element elem, boolean wordWrap, Locale locale) {
			super(elem, wordWrap, locale);
			this.infoPanel = infoPanel;
		}

		// pixel width of the wrapped line holding the most characters
		public int getWrappedLineWidth() {
			int min = 0;
			int lineWidth = 0;

			// The font metrics come from the hosting text area, so the measurement follows its
			// current font.
			Component host = getContainer();

			Font f = host.getFont();
			metrics = host.getFontMetrics(f);

			int endOffset = getEndOffset();

			// The segment is created once and reused for each loadText call.
			if (lineBuffer == null) {
				lineBuffer = new Segment();
			}

			int breakPos;
			// When calculateBreakPosition makes no progress (breakPos equals pos), the rest of the
			// text is treated as one line and the loop ends.
			for (int pos = getStartOffset(); pos < endOffset; pos = (breakPos == pos ? endOffset : breakPos)) {

				breakPos = calculateBreakPosition(pos, endOffset);

				if (pos == breakPos) {

					// A line is measured only when it has more characters than every earlier one.
					// With lines of 10 and 8 characters, the 10-character line's width is returned
					// even if the 8-character line is wider in pixels.
					if (min < endOffset - pos) {
						loadText(pos, endOffset);
						lineWidth = Utilities.getTabbedTextWidth (lineBuffer, metrics, getTabSize(), this, pos);
						min = endOffset - pos;
					}

				} else {
					if (min < breakPos - pos) {
						loadText(pos, breakPos);
						min = breakPos - pos;

						lineWidth = Utilities.getTabbedTextWidth (lineBuffer, metrics, getTabSize(), this, pos);
					}
				}
			}

			return lineWidth;
		}

		/**
		 * Fills the shared lineBuffer with document text from p0 to p1. On a bad location the
		 * error is logged and the buffer keeps its previous contents.
		 */
		final void loadText(int p0, int p1) {
			try {
				Document doc = getDocument();
				doc.getText(p0, p1 - p0, lineBuffer);
			} catch (BadLocationException bl) {
				CnfgLog.error(CnfgResource.getMessage("Message.errorOnWrapping.getDocument"));
			}
		}
	}

	static class CnfgBasicTextAreaUI extends I18NBasicTextAreaUI {
		CnfgWrappedPlainView cnfgView;
		private final InformationPanel infoPanel;

		public CnfgBasicTextAreaUI(InformationPanel infoPanel, Locale locale) {
			super(locale);
			this.infoPanel = infoPanel;
		}

		/**
		 * Only when the default UI would build a WrappedPlainView is it replaced by the measuring
		 * view. The latest such view is remembered for getCnfgView.
		 */
		public View create(Element elem) {
			View view = super.create(elem);
			if (view instanceof WrappedPlainView) {
				CnfgWrappedPlainView i18nView = new CnfgWrappedPlainView(infoPanel, elem, true, CnfgResource.getLocale());
				cnfgView = i18nView;
				return i18nView;
			}
			return view;
		}

		public CnfgWrappedPlainView getCnfgView() {
			return cnfgView;
		}
	}

}
