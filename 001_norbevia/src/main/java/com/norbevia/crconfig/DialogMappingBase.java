/*
 * Builds a tabbed dialog whose first tabs hold editable mapping tables with Add/Remove buttons and
 * whose remaining tabs hold parameter tables split above an information panel with Reset/Test
 * buttons. A subclass passes a MappingBaseModel to the constructor and must then call
 * setupDialogUI, which creates the per-tab buttons, tables and listeners; those arrays are indexed
 * by tab number and exist only after that call. Button clicks reach actionPerformed and are routed
 * by source to the add, remove, reset, test, OK and Cancel handlers. OK stops open edits,
 * validates and saves each page in tab order, then hands the document to DataManager. Cancel,
 * window closing and Escape roll back dirty parameter changes and dispose the dialog, except that
 * Escape inside a table cell editor goes to that editor.
 */
package com.norbevia.crconfig;

import com.norbevia.crconfig.data.CnfgValueChangedEvent;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.DataManagerException;
import com.norbevia.crconfig.data.Parameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.dom4j.Element;

/**
 * Base class for the tabbed mapping dialogs along with their support code.
 */
public abstract class DialogMappingBase extends JDialog implements ActionListener,
																   TableModelListener
{
	/** Model that supports both the control and request tables */
	protected MappingBaseModel			m_dataModel;
	/**
	 * OK and Cancel are built in setupDialogUI; actionPerformed compares event sources against
	 * these references to choose a handler.
	 */
	protected CnfgButton 		m_buttonOK;
	protected CnfgButton 		m_buttonCancel;
	/**
	 * Control pages occupy tab indexes 0 to getTabCount()-1, and parameter page i sits at
	 * getTabCount()+i; action_OK relies on this order to select the failing tab.
	 */
	protected JTabbedPane			m_tabPane;

	/** Lists for a tab based control */
    private CnfgButton[]				m_buttonAdd;
	/**
	 * One Remove button per control page. It starts disabled, and tableChanged enables it only
	 * while that page's model reports a selection.
	 */
	private CnfgButton[]				m_buttonRemove;

	/**
	 * One Reset-to-default button per parameter page, enabled by emParamTable only when the
	 * selected parameter has a default and differs from it.
	 */
	private CnfgButton[]				m_buttonResetToDefault;
	/**
	 * One Test button per parameter page, enabled by emParamTable only when the selected parameter
	 * has at least one test action.
	 */
	private CnfgButton[]				m_buttonTest;
	
    /** Lists for a tab based control */
	private emTable[]				m_tPages;
	/**
	 * Declared as CnfgTable but filled with emParamTable instances in setupDialogUI, so the
	 * reset/test button refresh runs on every selection change.
	 */
	private CnfgTable[]				m_tParamPages;

    /**
     * Loaded once for the class. Its height sets the minimum row height of emTable, and it is the
     * icon on the browse button of the value column.
     */
    private static final Icon m_imageEdit = CnfgImageLoader.loadIcon("action_edit_10.gif");

	//
    // Create a root pane that cancels the dialog on Escape.
    //
    protected JRootPane createRootPane() 
	{
        // Escape anywhere in the window runs the same rollback-and-close path as the Cancel
        // button.
        ActionListener actionListener = new ActionListener() 
		{
            public void actionPerformed(ActionEvent actionEvent) 
			{
				action_Cancel(); 
            }
        };

        JRootPane rootPane = new JRootPane();
        KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires the binding whichever child has focus. Table key maps that
        // bind Escape themselves take precedence, which is how FilteredAction can let a cell
        // editor handle Escape first.
        rootPane.registerKeyboardAction(actionListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        return rootPane;
    }

	/**
	 * Constructor.
	 *
	 * @param owner the parent Frame.
	 * @param title the title of the dialog panel.
	 * @param modal modal flag.
	 * @param dataModel the model that supports both the control and the request 
	 *		  tables.
	 */
	public DialogMappingBase(Frame owner, String title, boolean modal, MappingBaseModel dataModel)
	{
		// Only stores the model. No widgets exist until setupDialogUI runs, so the button and
		// table arrays stay null until then.
		super(owner, title, modal);
		
		m_dataModel = dataModel;
	}

	/**
	 * Constructor.
	 *
	 * @param owner the parent Dialog.
	 * @param title the title of the dialog panel.
	 * @param modal modal flag.
	 * @param dataModel the model that supports both the control and the request 
	 *		  tables.
	 */
	public DialogMappingBase(Dialog owner, String title, boolean modal, MappingBaseModel dataModel)
	{
		super(owner, title, modal);
		
		m_dataModel = dataModel;
	}

	/**
	 * Retrieve a page model based on the index
	 * 
	 * @param index the index of the model
	 * @return emTableModel
	 */
	protected MappingBaseModel.emTableModel getPageModel(int index)
	{
		// Reads the model's page array directly; index must be below getTabCount().
		return m_dataModel.m_tmPageModels[index];
	}

	/**
	 * Retrieve the parameter page model
	 * 
	 * @param index the index of the model
	 * @return the model
	 */
	protected CnfgTableModel getParamPageModel(int index)
	{
		// Index must be below getParamTabCount(); parameter pages are numbered from 0 separately
		// from the control pages.
		return m_dataModel.m_tmParamPageModels[index];
	}

	/**
	 * Redirect to the DataModel's dirty flag.
	 * 
	 * @param bDirty the dirty settings
	 */
	public void setDirtyFlag(boolean bDirty) {
		m_dataModel.setDirtyFlag(bDirty);
	}

	/**
	 * Listen for and handle actions for this dialog.
	 *
	 * @param e the action that happened.
	 */
	public void actionPerformed(ActionEvent e) 
	{
        // The root pane is also checked as a source, so an action event fired from it is treated
        // like Cancel.
        if (e.getSource() == getRootPane()) 
		{
			action_Cancel();
		}
		else if (e.getSource() == m_buttonOK) 
		{
			action_OK();
		}
		else if (e.getSource() == m_buttonCancel) 
		{
			action_Cancel();
		}
		else
		{
            // Control-page buttons are searched first. The return ends the search at the first
            // match, because each button belongs to exactly one page.
            for (int i = 0; i < m_dataModel.getTabCount(); i++)
			{
				if (e.getSource() == m_buttonAdd[i])
				{
					action_Add(i);
					return;
				}
				else if (e.getSource() == m_buttonRemove[i])
				{
					action_Remove(i);
					return;
				}
			}
			// Parameter-page buttons pass themselves to their handler, so the handler can disable
			// the same button after a reset.
			for (int i = 0; i < m_dataModel.getParamTabCount(); i++) 
			{
				if (e.getSource() == m_buttonResetToDefault[i]) 
				{
					action_resetToDefault(m_buttonResetToDefault[i], i);
					return;
				}
				else if (e.getSource() == m_buttonTest[i]) 
				{
					action_Test(m_buttonTest[i], i);
					return;
				}
			}
		}
	}

	/**
	 * Listen to table changes for the Remove button enablement.
	 *
	 * @param e the change event
	 */
	public void tableChanged(TableModelEvent e)
    {
		// Parameter page models also register this listener, but only control pages are matched
		// here, so their table changes never alter a Remove button.
		for (int i = 0; i < m_dataModel.getTabCount(); i++)
		{
			if (e.getSource() == getPageModel(i))
			{
				// Remove mirrors the model's own selection state rather than the JTable selection,
				// so it follows any change that fires a table event.
				m_buttonRemove[i].setEnabled(getPageModel(i).isSelected());
			}
		}
    }
	/**
	 * Perform the one-off setup of this dialog.
	 *
	 * @param parent the parent frame or dialog.
	 */
	protected void setupDialogUI(Component parent)
	{
		// Both counts are read once. Every array below is sized from them, and all later index
		// arithmetic assumes they do not change while the dialog is open.
		final int tabCount = m_dataModel.getTabCount();
		final int paramTabCount = m_dataModel.getParamTabCount();

		m_buttonAdd = new CnfgButton[tabCount];
		m_buttonRemove = new CnfgButton[tabCount];

		m_buttonResetToDefault = new CnfgButton[paramTabCount];
		m_buttonTest = new CnfgButton[paramTabCount];

		m_tPages = new emTable[tabCount];
		m_tParamPages = new emParamTable[paramTabCount];

		// The same 4-pixel inset serves as the client border, the scroll pane outer borders and
		// the spacing around the button rows.
		Insets margin = new Insets(4, 4, 4, 4);

		// dialog UI
		JPanel client = new JPanel();
		client.setBorder(new EmptyBorder(margin));

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		client.setLayout(gridbag);

		m_buttonOK = new CnfgButton(CnfgResource.getMessage("Label.ButtonOK.NoAccelerator"));
		m_buttonOK.addActionListener(this);

		m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
		m_buttonCancel.addActionListener(this);

		for (int i = 0; i < tabCount; i++)
		{
			// getLastAccelerator is called right after getMessage, so it presumably returns the
			// accelerator of the label just fetched; the call order must be kept.
			m_buttonAdd[i] = new CnfgButton(CnfgResource.getMessage("Label.DialogGlobalConfig.ButtonAdd"), 
											 CnfgResource.getLastAccelerator());
			m_buttonAdd[i].addActionListener(this);

			m_buttonRemove[i] = new CnfgButton(CnfgResource.getMessage("Label.DialogGlobalConfig.ButtonRemove"), 
											 CnfgResource.getLastAccelerator());
			m_buttonRemove[i].setEnabled(false);
			m_buttonRemove[i].addActionListener(this);
		}

		for (int j = 0; j < paramTabCount; j++)
		{
			m_buttonResetToDefault[j] = new CnfgButton(CnfgResource.getMessage("Menu.edit.resetToDefault"), 
											           CnfgResource.getLastAccelerator());
			// Reset and Test start disabled. They are switched on only through
			// emParamTable.changeSelection or valueChanged once a parameter is selected.
			m_buttonResetToDefault[j].setEnabled(false);
			m_buttonResetToDefault[j].addActionListener(this);

			m_buttonTest[j] = new CnfgButton(CnfgResource.getMessage("Menu.actions.test"), 
											           CnfgResource.getLastAccelerator());
			m_buttonTest[j].setEnabled(false);
			m_buttonTest[j].addActionListener(this);
		}
        // Enter in a field that does not consume it presses OK and runs the validate-and-save
        // path.
        getRootPane().setDefaultButton(m_buttonOK);

		m_tabPane = new JTabbedPane();

		// need to save each viewport and scroller separately,
		// because they need to be referenced on a per-row basis
		JPanel[] innerTab = new JPanel[tabCount + paramTabCount];
		JSplitPane[] innerSplitTab = new JSplitPane[paramTabCount];
		JScrollPane[] scroll = new JScrollPane[tabCount + paramTabCount];
		JScrollPane[] infoScroll = new JScrollPane[paramTabCount];
		InformationPanel[] infoPanel = new InformationPanel[paramTabCount];

		// need to save each box separately, too
		// because they need to be referenced on a per-row basis
		Box[] boxAddRemove = new Box[tabCount];
		Box[] boxResetToDefaultTest = new Box[paramTabCount];

		// need to save each grid bag separately, too
		// because they need to be referenced on a per-row basis
		GridBagLayout gridbag2[] = new GridBagLayout[tabCount + paramTabCount];

		// The anonymous classes and table constructors below need the dialog itself, and myOuter
		// names it without going through an inner this.
		final DialogMappingBase myOuter = this;

		for (int i = 0; i < tabCount; i++)
		{
			// The Add button is passed as the table's next focusable component, so focus traversal
			// leaves the table onto Add.
			m_tPages[i] = new emTable(myOuter, getPageModel(i), m_buttonAdd[i]);

			innerTab[i] = new JPanel();
			innerTab[i].setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

			gridbag2[i] = new GridBagLayout();
			innerTab[i].setLayout(gridbag2[i]);

			boxAddRemove[i] = new Box(BoxLayout.X_AXIS);
			boxAddRemove[i].add(Box.createVerticalGlue());
			boxAddRemove[i].add(m_buttonAdd[i]);
			boxAddRemove[i].add(Box.createHorizontalStrut(6));
			boxAddRemove[i].add(m_buttonRemove[i]);

			scroll[i] = new JScrollPane(m_tPages[i]);
			scroll[i].setBorder(new CompoundBorder(new EmptyBorder(margin), new SoftBevelBorder(BevelBorder.LOWERED)));

			c.gridx = 1;
			c.gridy = 1;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = new Insets(0, 0, 0, 0);
			c.weightx = 1;
			c.weighty = 1;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.BOTH;
			// Row 1 stretches in both directions (weighty 1), so the table takes all spare height,
			// while the button row at gridy 2 (weighty 0) keeps its preferred height at the
			// bottom.
			gridbag2[i].setConstraints(scroll[i], c);
			innerTab[i].add(scroll[i]);

			c.gridx = 1;
			c.gridy = 2;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = margin;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.SOUTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			gridbag2[i].setConstraints(boxAddRemove[i], c);
			innerTab[i].add(boxAddRemove[i]);

			// Tabs are added in loop order, which gives the index layout that action_OK relies on.
			m_tabPane.addTab(getPageModel(i).getCaption(), innerTab[i]);
			// Registering here drives tableChanged, which keeps this page's Remove button in step
			// with its selection.
			getPageModel(i).addTableModelListener(this);
		}

		for (int i = 0; i < paramTabCount; i++) {
			// The dialog is passed twice, once as the owner for FilteredAction and once as the
			// parent Dialog for CnfgTable.
			m_tParamPages[i] = new emParamTable(myOuter, myOuter, getParamPageModel(i), m_buttonResetToDefault[i], m_buttonTest[i]);
			
			innerTab[i] = new JPanel();
			innerTab[i].setBorder(new EmptyBorder(new Insets(0, 0, 0, 0)));

			gridbag2[i] = new GridBagLayout();
			innerTab[i].setLayout(gridbag2[i]);

			boxResetToDefaultTest[i] = new Box(BoxLayout.X_AXIS);
			boxResetToDefaultTest[i].add(Box.createVerticalGlue());
			boxResetToDefaultTest[i].add(m_buttonResetToDefault[i]);
			boxResetToDefaultTest[i].add(Box.createHorizontalStrut(6));
			boxResetToDefaultTest[i].add(m_buttonTest[i]);

			scroll[tabCount + i] = new JScrollPane(m_tParamPages[i]);
			scroll[tabCount + i].setBorder(new CompoundBorder(new EmptyBorder(margin), new SoftBevelBorder(BevelBorder.LOWERED)));

			// The split pane and info scroll pane are created only after this panel, so
			// setParentPanels below hands them to it once they exist.
			infoPanel[i] = new InformationPanel(m_tParamPages[i], 
												getParamPageModel(i), 
												innerSplitTab[i], 
												infoScroll[i])
			{
				// A 100 by 20 minimum lets the split pane divider move up to leave only a small
				// info area.
				Dimension d = new Dimension(100, 20);
				public Dimension getMinimumSize()
				{
					return d;
				}
			};

			infoScroll[i] = new JScrollPane(infoPanel[i]);
			infoScroll[i].setBorder(new CompoundBorder(new EmptyBorder(margin), new SoftBevelBorder(BevelBorder.LOWERED)));
			infoScroll[i].setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			innerSplitTab[i] = new JSplitPane( JSplitPane.VERTICAL_SPLIT, 
											   true, // redraw live (equivalent to isContinuousLayout())
											   scroll[tabCount + i], 
											   infoScroll[i]);
			innerSplitTab[i].setBorder(new EmptyBorder(new Insets(2, 2, 2, 2)));
			innerSplitTab[i].setDividerSize(5);
			// The parameter table starts with 375 pixels of height and the info panel gets the
			// rest; dragging redraws live because continuous layout is on.
			innerSplitTab[i].setDividerLocation(375);

			infoPanel[i].setParentPanels(innerSplitTab[i], infoScroll[i]);

			final JSplitPane splitP = innerSplitTab[i];
			final JScrollPane scrollP = infoScroll[i];
			final InformationPanel infoP = infoPanel[i];

			// Each resize of the info scroll pane asks the main frame to recompute the info
			// panel's size from the split pane and scroll pane captured in the final locals above.
			infoScroll[i].addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					Object obj = e.getSource();
					if (obj!=null && JScrollPane.class.isInstance(obj))	{
						CRConfigFrame.getInstance().resizeInfoPane(splitP, scrollP, infoP);
					}
				}
			});

			MenuToolbarLogicListener mtblListener = new MenuToolbarLogicListener(CRConfigFrame.getInstance(),
							m_tParamPages[i], getParamPageModel(i));
			ResetToDefaultListener rtdListener = new ResetToDefaultListener(CRConfigFrame.getInstance(),
							m_tParamPages[i], getParamPageModel(i));

			// Three listeners follow the selection: the info panel shows details for the selected
			// parameter, and the two frame listeners update menu, toolbar and reset-to-default
			// state.
			ListSelectionModel lsm = (ListSelectionModel)m_tParamPages[i].getSelectionModel();
			lsm.addListSelectionListener(infoPanel[i]);
			lsm.addListSelectionListener(mtblListener);
			lsm.addListSelectionListener(rtdListener);

			// The same three objects also listen for focus, so they can react when the table gains
			// or loses focus as well as when its selection changes.
			m_tParamPages[i].addFocusListener(mtblListener);
			m_tParamPages[i].addFocusListener(rtdListener);
			m_tParamPages[i].addFocusListener(infoPanel[i]);

			c.gridx = 1;
			c.gridy = 1;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = new Insets(0, 0, 0, 0);
			c.weightx = 1;
			c.weighty = 1;
			c.anchor = GridBagConstraints.NORTH;
			c.fill = GridBagConstraints.BOTH;
			gridbag2[i].setConstraints(innerSplitTab[i], c);
			innerTab[i].add(innerSplitTab[i]);

			c.gridx = 1;
			c.gridy = 2;
			c.gridwidth = 1;
			c.gridheight = 1;
			c.insets = margin;
			c.weightx = 1;
			c.weighty = 0;
			c.anchor = GridBagConstraints.SOUTH;
			c.fill = GridBagConstraints.HORIZONTAL;
			gridbag2[i].setConstraints(boxResetToDefaultTest[i], c);
			innerTab[i].add(boxResetToDefaultTest[i]);

			// Parameter tabs come after all control tabs, at index tabCount+i.
			m_tabPane.addTab(getParamPageModel(i).getCaption(), innerTab[i]);
			getParamPageModel(i).addTableModelListener(this);
		}

		Box boxOKCancel = new Box(BoxLayout.X_AXIS);
		// Glue before OK pushes OK and Cancel to the right edge of the row.
		boxOKCancel.add(Box.createGlue());
		boxOKCancel.add(m_buttonOK);
		boxOKCancel.add(Box.createHorizontalStrut(6));
		boxOKCancel.add(m_buttonCancel);

		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = margin;
		c.weightx = 1;
		c.weighty = 1;
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(m_tabPane, c);
		client.add(m_tabPane);

		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.insets = margin;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.SOUTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridbag.setConstraints(boxOKCancel, c);
		client.add(boxOKCancel);

		getContentPane().add(client, BorderLayout.CENTER);

		// actions
		WindowListener l = new WindowAdapter()
		{
			// Closing the window rolls back changes as Cancel does and never saves.
			public void windowClosing(WindowEvent e) 
			{
				action_Cancel();
			}
		};
		addWindowListener(l);

		// Packing happens after all tabs are built so the dialog size fits the largest tab;
		// setLocationRelativeTo then centres the packed size on the parent.
		CnfgUtils.pack(this);
		
		setLocationRelativeTo(parent);
		
		addFocusListener(new FocusAdapter(){
			// Whenever the dialog itself receives focus it passes focus to Cancel, so a stray
			// Enter or Space there does not trigger OK.
			public void focusGained(FocusEvent e) {
				m_buttonCancel.requestFocus();
			}
		});
        
        if (CnfgUtils.isWindowsPlatform()) {
        	// The custom tab UI replaces the platform one only on Windows; elsewhere the installed
        	// look and feel paints the tabs.
        	m_tabPane.setUI(new BasicTabbedPaneUIBis());
        }

		// select the first cell of every parameter page
		for (int i = 0; i < paramTabCount; i++) {
			// Selecting cell 0,0 goes through emParamTable.changeSelection, which also sets each
			// page's Reset and Test buttons for its first parameter.
			m_tParamPages[i].changeSelection(0, 0, false, false);
			m_tParamPages[i].requestFocus();
		}
	}
	/**
	 * Overrides tab text painting to adjust the vertical text position per tab state.
	 */
	private static class BasicTabbedPaneUIBis extends BasicTabbedPaneUI {

		protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
	        
	        g.setFont(font);

	        // An enabled unselected tab draws its title 3 pixels above the font ascent, for
	        // example at y+9 instead of y+12 when the ascent is 12. A selected tab uses the plain
	        // ascent.
	        if (tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex) && !isSelected) {
	            g.setColor(tabPane.getForegroundAt(tabIndex));
	        	g.drawString(title, textRect.x, textRect.y + metrics.getAscent()-3);
	        } else if (tabPane.isEnabled() && tabPane.isEnabledAt(tabIndex) && isSelected) {
	            g.setColor(tabPane.getForegroundAt(tabIndex));
	        	g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
	        } else { 
	            // Disabled tabs get an embossed look: the title in a brighter background colour at
	            // the normal position, then again in a darker one shifted one pixel left and up.
	            g.setColor(tabPane.getBackgroundAt(tabIndex).brighter());
	            g.drawString(title, textRect.x, textRect.y + metrics.getAscent());
	            g.setColor(tabPane.getBackgroundAt(tabIndex).darker());
				g.drawString(title, textRect.x - 1, textRect.y + metrics.getAscent() - 1);
			}
		}
	}

	/**
	 * Add a new item and start editing it.
	 *
	 * @param iPageIndex the page index.
	 */
	private void action_Add(int iPageIndex) 
	{
		// addEmpty returns the index of the row it created. Editing starts at column 2 of that
		// row, and the editor gets focus only if editCellAt actually opened one.
		int newRow = getPageModel(iPageIndex).addEmpty();
		// start editing this new row
		m_tPages[iPageIndex].changeSelection(newRow, 2, false, false);
		if (m_tPages[iPageIndex].editCellAt(newRow, 2))
			m_tPages[iPageIndex].getEditorComponent().requestFocus();
		setDirtyFlag(true);
	}

	/**
	 * Remove all the selected table entries.
	 *
	 * @param iPageIndex the page index.
	 */
	private void action_Remove(int iPageIndex)
	{
		// The dialog is marked dirty and any open editor is dropped only when the model reports
		// that it removed something; with no selection nothing changes.
		boolean ret = getPageModel(iPageIndex).removeSelected();
		if(ret) {
			setDirtyFlag(true);
			m_tPages[iPageIndex].removeEditor();
		}
	}

	/**
	 * Reset to default the current parameter.
	 *
	 * @param rtdButton the "Reset to default" button
	 * @param iPageIndex the page index.
	 */
	private void action_resetToDefault(JButton rtdButton, int iPageIndex) {
		// The lowest selected row stands for the current parameter; -1 means no selection, and
		// then the method does nothing.
		final int row = m_tParamPages[iPageIndex].getSelectionModel().getMinSelectionIndex();
		if (row != -1) {
			Parameter parm = (Parameter)getParamPageModel(iPageIndex).getItem(row);
			if (parm != null) {
				parm.setToDefault();
				setDirtyFlag(true);
				rtdButton.setEnabled(false);
			}
			// Dropping the editor and firing an update for this row makes the cell redraw with the
			// restored default instead of a value still held in an editor.
			m_tParamPages[iPageIndex].removeEditor();
			getParamPageModel(iPageIndex).fireTableRowsUpdated(row, row);
			m_tParamPages[iPageIndex].requestFocus();
		}
	}

	/**
	 * Handle the "Test" button click.
	 *
	 * @param testButton the "Test" button
	 * @param iPageIndex the page index.
	 */
	private void action_Test(JButton testButton, int iPageIndex) {
		// A cell being edited is committed first so the test runs against the value shown, not the
		// value stored before the edit.
		TableCellEditor ed = m_tParamPages[iPageIndex].getCellEditor();
		if (ed!=null)
			ed.stopCellEditing();
		
		final int row = m_tParamPages[iPageIndex].getSelectionModel().getMinSelectionIndex();
		if (row != -1) {
			Parameter parm = (Parameter)getParamPageModel(iPageIndex).getItem(row);
			if (parm != null) {
				CRConfigFrame.getInstance().runTestAction(parm);
			}
		}
	}

	/**
	 * The Cancel button was selected so discard any parameter changes.
	 */
	final void action_Cancel()
	{
		// Parameter changes are rolled back only when the model is dirty; in either case the
		// dialog is disposed.
		if (m_dataModel.isDirty())
			m_dataModel.cancelParamChanges();
		
		terminate();
	}

	/**
	 * The OK button was pressed so validate and update the data
	 * model.
	 */
	private void action_OK()
	{
		// With nothing changed, OK only closes; no validation or save happens.
		if (!m_dataModel.isDirty())
		{
			terminate();
			return;
		}

		try
		{
			// All pages save into this one element. It reaches DataManager only after every page
			// has passed, so a validation failure returns before setLocaleDocument.
			Element rootElement = DataManager.getInstance().getLocaleMapsElement();

			// make sure the control tabs are valid
            int i = 0;
			for (i = 0; i < m_dataModel.getTabCount(); i++)
			{
				// Open edits are committed before validating, so the value in an editor is checked
				// and saved.
				TableCellEditor ed = m_tPages[i].getCellEditor();
				if (ed!=null)
					ed.stopCellEditing();
				
				// On the first invalid control page, its tab is brought forward, column 1 of the
				// error row is selected, the error is shown and the dialog stays open. Pages
				// before it have already been saved into rootElement by then.
				if (!getPageModel(i).isValid())
				{
					m_tabPane.setSelectedIndex(i);
					m_tPages[i].changeSelection(getPageModel(i).getLastErrorRow(), 1, false, false);
					m_tPages[i].requestFocus();

					Object[] args = {CnfgResource.getMessage("Message.globalConfiguration.validation.error.notification"),
						CnfgResource.getMessage("Message.globalConfiguration.validation.error.resolution")};
					DialogMessage.showDialog(args,
										     DialogMessage.DEFAULT_CAPTION,
											 DialogMessage.ICON_ERROR,
											 DialogMessage.OPTS_NOARGS,
											 0);
					return;
				}
				
				// There was no error, so save off the data
				getPageModel(i).save(rootElement);
			}

			for (i = 0; i < m_dataModel.getParamTabCount(); i++)
			{
				TableCellEditor ed = m_tParamPages[i].getCellEditor();
				if (ed!=null)
					ed.stopCellEditing();

				if (!getParamPageModel(i).isValid())
				{
					// Parameter page i lives at tab getTabCount()+i; with 2 control pages, page 0
					// is tab 2.
					m_tabPane.setSelectedIndex(m_dataModel.getTabCount() + i);
					m_tParamPages[i].changeSelection(getParamPageModel(i).getLastErrorRow(), 
		    										 getParamPageModel(i).getLastErrorCol(),
													 false, 
							    					 false);
					m_tParamPages[i].requestFocus();

					// Unlike the control pages, parameter pages supply their own error text and
					// also the error column to select.
					DialogMessage.showDialog(getParamPageModel(i).getLastErrorMessage(),
										     DialogMessage.DEFAULT_CAPTION,
										     DialogMessage.ICON_ERROR,
										     DialogMessage.OPTS_NOARGS,
										     0);
					return;
				}

				// There was no error, so save off the data
				getParamPageModel(i).save(rootElement);
			}

			DataManager.getInstance().setLocaleDocument(rootElement.getDocument());
			terminate();
		}
		catch (DataManagerException e)
		{
			// A data layer failure is logged and shown, and the dialog stays open so the user can
			// retry or cancel.
			CnfgLog.error(e);
			DialogMessage.showDialog(e.getMessage(),
									 DialogMessage.DEFAULT_CAPTION,
									 DialogMessage.ICON_ERROR,
									 DialogMessage.OPTS_NOARGS,
									 0);
		}
	}

    /**
     * Cleanup and dispose of the dialog.
     */
    private void terminate() 
	{
        dispose();
    }

	/**
	 * A renderer class to give feedback to the user over the customization column.
	 */
	private static class RendererCustomizeColumn extends JLabel implements TableCellRenderer
	{
		private Icon[] m_images;
		public RendererCustomizeColumn()
		{
			// Icon 0 is shown for valid rows and icon 1 for rows in error.
			if (m_images == null)
			{
				m_images = new Icon[2];
				m_images[0] = CnfgImageLoader.loadIcon("mnu_null.gif");
				m_images[1] = CnfgImageLoader.loadIcon("parameter_error.gif");
			}

			setHorizontalAlignment(JLabel.CENTER);
			setVerticalAlignment(JLabel.CENTER);
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(JTable table,
													   Object value,
													   boolean isSelected, 
													   boolean hasFocus, 
													   int row,
													   int column)
		{
            // Only a Boolean false marks an error. Null, true or any other type shows the neutral
            // icon, and the tooltip from the model's error message is set only in the error case.
            if (value != null && value.getClass() == Boolean.class && !((Boolean)value).booleanValue())
			{
                setIcon(m_images[1]);
				MappingBaseModel.emTableModel model = (MappingBaseModel.emTableModel)table.getModel();
				setToolTipText(model.getErrorMessage(row));
			}
			else
			{
                setIcon(m_images[0]);
			}

			if (isSelected)
			{
                // Selected cells use the highlight colours only while the table has focus,
                // otherwise the control colours, so a selection in an unfocused table is shown
                // muted.
                if (table.hasFocus())
				{
                    setBackground(SystemColor.textHighlight);
                    setForeground(SystemColor.textHighlightText);
				}
				else
				{
                    setBackground(SystemColor.control);
                    setForeground(SystemColor.controlText);
				}
			}
			else 
			{
				if (CnfgUtils.isWindowsPlatform()) {
					setBackground(SystemColor.window);
					setForeground(SystemColor.windowText);
				}
				else {
					setBackground(Color.white);
					setForeground(Color.black);
				}
			}
			return this;
		}
	}

	/**
	 * emParamTable.
	 */
	protected static class emParamTable extends CnfgTable {
		JButton m_resetToDefaultButton;
		JButton m_testButton;
		private final DialogMappingBase m_dialog;

		/**
		 * The Escape binding found in the inherited key map is wrapped in FilteredAction, so
		 * Escape cancels a cell edit when one is open and otherwise cancels the whole dialog.
		 */
		public emParamTable(DialogMappingBase dialog, Dialog parent, CnfgTableModel dataModel, JButton rtdButton, JButton tButton) {
			super(parent, dataModel);
			m_dialog = dialog;

			setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
			m_resetToDefaultButton = rtdButton;
			m_testButton = tButton;
			
			InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
			ActionMap am = getActionMap(); 

			KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			Action escAction = am.get(im.get(esc));
			Action newAction = new FilteredAction(m_dialog, this, escAction);

			im.put(esc, "CNFGCancelEditing"); 
			am.put("CNFGCancelEditing", newAction);
		}

		public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
			// Both buttons are refreshed for the row being selected before the selection moves, so
			// they always match the new parameter.
			Parameter parm = (Parameter)((CnfgTableModel)getModel()).getItem(rowIndex);
			refreshResetToDefaultButton(parm);
			refreshTestButton(parm);
			super.changeSelection(rowIndex,columnIndex,toggle,extend);
		}

		public void valueChanged(CnfgValueChangedEvent e)
		{
            Object obj = e.getSource();
            // A change event from a Parameter refreshes both buttons, so editing a value back to
            // its default disables Reset at once.
            if (obj!=null && Parameter.class.isInstance(obj)) {
				refreshResetToDefaultButton( (Parameter)obj);
				refreshTestButton( (Parameter)obj);
			}
            super.valueChanged(e);
		}

		private void refreshResetToDefaultButton(Parameter parm)
		{
			// Reset is enabled only when the parameter has a default and its current value differs
			// from it; a null parameter or one without a default disables it.
			if (parm!=null && parm.hasDefault()) {
				if (!parm.isDefault())
					m_resetToDefaultButton.setEnabled(true);
				else 
					m_resetToDefaultButton.setEnabled(false);
			}
			else
				m_resetToDefaultButton.setEnabled(false);
		}

		private void refreshTestButton(Parameter parm) {
			// Test is enabled when the parameter has one or more test actions, otherwise disabled.
			ArrayList actionElems = parm.getTestActions();
			boolean bRetValue = false;

			if (actionElems.size() > 0)
				bRetValue = true;
			m_testButton.setEnabled(bRetValue);
		}
	}

	/**
	 * emTable.
	 */
	protected static class emTable extends JTable
	{
		/**
		 * m_prevRow and m_prevColumn hold the one cell treated as selected; -1 means none yet. The
		 * Select*Cell actions read them to move from that cell.
		 */
		private int m_browseColumn;
		private int m_prevColumn;
		private int m_prevRow;
		private final DialogMappingBase m_dialog;
		public emTable(DialogMappingBase dlg, MappingBaseModel.emTableModel model, JComponent nextFocus)
		{
			super(model);
			m_dialog = dlg;
			
			m_browseColumn = -1;
			m_prevColumn = -1;
			m_prevRow = -1;
			setColumnSelectionAllowed(false);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			setNextFocusableComponent(nextFocus);
		
			JTableHeader cHeader = getTableHeader();
			cHeader.setReorderingAllowed(false);
			cHeader.setResizingAllowed(true);
			
			// Column 0 and the custom column, when present, are fixed at 22 pixels. COL_CUSTOM of
			// -1 means the model has no custom column.
			TableColumn tc = cHeader.getColumnModel().getColumn(0);
			tc.setMinWidth(22);
			tc.setMaxWidth(22);
			tc.setResizable(false);
	
			if (model.COL_CUSTOM != -1)
			{
				TableColumn cc = cHeader.getColumnModel().getColumn(model.COL_CUSTOM);
				cc.setMinWidth(22);
				cc.setMaxWidth(22);
				cc.setResizable(false);
			}
			// The icon height plus 2 pixels is applied when it is larger, but setTableRowHeight
			// runs next and sets the height again from the frame's font measurement.
			int rowHeight = m_imageEdit.getIconHeight() + 2;
			if (rowHeight > getRowHeight())
				setRowHeight(rowHeight);
			setTableRowHeight();
			initKeyActionMap();
		}
		
		public void editingStopped( ChangeEvent ce ) {
			super.editingStopped(ce);
			repaint();
		}
		
		public TableCellEditor getCellEditor(int row, int column)
		{
            MappingBaseModel.emTableModel model = (MappingBaseModel.emTableModel)getModel();

			// A value column with a browser class gets an editor built by reflection through the
			// browser's (Container, JTextField, boolean, CnfgButton) constructor. If that fails
			// the error is logged and the default editor from super is used.
			if (column == model.COL_VALUE && model.m_browser != null)
			{
				CnfgButton button = new CnfgButton(m_imageEdit);

                Class[] params = {Container.class, JTextField.class, boolean.class, CnfgButton.class};

                try
				{
                    Constructor c = model.m_browser.getDeclaredConstructor(params);
                    Object[] p = {this.getOwner(), new JTextField(getValueAt(row, column).toString()), Boolean.TRUE, button};
                    return (TableCellEditor) c.newInstance(p);
                }
				catch (Throwable e)
				{
					CnfgLog.error(e);
				}
			}
			else if (column == model.COL_VALUE || column == model.COL_KEY)
			{
                // Key and value cells without a browser are edited in a plain text field seeded
                // with the cell's current text.
                return new EditorBase(getOwner(), new JTextField(getValueAt(row, column).toString()));
			}
			return super.getCellEditor(row , column );
		}
		
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			MappingBaseModel.emTableModel model = (MappingBaseModel.emTableModel)getModel();
			// A fresh renderer is built for each custom-column cell; other columns use the
			// standard renderers.
			if (column == model.COL_CUSTOM)
				return new RendererCustomizeColumn();
			return super.getCellRenderer(row , column );
		}

        protected Container getOwner()
        {
                Container parent = getParent();
                // Climbs the parent chain to the nearest Dialog or Frame, which becomes the owner
                // of popup editors.
                while (!Dialog.class.isInstance(parent) && !Frame.class.isInstance(parent))
                        parent = parent.getParent();
                return (Container) parent;
        }

		private void enableBrowser(int column)
		{
			TableColumn tc = getTableHeader().getColumnModel().getColumn(column);
			tc.setMinWidth(40);
			tc.setMaxWidth(40);
			tc.setResizable(false);
			m_browseColumn = column;
		}
		
		public void setTableRowHeight() {
		    setRowHeight(	CRConfigFrame.getInstance().getMaxHeight(this.getFont()));
		}
		
		public boolean isCellSelected(int row, int col) {
			// Only the single remembered cell counts as selected, so one cell is highlighted
			// instead of the whole row.
			if (row==m_prevRow && col==m_prevColumn)
				return true;
			else
				return false;
		}

		public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
			// A row or column of -1 resets the remembered cell and the real selection to 0,0, so
			// the table never ends up without a current cell.
			if ((rowIndex!=-1) && (columnIndex!=-1)) {
				m_prevColumn=columnIndex; 
				m_prevRow=rowIndex;
				super.changeSelection(rowIndex,columnIndex,toggle,extend);
			} else {
				m_prevColumn=0; // put back to the first column
				m_prevRow=0; // put back to the first row
				super.changeSelection(0,0,false,false);
			}
		}

		private void initKeyActionMap() {
			InputMap im = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT); 
			ActionMap am = getActionMap(); 
	
			KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
			KeyStroke shiftTab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK);
			
			KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			KeyStroke shiftEnter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_MASK);
			// Enter and Tab get the same move-next action, and Shift+Enter and Shift+Tab the same
			// move-back action, replacing JTable's default cell navigation.
			im.put(enter, "CNFGSelectEnterNextCell"); 
			im.put(shiftEnter, "CNFGSelectEnterPreviousCell");
			am.put("CNFGSelectEnterNextCell", new SelectNextCell(this, this));
			am.put("CNFGSelectEnterPreviousCell", new SelectPreviousCell(this, this));
			
			im.put(tab, "CNFGSelectTabNextCell"); 
			im.put(shiftTab, "CNFGSelectTabPreviousCell");
			am.put("CNFGSelectTabNextCell", new SelectNextCell(this, this));
			am.put("CNFGSelectTabPreviousCell", new SelectPreviousCell(this, this));

			KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
			// The existing Escape action is looked up before the key map entry is replaced, so
			// FilteredAction can still forward to it while a cell is being edited.
			Action escAction = am.get(im.get(esc));
			Action newAction = new FilteredAction(m_dialog, this, escAction);
			im.put(esc, "CNFGCancelEditing"); 
			am.put("CNFGCancelEditing", newAction);
		}

		static class SelectNextCell extends AbstractAction {
			JTable table;
			public SelectNextCell(emTable owner, JTable aTable) {
				this.owner = owner;
				table = aTable;
			}
			public void actionPerformed(ActionEvent ae) {
				if (table.isEditing()) {
					TableCellEditor cellEdit = table.getCellEditor();
					// If the editor refuses to stop, for example on an invalid value, the move is
					// abandoned and editing continues.
					if (!cellEdit.stopCellEditing())
						return;
				}

				int rowIndex = -1;
				int columnIndex = -1;
				MappingBaseModel.emTableModel model = (MappingBaseModel.emTableModel)table.getModel();

				if (owner.m_prevColumn != -1 && owner.m_prevRow != -1) {
					columnIndex = owner.m_prevColumn;
					rowIndex = owner.m_prevRow;
					// Moving past the value column wraps to column 0 of the next row, and the last
					// row wraps to row 0. With value column 3 and custom column 1, (2,0) goes to
					// (2,2) and (2,3) goes to (3,0).
					if (owner.m_prevColumn >= model.getColValue()) {
						columnIndex = 0;
						if (rowIndex == (model.getRowCount() - 1)) {
							rowIndex = 0;
						} else
							rowIndex++;
					} else {
						columnIndex++;
						if (columnIndex == model.COL_CUSTOM)
							columnIndex++;
					}
					// table is the owning emTable, so this call goes through its changeSelection
					// and updates m_prevRow and m_prevColumn for the next move.
					table.changeSelection(rowIndex, columnIndex, false, false);
					return;
				} else
					table.changeSelection(0, 0, false, false);
			}
			private final emTable owner;
		}

		static class SelectPreviousCell extends AbstractAction {
			JTable table;
			public SelectPreviousCell(emTable owner, JTable aTable) {
				this.owner = owner;
				table = aTable;
			}
			public void actionPerformed(ActionEvent ae) {
				if (table.isEditing()) {
					TableCellEditor cellEditor = table.getCellEditor();
					if (!cellEditor.stopCellEditing())
						return;
				} 
				int rowIndex = -1;
				int columnIndex = -1;
				MappingBaseModel.emTableModel model = (MappingBaseModel.emTableModel) table.getModel();
				if (owner.m_prevColumn != -1 && owner.m_prevRow != -1) {
					columnIndex = owner.m_prevColumn;
					rowIndex = owner.m_prevRow;
					// At column 0 the move wraps to the value column of the previous row, and row
					// 0 wraps to the last row. With value column 3 and custom column 1, (2,2) goes
					// to (2,0) and (2,0) goes to (1,3).
					if (owner.m_prevColumn <= 0) {
						columnIndex = model.getColValue();
						if (rowIndex == 0)
							rowIndex = model.getRowCount() - 1;
						else
							rowIndex--;
					} else {
						columnIndex--;
						// The custom column is skipped so it is never a stop when moving
						// backwards.
						if (columnIndex == model.COL_CUSTOM)
							columnIndex--;
					}
					table.changeSelection(rowIndex, columnIndex, false, false);
					return;
				} else
					table.changeSelection(0, 0, false, false);
			}
			private final emTable owner;
		}
	}

	/**
	 * FilteredAction.
	 */
	public static class FilteredAction extends AbstractAction {
		Action myaction;
		JTable mytable;
		private final DialogMappingBase m_dialog;
		public FilteredAction(DialogMappingBase dialog, JTable comp, Action action) {
			m_dialog = dialog;
			mytable = comp;
			myaction = action;
		}
		public void actionPerformed(ActionEvent e) {
			// While a cell is being edited, Escape goes to the wrapped action; otherwise it closes
			// the dialog through action_Cancel, rolling back dirty parameter changes.
			if (mytable.isEditing()) {
				myaction.actionPerformed(e);
			} else
				m_dialog.action_Cancel();
		}
	}
}
