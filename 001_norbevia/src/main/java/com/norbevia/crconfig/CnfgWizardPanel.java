package com.norbevia.crconfig;

import com.norbevia.crconfig.data.ArrayParameter;
import com.norbevia.crconfig.data.CnfgAction;
import com.norbevia.crconfig.data.CnfgActionEngine;
import com.norbevia.crconfig.data.CnfgActionOld;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.ICnfgAction;
import com.norbevia.crconfig.data.Option;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.PathParameter;
import com.norbevia.crconfig.data.WizardActionTarget;
import com.norbevia.crconfig.data.WizardPageData;
import com.norbevia.crconfig.data.WizardParameterData;
import com.norbevia.crconfig.data.WizardTemplatedParameterData;
import com.norbevia.i18n.ui.I18NTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Wizard page panel that also serves as the listener for its own buttons and editors and as the
 * client of the engine that runs silent tasks.
 */
public class CnfgWizardPanel extends JPanel
   implements ItemListener, ActionListener, ICnfgActionClient
{
   /**
    * Each constructor sets exactly one of these two host references; code that needs the host
    * checks the frame first and falls back to the dialog.
    */
   protected CnfgWizardFrame m_parentFrame = null;
   protected CnfgWizardDialog m_parentDialog = null;
   private CnfgWizard m_wizard;
   // buttons
   protected CnfgButton m_buttonBack, m_buttonNext, m_buttonCancel, m_buttonFinish, m_buttonHelp;
   // panels
   protected JPanel m_bottomPanel, m_topPanel, m_contentPanel;
   // the following variables define the choices for entry page
   private ButtonGroup m_entryOPGroup;
   /**
    * Name field of the create/switch section, built by addEntryPageCreateNewSection; getNewName
    * returns null until an entry page has been shown.
    */
   private CnfgField m_entryNewNameText;
   /**
    * Type combo whose item at index i is the display text of m_entryTypeChoices[i].
    */
   private CnfgComboBox m_entryNewTypeCB;
   /**
    * Option objects in the same sorted order as the type combo's items, so a selected index maps
    * straight back to an Option.
    */
   private Object[]  m_entryTypeChoices;
   /**
    * Edit combo whose items are instance names in the order of m_entryEditChoices.
    */
   private CnfgComboBox m_entryEditCB;
   /**
    * WizardPageData instances matching the edit combo's items index by index.
    */
   private Object[]  m_entryEditChoices;
   /**
    * Delete combo built the same way as the edit combo.
    */
   private CnfgComboBox m_entryDeleteCB;
   /**
    * WizardPageData instances matching the delete combo's items index by index.
    */
   private Object[]  m_entryDeleteChoices;
   // currently displayed setting in entry page
   private WizardPageData m_currentPage;
   // action(s) failed flag
   private boolean m_failedTasks;
   // show background
   boolean showBackground = false;
   // default frame dimension constants
   private static final int MIN_WIDTH = 500;
   /**
    * Used as both the minimum and the preferred size of the panel, 500 by 570 pixels.
    */
   private static final int MIN_HEIGHT = 570;

   /**
    * Horizontal padding reused for panel borders, the struts between buttons, the logo centering
    * formula and the end label's insets.
    */
   private int LEFT_MARGIN = 7;
   private int RIGHT_MARGIN = 7;

   // output messages of executed tasks
   private ArrayList m_sTaskOutput = new ArrayList();
   
   private boolean m_cancellable;

   /**
    * Parameter and action classes resolved once by name in the static block; isInstance checks
    * accept subclasses, while the masking in the settings summaries compares getClass() for an
    * exact match.
    */
   static Class pathParameterClass;
   static Class credentialParameterClass;
   static Class systemPasswordParameterClass;
   static Class booleanParameterClass;
   static Class arrayParameterClass;
   static Class templatedParameterClass;
   static Class cnfgActionSaveClass;
   static Class cnfgActionOldClass;
   static Class wizardPageDataClass;
   
   /**
    * constructor for a wizard panel in a wizard frame
    * @param parent a user interface container
    * @param cw a configuration wizard object
    */
   public CnfgWizardPanel(CnfgWizardFrame parent, CnfgWizard cw)
   {
      m_parentFrame = parent;
      // The host reference is assigned before initPanel so it is already in place when the UI is
      // generated.
      initPanel(cw);
   }

   /**
    * constructor for a wizard panel in a wizard dialog
    * @param parent a user interface container
    * @param cw a configuration wizard object
    */
   public CnfgWizardPanel(CnfgWizardDialog parent, CnfgWizard cw)
   {
      m_parentDialog = parent;
      initPanel(cw);
   }

   /**
    * initializes a wizard panel
    * @param cw a configuration wizard object
    */
   private void initPanel(CnfgWizard cw)
   {
      m_wizard = cw;
      generateUI();
   }

   /**
    * gets the wizard parent container of "this"
    * @return the wizard's user interface container
    */
   private Container getParentContainer()
   {
      // Returns the frame when one was given, otherwise the dialog; complex editors use it as
      // their owner container.
      if (m_parentFrame != null)
         return m_parentFrame;
      else
         return m_parentDialog;
   }

   /**
    * gets the wizard associated with "this"
    * @return the configuration wizard object associated with "this"
    */
   public CnfgWizard getWizard()
   {
      return m_wizard;
   }

   /**
    * gets the name of a wizard instance being created
    * from the wizard user interface
    */
   public String getNewName()
   {
      // Reads the live field text, not the newName parameter value that seeded the field.
      if (m_entryNewNameText != null)
         return m_entryNewNameText.getText();
      return null;
   }

   /**
    * gets the type/class of a wizard instance being created
    * from the wizard user interface
    */
   public Option getNewType()
   {
      int index = -1;
      // The combo index doubles as the index into m_entryTypeChoices because both are filled in
      // one pass over the same sorted map; -1 (nothing selected) yields null.
      if (m_entryNewTypeCB != null && m_entryTypeChoices != null)
      {
         index = ((CnfgComboBox)m_entryNewTypeCB).getSelectedIndex();
         if (index != -1)
            return (Option)m_entryTypeChoices[index];
      }

      return null;
   }

   /**
    * gets the wizard instance which is being edited
    * from the wizard user interface
    */
   public WizardPageData getEditPage()
   {
      int index = -1;
      if (m_entryEditCB != null && m_entryEditChoices != null)
      {
         index = ((CnfgComboBox)m_entryEditCB).getSelectedIndex();
         // The edit combo is added to the layout only when there are two or more instances, but it
         // still holds index 0 when there is one, so this returns that single instance even though
         // no combo is visible.
         if (index != -1)
            return (WizardPageData)m_entryEditChoices[index];
      }

      return null;
   }

   /**
    * gets the wizard instance which is being removed
    * from the wizard user interface
    */
   public WizardPageData getDeletedPage()
   {
      int index = -1;
      if (m_entryDeleteCB != null && m_entryDeleteChoices != null)
      {
         index = ((CnfgComboBox)m_entryDeleteCB).getSelectedIndex();
         // Same index-to-array lookup as the edit combo, against the delete choices.
         if (index != -1)
            return (WizardPageData)m_entryDeleteChoices[index];
      }

      return null;
   }

   /**
    * gets the wizard instance from which a user switches
    * from the wizard user interface
    */
   public WizardPageData getSwitchFromPage()
   {
      // Holds the instance shown in the entry page's current-settings area, which is the first
      // instance in collated name order, or null when there are none.
      return m_currentPage;
   }
   
   /**
    * whether the "Finish" button is currently enabled
    */
   public boolean isFinishPage()
   {
      // refreshBottomPanel enables Finish only for the last page, so this tells callers whether
      // the last page is showing.
      return m_buttonFinish.isEnabled();    
   }

   /**
    * create and layout the major panels of a configuration wizard
    */
   private void generateUI()
   {
      // Top panel takes the centre and the button bar the south edge of a BorderLayout; the
      // content inside the top panel is built later by refresh.
      setLayout(new BorderLayout());
      setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
      setPreferredSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));

      createTopPanel();
      createBottomPanel();

      add(m_topPanel, BorderLayout.CENTER);
      add(m_bottomPanel, BorderLayout.SOUTH);

      //
      // Add a focus listener so that when we gain focus,
      // we automatically transfer focus to the first available
      // component.
      //
      FocusAdapter focusAdapter = new FocusAdapter()
      {
         // When the panel itself receives focus it moves focus on to the next component, so
         // refresh's grabFocus ends up in the page's first focusable control.
         public void focusGained(FocusEvent e)
         {
            transferFocus();
         }
      } ;
      addFocusListener(focusAdapter);
   }

   /**
    * set the font for buttons displayed on the bottom panel
    * @param f user interface font
    */
   public void setButtonFont(Font f)
   {
      m_buttonBack.setFont(f);
      m_buttonNext.setFont(f);
      m_buttonCancel.setFont(f);
      m_buttonFinish.setFont(f);
      m_buttonHelp.setFont(f);
   }

   /**
    * create the panel which is at the bottom of wizard user interface
    * all available control buttons are displayed here
    */
   private void createBottomPanel()
   {
      m_bottomPanel = new JPanel();
      m_bottomPanel.setLayout(new BoxLayout(m_bottomPanel, BoxLayout.Y_AXIS));
      // Only the left and right margins get padding; vertical spacing comes from the button row's
      // own 7-pixel border.
      m_bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, 0, RIGHT_MARGIN));

      JPanel buttonPanel = new JPanel();
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 7, 0));

      if (showBackground)
         m_bottomPanel.setBackground(Color.cyan);
         
      // Each label is looked up first and the accelerator is read right after it, so the pair must
      // stay in this order; Cancel uses a key without an accelerator and gets none.
      m_buttonBack = new CnfgButton(CnfgResource.getMessage("Label.ButtonBack"), CnfgResource.getLastAccelerator());
      m_buttonNext = new CnfgButton(CnfgResource.getMessage("Label.ButtonNext"), CnfgResource.getLastAccelerator());
      m_buttonCancel = new CnfgButton(CnfgResource.getMessage("Label.ButtonCancel.NoAccelerator"));
      m_buttonFinish = new CnfgButton(CnfgResource.getMessage("Label.ButtonFinish"), CnfgResource.getLastAccelerator());
      m_buttonHelp = new CnfgButton(CnfgResource.getMessage("Menu.help"), CnfgResource.getLastAccelerator());

      // The glue after Help pushes Help to the left edge and the other buttons to the right, with
      // a strut separating Cancel from Back and Back/Next from Finish.
      buttonPanel.add(m_buttonHelp);
      buttonPanel.add(Box.createGlue());
      buttonPanel.add(m_buttonCancel);
      buttonPanel.add(Box.createHorizontalStrut(LEFT_MARGIN));
      buttonPanel.add(m_buttonBack);
      buttonPanel.add(m_buttonNext);
      buttonPanel.add(Box.createHorizontalStrut(RIGHT_MARGIN));
      buttonPanel.add(m_buttonFinish);

      m_buttonBack.addActionListener(this);
      m_buttonNext.addActionListener(this);
      m_buttonCancel.addActionListener(this);
      m_buttonFinish.addActionListener(this);
      m_buttonHelp.addActionListener(this);

      JSeparator sep = new JSeparator();
      m_bottomPanel.add(sep);
      m_bottomPanel.add(buttonPanel);
   }

   /**
    * create the top panel which is at the top of wizard user interface.
    * The top panel contains two parts: one for displaying the logo icon
    * and the other for displaying wizard information and user inputs
    */
   private void createTopPanel()
   {
      m_topPanel = new JPanel();
      m_topPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      m_topPanel.setLayout(new BorderLayout());

      // The logo width is read once here and used by the resize listener below to keep the banner
      // centred.
      Icon logoIcon = CnfgImageLoader.loadIcon("wizard_banner_generic.gif");
      JLabel iconLabel = new JLabel(logoIcon);
      iconLabel.setHorizontalAlignment(SwingConstants.LEFT);

      int logoWidth = logoIcon.getIconWidth();

      JPanel iconPanel = new JPanel();
      iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
      iconPanel.add(iconLabel);

      JPanel headerPanel = new JPanel();
      headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
      headerPanel.add(iconPanel);
      headerPanel.add(new JSeparator());
      //
      //Add a component listener to keep our wizard logo to 
      //a fixed value.
      //
      headerPanel.addComponentListener(new ComponentAdapter() 
      {
          public void componentResized(ComponentEvent evt) 
          {
              // The left border equals half of the width left over after the logo and the left
              // margin; for a 500-pixel header and a 300-pixel logo that is (500 - 307) / 2 = 96
              // pixels.
              int headerWidth = evt.getComponent().getWidth();
              int avail = headerWidth - (logoWidth + LEFT_MARGIN);
              int half = avail / 2;
              iconPanel.setBorder(BorderFactory.createEmptyBorder(0, half, 0, 0));
          }
      });

      // The content panel must exist before it is added below; refreshContentPanel later clears
      // and refills it for each page.
      createContentPanel();
      m_topPanel.add(headerPanel, BorderLayout.NORTH);
      m_topPanel.add(m_contentPanel, BorderLayout.CENTER);
   }

   /**
    * create the panel which is part of the top panel of wizard user interface.
    * This is a panel containing wizard information and user inputs
    */
   private void createContentPanel()
   {
      m_contentPanel = new JPanel();
      // Starts empty; each refresh replaces its layout and children.
      m_contentPanel.setBorder(BorderFactory.createEmptyBorder(0, LEFT_MARGIN, 0, RIGHT_MARGIN));

      if (showBackground)
         m_contentPanel .setBackground(Color.red);
   }

   /**
    * add wizard information into the provided panel using the given constraints
    *
    * @param parentPanel the panel used for adding wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    */
   protected void addHelpInfo(JPanel parentPanel, GridBagConstraints c, GridBagLayout gridBag, String helpText)
   {
      // use own JTextArea to make it not focus traversable
      I18NTextArea cDesc = new JTextAreaEx(this);
      // The text area comes from JTextAreaEx, so it is read-only and wraps at word boundaries
      // inside the scroll pane.
      cDesc.setText(helpText);

      JScrollPane infoScrollPane = new JScrollPane();
      JViewport cInfoView = infoScrollPane.getViewport();
      infoScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(4,4,4,4));
      infoScrollPane.setOpaque(true);
      // Horizontal scrolling is turned off so long lines wrap to the viewport width and only a
      // vertical bar can appear.
      infoScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

      //IF ON WINDOWS, UPDATE THE POTENTIALLY CHANGED COLOR.
      if (CnfgUtils.isWindowsPlatform())
      {
          cInfoView.setBackground(SystemColor.window);
          infoScrollPane.setBackground(SystemColor.window);
      }
      else
      {
          cInfoView.setBackground(Color.white);
          infoScrollPane.setBackground(Color.white);
      }

      // Adding the text area to the viewport makes it the scrolled view.
      cInfoView.add(cDesc);

      c.insets = new Insets(1, 0, 6, 0);
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.weightx = 1.0;
      // A vertical weight of 10 makes this scroll pane take most of the spare height, against 0.1
      // for the end label that refreshContentPanel adds.
      c.weighty = 10.0;
      c.fill = GridBagConstraints.BOTH;
      gridBag.setConstraints(infoScrollPane, c);
      parentPanel.add(infoScrollPane);
      if (showBackground)
         infoScrollPane.setBorder(BorderFactory.createLineBorder(Color.yellow));

      // Vertical weight is put back to zero because the caller goes on using the same constraints
      // object, and later components would otherwise stretch too.
      c.weighty = 0.0;
   }

   /**
    * add one wizard description information into the provided panel using
    * the given constraints
    * @param parentPanel the panel used for adding wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param desc wizard description
    */
   private void addDescriptionInfo(JPanel parentPanel, GridBagConstraints c, GridBagLayout gridBag, String desc)
   {
      // Null or empty descriptions add nothing, so parameters without one take no extra row.
      if (desc == null || desc.length() == 0)
         return;

      // use own JTextArea to make it not focus traversable
      I18NTextArea cDesc = new JTextAreaEx(this);
      cDesc.setText(desc);
      // Copying the content panel's background lets the read-only text area look like a wrapped
      // label.
      cDesc.setBackground(m_contentPanel.getBackground());

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.weightx = 1.0;
      c.insets = new Insets(0, 0, 2, 0);
      gridBag.setConstraints(cDesc, c);
      parentPanel.add(cDesc);
   }

   /**
    * add a labelled text field into the provided panel using
    * the given constraints
    * @param parentPanel the panel to be populated with wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param label text field label
    * @param text initial text
    */
   private void addTextField(JPanel parentPanel, GridBagConstraints c, GridBagLayout gridBag,
                             String label, String text, WizardParameterData wParam)
   {
      // The label key is resolved in the parameter's own message base; an empty or missing result
      // falls back to showing the key itself without a mnemonic.
      String msgBase = wParam.getParam().getMsgBase();
      String sLabel = CnfgUIDocResource.getMessage(label, msgBase);
      // The field starts with the parameter's current value as text.
      CnfgField cTextField = new CnfgField(1, 1, 400, text);
      cTextField.setEditable(true);

      c.fill = GridBagConstraints.HORIZONTAL ;

      CnfgLabel cLabel = null;
      if (sLabel == null || sLabel.length() == 0)
         cLabel = new CnfgLabel(300, label, cTextField);
      else
      {
         char accKey = CnfgUIDocResource.getLastAccelerator();
         cLabel = new CnfgLabel(300, sLabel, accKey, cTextField);
      }

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(1, 0, 0, 0);
      gridBag.setConstraints(cLabel, c);
      parentPanel.add(cLabel);

      if (showBackground)
         cLabel.setBorder(BorderFactory.createLineBorder(Color.black));
         
      String descInfo = wParam.getParam().getDesc();
      // The description is placed between the label and the field, so it reads under the label and
      // above the input.
      addDescriptionInfo(parentPanel, c, gridBag, descInfo);

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(0, 0, 6, 0);
      gridBag.setConstraints(cTextField, c);
      parentPanel.add(cTextField);

      if (showBackground)
         cTextField.setBackground(Color.magenta);
         
      // Handing the field to the parameter is what ties this editor to the parameter once the page
      // is done.
      wParam.addComponent(cTextField);
   }

   /**
    * Checkboxes from addCheckBox report here, but nothing happens on a toggle; checkbox state has
    * no immediate effect on other controls.
    */
   public void itemStateChanged(ItemEvent e)
   {
   }

   /**
    * add a property editor where editor type and content are specified
    * by the provided arguments
    * @param editorType specification of editor type
    * @param args an array of objects which contain editor content and
    *             optional editor display style
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param parentPanel the panel used for adding wizard information
    */
   private void addPropertyEditor(String editorType, Object[] args, GridBagConstraints c,
                                  GridBagLayout gridBag, JPanel parentPanel,
                                  WizardParameterData wParam)
   {
      JPanel innerPanel = new JPanel();
      // The inner panels and the caller's panel all use one GridBagLayout object, which works
      // because it keeps constraints per component.
      innerPanel.setLayout(gridBag);

      // Indentation is a count of blank icon labels placed before the editor; with indent 2 the
      // loop puts them in columns 0 and 1, and the editor panel then goes in column 2.
      int indent = wParam.getLayoutSettings("indent");
      for (int i = indent; i > 0; i-- )
      {
         JLabel tlabel = new JLabel(CnfgImageLoader.loadIcon("none.gif"));
         c.gridx = indent-i;
         c.gridy = 0;
         c.insets = new Insets(0, 0, 0, 0);
         c.weightx = 0.0;
         gridBag.setConstraints(tlabel, c);
         innerPanel.add(tlabel);
      }

      JPanel innerEditorPanel = new JPanel();
      innerEditorPanel.setLayout(gridBag);

      // The editor type is matched case-insensitively and must come with the exact number of
      // arguments; a mismatch leaves the editor panel empty and only the indentation row is added.
      if (editorType.equalsIgnoreCase("checkbox") && (args.length == 2))
      {
         String label = (String)args[0];
         // Only the exact string "true" selects the box; any other text leaves it cleared.
         boolean selection = ((String)args[1]).equals("true")?true:false;
         addCheckBox(label, selection, c, gridBag, innerEditorPanel, wParam);
      }
      else if (editorType.equalsIgnoreCase("textfield") && (args.length == 2))
      {
         String label = (String)args[0];
         String sValue = (String)args[1];
         addTextField(innerEditorPanel, c, gridBag, label, sValue, wParam);
      }
      else if (editorType.equalsIgnoreCase("radiobutton") && (args.length == 3))
      {
         String label = (String)args[0];
         Map values = (Map)args[1];
         Object oValue = (String)args[2];
         addRadioButtonEditor(label, values, oValue, innerEditorPanel, c, gridBag, wParam);
      }
      else if (editorType.equalsIgnoreCase("complexeditor") && (args.length == 2))
      {
         String label = (String)args[0];
         String type = (String)args[1];
         addComplexEditor(innerEditorPanel, c, gridBag, label, wParam, type);
      }
      else if (editorType.equalsIgnoreCase("customradio") && (args.length == 1))
      {
         String label = (String)args[0];
         addCustomRadioButtonEditor(label, innerEditorPanel, c, gridBag, wParam);
      }
      else if (editorType.equalsIgnoreCase("combobox") && (args.length == 3))
      {
         String label = (String)args[0];
         Map values = (Map)args[1];
         Object oValue = (String)args[2];
         addComboBox(label, values, oValue, innerEditorPanel, c, gridBag, wParam);
      }

      c.gridx = indent;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(0, 0, 0, 0);
      c.weightx = 1.0;
      gridBag.setConstraints(innerEditorPanel, c);
      innerPanel.add(innerEditorPanel);


      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      // Layout settings add 5 pixels per step above and below a 3-pixel base; a top setting of 2
      // gives a 13-pixel top inset.
      c.insets = new Insets(3 + wParam.getLayoutSettings("top") * 5, 0, 3 + wParam.getLayoutSettings("bottom") * 5, 0);
      gridBag.setConstraints(innerPanel, c);
      parentPanel.add(innerPanel);
   }

   /**
    * add a checkbox based on the specified label and initial selection
    * @param label property label
    * @param selection initial selection
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param parentPanel the panel to be populated with wizard information
    */
   private void addCheckBox(String label, boolean selection, GridBagConstraints c,
                            GridBagLayout gridBag, JPanel parentPanel,  WizardParameterData wParam)
   {
      String msgBase = wParam.getParam().getMsgBase();
      String sLabel = CnfgUIDocResource.getMessage(label, msgBase);

      String descInfo = wParam.getParam().getDesc();
      // Unlike the text field, the description comes before the checkbox here, since the checkbox
      // carries its own label.
      addDescriptionInfo(parentPanel, c, gridBag, descInfo);
      
      JCheckBox cCheckBox = null;
      if (sLabel == null || sLabel.length() == 0)
         cCheckBox = new JCheckBox(label, selection);
      else
      {
         char accKey = CnfgUIDocResource.getLastAccelerator();
         cCheckBox = new JCheckBox(sLabel, selection);
         // The mnemonic comes from the label lookup just made, and is set only when that lookup
         // returned text.
         cCheckBox.setMnemonic(accKey);
      }

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.weightx = 1.0;
      c.insets = new Insets(0, 0, 0, 0);
      gridBag.setConstraints(cCheckBox, c);
      parentPanel.add(cCheckBox);

      wParam.addComponent(cCheckBox);

      // Registers this panel, whose itemStateChanged does nothing, so toggling only changes the
      // box's own state.
      cCheckBox.addItemListener(this);

      if (showBackground)
         cCheckBox.setBorder(BorderFactory.createLineBorder(Color.red));
   }

   /**
    * Orders entries by locale-collated display value, breaking ties by key; the returned TreeMap
    * is keyed by CollationKey and its values are the original Map.Entry objects.
    */
   private Map sort(Locale locale, Map map)
   {
      Collator collator = Collator.getInstance(locale);
      TreeMap sortedMap = new TreeMap();
      for (Iterator it = map.entrySet().iterator(); it.hasNext();)
      {
          Map.Entry pair = (Map.Entry)it.next();
          // The key is appended so equal display values do not overwrite each other: for {a=Zeta,
          // b=Alpha}, the sort strings are "Zeta:a" and "Alpha:b", so b comes first.
          String name = new StringBuffer().append((String)(pair.getValue())).append(":").append(pair.getKey()).toString();
          CollationKey key = collator.getCollationKey(name);
          sortedMap.put(key, pair);
      }
      return sortedMap;
   }
   
   /**
    * Orders entries by their String keys in natural order and keeps the original entries as
    * values, so callers read both shapes of map the same way; keys must be Strings because of the
    * cast.
    */
   private Map sortKey(Map map)
   {
      TreeMap sortedMap = new TreeMap();
      for (Iterator it = map.entrySet().iterator(); it.hasNext();)
      {
          Map.Entry pair = (Map.Entry)it.next();
          String key = (String)pair.getKey();
          sortedMap.put(key, pair);
      }
      return sortedMap;
   }
   
   /**
    * add a customized radio button group based on the initial parameter value
    * @param label parameter label
    * @param parentPanel the panel to be populated with wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param wParam wizard parameter which defines the radio buttons
    */
   private void addCustomRadioButtonEditor(String label, JPanel parentPanel, GridBagConstraints c,
                                           GridBagLayout gridBag, WizardParameterData wParam)
   {
      // All buttons of this parameter, including any nested value buttons, join one ButtonGroup,
      // so selecting one clears the rest.
      ButtonGroup group = new ButtonGroup();
      boolean selection = false;
      // One-slot holder for the free-form editor that goes with the editor radio button; if
      // several enums render an editor, only the last one is kept here.
      Object[] oEditor = new Object[1];

      Parameter param = wParam.getParam();      
      Object obj = param.getValue();
      // A null current value becomes "", which no resolved enum value can equal unless that value
      // is empty too.
      String sCurVal = (obj != null)?obj.toString():"";

      JLabel cLabel = new JLabel(label);
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.insets = new Insets(1, 0, 6, 0);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      gridBag.setConstraints(cLabel, c);
      parentPanel.add(cLabel);
      
      String descInfo = wParam.getParam().getDesc();
      addDescriptionInfo(parentPanel, c, gridBag, descInfo);

      JPanel innerPanel = new JPanel();
      GridBagLayout igridbag = new GridBagLayout();
      GridBagConstraints ic = new GridBagConstraints();
      innerPanel.setLayout(igridbag);
      ic.anchor = GridBagConstraints.WEST;

      // Enums whose resolved value is null produce no button at all.
      ArrayList lEnums = wParam.getEnumList();
      int selectedIdx = -1;
      for (int i = 0; i < lEnums.size(); i++ )
      {
         WizardParameterData.WizardParamEnum wpe = (WizardParameterData.WizardParamEnum)lEnums.get(i);
         String sValue = wpe.getResolvedValue(wParam);
         if (sValue != null)
         {
            // Because selectedIdx stays -1 here, the last enum's button is also created selected
            // when its value does not match; ButtonGroup.add then clears it if a matching button
            // was already selected, so a match wins and the last enum is the fallback choice.
            if (sCurVal.equals(sValue))
               selection = true;
            else
            {
               if (selectedIdx == -1 && i == lEnums.size()-1)
                  selection = true;
               else 
                  selection = false;
            }
            // Enums flagged to render an editor show either the parameter's fixed values as
            // further radio buttons or a blank-labelled radio button next to a free-form editor.
            if (wpe.renderParamEditor())
            {
               if (param.getValues() != null)
               {
                  // The fixed values join this same group, so picking one of them clears the enum
                  // buttons and the other way round.
                  addRadioButtons(param.getValues(), param.getValue(), innerPanel, ic, igridbag, group, wParam.getLayoutSettings("horizonal") > 0,
                     wParam.getLayoutSettings("nosort") > 0, wParam.getParam().getMsgBase());
               }
               else
               {
                  JRadioButton radioButton = new JRadioButton("", selection);
                  // This fixed action command marks the button that stands for typed-in input
                  // rather than a listed value.
                  radioButton.setActionCommand("cogcnfg_wizard_usseditor");
                  ic.gridx = 0;
                  ic.gridy = GridBagConstraints.RELATIVE;
                  ic.gridwidth = 1;
                  ic.weightx = 0.0;
                  ic.fill = GridBagConstraints.NONE;
                  ic.insets = new Insets(1, 2, 2, 0);
                  igridbag.setConstraints(radioButton, ic);
                  group.add(radioButton);
                  innerPanel.add(radioButton);
                  
                  ic.gridx = 1;
                  ic.gridwidth = 1;
                  ic.weightx = 1.0;
                  ic.fill = GridBagConstraints.HORIZONTAL;
                  JPanel dispPanel = null;
                  ic.insets = new Insets(1, 0, 2, 5);
                  // Path parameters get a path editor with a browse button sized to the frame's
                  // control height plus one; any other parameter gets a plain text field with the
                  // current value.
                  if (pathParameterClass.isInstance(param))
                  {
                     CnfgButton buttonBrowse;
                     buttonBrowse = new CnfgButton(CnfgImageLoader.loadIcon("icon_file_open.gif"));                     
                     EditorPathParameter editor = new EditorPathParameter(getParentContainer(),
                        new JTextField(sCurVal), true, buttonBrowse, (PathParameter)param);
                     editor.setButtonSize(CRConfigFrame.controlHeight+1, CRConfigFrame.controlHeight+1);
                     editor.setInTable(false);
                     dispPanel = editor.getEditorPanel();
                     oEditor[0] = editor;
                     igridbag.setConstraints(dispPanel, ic);
                     innerPanel.add(dispPanel);
                  }
                  else
                  {
                     CnfgField cTextField = new CnfgField(1, 1, 400, sCurVal);
                     cTextField.setEditable(true);
                     oEditor[0] = cTextField;
                     igridbag.setConstraints(cTextField, ic);
                     innerPanel.add(cTextField);
                  }
               }
            }
            else
            {
               // A plain enum button uses its resolved value as both the label and the action
               // command, and spans both columns of the inner grid.
               if (sValue != null)
               {
                  JRadioButton radioButton = new JRadioButton(sValue, selection);
                  radioButton.setActionCommand(sValue);
   
                  ic.gridx = 0;
                  ic.gridy = GridBagConstraints.RELATIVE;
                  ic.gridwidth = 2;
                  ic.weightx = 1.0;
                  ic.insets = new Insets(1, 2, 2, 5);
                  ic.fill = GridBagConstraints.HORIZONTAL;
                  igridbag.setConstraints(radioButton, ic);
                  group.add(radioButton);
                  innerPanel.add(radioButton);
               }
            }
         }
      }

      // The group and the editor holder are handed over together so the parameter has access to
      // both.
      wParam.addComponent(group, oEditor);

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(0, 0, 0, 0);
      c.fill = GridBagConstraints.BOTH;
      gridBag.setConstraints(innerPanel, c);
      parentPanel.add(innerPanel);
   }

   /**
    * add a radio button group based on the initial parameter value
    * @param values a mapping of parameter values to button actions
    * @param curValue current parameter value (initial selection)
    * @param parentPanel the panel to be populated with wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param group radio button group
    * @param isHorizonal whether display radio button items horizontally or 
    *               vertically
    * @param bNoSort whether sort the mapping or not
    * @param sMsgBase message resource for the mapping
    */
   private void addRadioButtons(Map values, Object curValue, JPanel parentPanel, 
                                GridBagConstraints c,
                                GridBagLayout gridBag, ButtonGroup group, 
                                boolean isHorizonal, boolean bNoSort, String sMsgBase)
   {
      boolean selection = false;

      c.fill = GridBagConstraints.HORIZONTAL ;
      // With the nosort setting the buttons follow key order; otherwise they follow the collated
      // display values of the current locale.
      Map sortedMap = (bNoSort ? sortKey(values) :
         sort(CnfgResource.getLocale(), values));

      String sCurValue = (curValue != null)?curValue.toString():"";
      for (Iterator it = sortedMap.values().iterator(); it.hasNext();)
      {
         Map.Entry pair = (Map.Entry)it.next();
         String key = pair.getKey().toString();
         String value = pair.getValue().toString();

         // Selection is by exact key match against the current value's string form; a null current
         // value selects nothing.
         if ((sCurValue.compareTo(key) == 0))
            selection = true;
         else
            selection = false;

         JRadioButton radioButton = null;
         // The displayed text is the value resolved through the message base, falling back to the
         // raw value; the action command keeps the key, so the group's selection gives back the
         // key, not the label.
         String sLabel = CnfgUIDocResource.getMessage(value, sMsgBase);
         if (sLabel == null || sLabel.length() == 0)
            radioButton = new JRadioButton(value, selection);
         else
         {
            char accKey = CnfgUIDocResource.getLastAccelerator();
            radioButton = new JRadioButton(sLabel, selection);
            radioButton.setMnemonic(accKey);
         }         
         radioButton.setActionCommand(key);
         // Every value button also reports to actionPerformed, which reacts only to the five
         // wizard buttons.
         radioButton.addActionListener(this);

         // Horizontal mode keeps every button on row 0 and lets the column advance; vertical mode
         // keeps column 0 and starts a new row each time.
         if (isHorizonal)
         {
            c.gridy = 0;
            c.gridx = GridBagConstraints.RELATIVE;
         }
         else
         {
            c.gridx = 0;
            c.gridy = GridBagConstraints.RELATIVE;
         }
         c.insets = new Insets(0, 0, 3, 0);
         gridBag.setConstraints(radioButton, c);
         group.add(radioButton);
         parentPanel.add(radioButton);
      }

   }

   /**
    * add a radio button group based on the initial parameter value. By adding
    * this radio button group, a wizard parameter can receive multiple values
    * @param label parameter label
    * @param values a mapping of parameter values to button actions
    * @param curValue current parameter value (initial selection)
    * @param parentPanel the panel to be populated with wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param wParam wizard parameter which defines the radio button group
    */
   private void addRadioButtonEditor(String label, Map values, Object curValue,
                                     JPanel parentPanel, GridBagConstraints c,
                                     GridBagLayout gridBag,  WizardParameterData wParam)
   {
      ButtonGroup group = new ButtonGroup();
      c.fill = GridBagConstraints.HORIZONTAL ;

      if (label == null || label.length() == 0)
      {
         JLabel cLabel = new JLabel(label);
         c.gridx = 0;
         c.gridy = GridBagConstraints.RELATIVE;
         c.insets = new Insets(0, 0, 3, 0);
         gridBag.setConstraints(cLabel, c);
         parentPanel.add(cLabel);
      }
                  
      String descInfo = wParam.getParam().getDesc();
      addDescriptionInfo(parentPanel, c, gridBag, descInfo);      

      JPanel innerPanel = new JPanel();
      innerPanel.setLayout(gridBag);

      // The same constraints and layout objects go down into the inner panel, so the fill and
      // insets set by addRadioButtons are still in effect when the inner panel is placed.
      addRadioButtons(values, curValue, innerPanel, c, gridBag, group,
         wParam.getLayoutSettings("horizonal") > 0, wParam.getLayoutSettings("nosort") > 0, wParam.getParam().getMsgBase());

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(0, 0, 0, 0);
      gridBag.setConstraints(innerPanel, c);
      parentPanel.add(innerPanel);

      wParam.addComponent(group);
   }

   /**
    * add a combo box based on the initial parameter value
    * @param label parameter label
    * @param values a mapping of parameter values to button actions
    * @param curValue current parameter value (initial selection)
    * @param parentPanel the panel to be populated with wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param wParam wizard parameter which defines the combo box
    */
   private void addComboBox(String label, Map values, Object curValue, JPanel parentPanel, GridBagConstraints c,
                            GridBagLayout gridBag,  WizardParameterData wParam)
   {
      c.fill = GridBagConstraints.HORIZONTAL ;

      // Unlike the other editors, the label text is used as given, without a message lookup.
      JLabel cLabel = new JLabel(label);

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(1, 0, 6, 0);
      gridBag.setConstraints(cLabel, c);
      parentPanel.add(cLabel);

      // both branches yield a map whose values are the original map entries
      Map sortedMap = (wParam.getLayoutSettings("nosort") > 0 ? sortKey(values) :
         sort(CnfgResource.getLocale(), values));

      int index = 0;
      CnfgComboBox cComboBox = new CnfgComboBox();
      cComboBox.setMaximumRowCount(5);
      cComboBox.initUIandEditor();

      // Keys in display order; index i of this array is the key behind combo item i.
      String sChoices[] = new String[sortedMap.size()];

      String _curValue = (curValue != null)?curValue.toString():"";
      for (Iterator it = sortedMap.values().iterator(); it.hasNext();)
      {
         Map.Entry pair = (Map.Entry)it.next();
         String key = pair.getKey().toString();
         String value = pair.getValue().toString();

         cComboBox.insertItemAt(value, index);
         sChoices[index] = key;
         // The combo is selected only on an exact key match; without one no explicit selection is
         // made here.
         if (_curValue.compareTo(key) == 0)
            cComboBox.setSelectedIndex(index);
         index++;
      }

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(0, 2, 0, 5);
      gridBag.setConstraints(cComboBox, c);
      parentPanel.add(cComboBox);

      // The key array goes with the combo so a selected index can be turned into a key.
      wParam.addComponent(cComboBox, sChoices);
   }

   /**
    * add a property editor based on the type specification
    * @param parentPanel the panel to be populated with wizard information
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param label parameter label
    * @param wParam a wizard parameter associated with the property editor
    * @param sEditorType property editor type: credential, syspass, tempparam, arrayparam,
    *     pathparam
    */
   private void addComplexEditor(JPanel parentPanel, GridBagConstraints c, GridBagLayout gridBag,
                                 String label, WizardParameterData wParam, String sEditorType)
   {
      c.fill = GridBagConstraints.HORIZONTAL ;
      String msgBase = wParam.getParam().getMsgBase();
      String sLabel = CnfgUIDocResource.getMessage(label, msgBase);

      // Array and path editors show the value in this text field; the credential, password and
      // templated editors use the masked password field instead.
      JTextField editorText = new JTextField();
      CnfgLabel cLabel = null;
      if (sLabel == null || sLabel.length() == 0)
         cLabel = new CnfgLabel(300, label, editorText);
      else
      {
         char accKey = CnfgUIDocResource.getLastAccelerator();
         cLabel = new CnfgLabel(300, sLabel, accKey, editorText);
      }

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(1, 0, 0, 0);
      gridBag.setConstraints(cLabel, c);
      parentPanel.add(cLabel);

      if (showBackground)
         cLabel.setBorder(BorderFactory.createLineBorder(Color.black));
         
      String descInfo = wParam.getParam().getDesc();
      addDescriptionInfo(parentPanel, c, gridBag, descInfo);      

      Icon m_imageEdit = CnfgImageLoader.loadIcon("action_edit_10.gif");
      CnfgButton button = new CnfgButton(m_imageEdit);
      JPasswordField pwdField = new JPasswordField();
      pwdField.setEchoChar('*');
      // The password field always shows a fixed mask rather than the stored value.
      pwdField.setText("***************");
      JPanel dispPanel = null;
      
      // The editor type picks the editor class; each editor gets the host container as owner, is
      // registered with the parameter, and supplies the panel added below.
      if (sEditorType.equalsIgnoreCase("credential"))
      {
         EditorCredential editor = new EditorCredential(getParentContainer(),
            pwdField, false, button, wParam.getParam());
         editor.setInTable(false);
         pwdField.setBorder(BorderFactory.createLoweredBevelBorder());

         dispPanel = editor.getEditorPanel();
         wParam.addComponent(editor);
      }
      else if (sEditorType.equalsIgnoreCase("syspass"))
      {
         EditorSystemPassword editor = new EditorSystemPassword(getParentContainer(),
            pwdField, false, button, wParam.getParam());
         editor.setInTable(false);
         pwdField.setBorder(BorderFactory.createLoweredBevelBorder());
         dispPanel = editor.getEditorPanel();
         wParam.addComponent(editor);
      }
      else if (sEditorType.equalsIgnoreCase("tempparam"))
      {
         // The templated editor takes the whole WizardTemplatedParameterData rather than only its
         // Parameter.
         WizardEditorTemplatedParam editor = new WizardEditorTemplatedParam(getParentContainer(),
            pwdField, false, button,
            (WizardTemplatedParameterData) wParam);
         pwdField.setBorder(BorderFactory.createLoweredBevelBorder());
         dispPanel = editor.getEditorPanel();
         wParam.addComponent(editor);
      }
      else if (sEditorType.equalsIgnoreCase("arrayparam"))
      {
         Object obj = wParam.getParam().getValue();
         String sValue = "";
         if (obj != null)
            sValue = obj.toString();
         editorText.setText(sValue);
         EditorArrayParameter editor = new EditorArrayParameter(getParentContainer(),
            editorText, false, button, (ArrayParameter)wParam.getParam());
         editor.setInTable(false);
         editorText.setBorder(BorderFactory.createLoweredBevelBorder());
         dispPanel = editor.getEditorPanel();
         wParam.addComponent(editor);
      }
      else if (sEditorType.equalsIgnoreCase("pathparam"))
      {
         Object obj = wParam.getParam().getValue();
         String sValue = "";
         if (obj != null)
            sValue = obj.toString();
         editorText.setText(sValue);
         CnfgButton buttonBrowse;
         buttonBrowse = new CnfgButton(CnfgImageLoader.loadIcon("icon_file_open.gif"));
         EditorPathParameter editor = new EditorPathParameter(getParentContainer(),
            editorText, true, buttonBrowse, (PathParameter)wParam.getParam());
         // The browse button is made square at the frame's control height plus one pixel.
         editor.setButtonSize(CRConfigFrame.controlHeight+1, CRConfigFrame.controlHeight+1);
         editor.setInTable(false);
         editorText.setBorder(BorderFactory.createLoweredBevelBorder());
         dispPanel = editor.getEditorPanel();
         wParam.addComponent(editor);
      }

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.insets = new Insets(1, 0, 6, 0);
      gridBag.setConstraints(dispPanel, c);
      parentPanel.add(dispPanel);

      if (showBackground)
         dispPanel.setBackground(Color.magenta);

   }

   /**
    * add a portion of the entry page which is used for creating/switching
    * to a new configuration wizard instance. 
    * @param wp a wizard page
    * @param sCreate message key for configuration wizard instance creation action
    * @param c the constraints used for adding wizard information
    * @param gridbag the grid bag layout used for defining component positions
    * @param innerPanel the panel to be populated with wizard information
    * @param isSwitchTo whether the choice action is "SwitchTo" or not
    * @param isSelected whether the action is the select action or not
    */
   private void addEntryPageCreateNewSection(CnfgWizardPage wp, String sCreate,
                                             GridBagConstraints c, GridBagLayout gridbag,
                                             JPanel innerPanel, boolean isSwitchTo, boolean isSelected)
   {
      // Seeds the name field and the preferred type from the page's newName and newType
      // parameters, both defaulting to empty.
      String sNewName = "";
      String sNewType = "";
      WizardPageData wPageData = wp.getWizardTPageData();
      ArrayList paramList = wPageData.getWizardParamList();
      for ( int j = 0; j < paramList.size(); j++)
      {
         WizardParameterData wParam = (WizardParameterData)paramList.get(j);
         Parameter param = wParam.getParam();
         if (param != null && param.getName().equals("newName"))
         {
            Object obj = param.getValue();
            sNewName = (obj != null)?obj.toString():"";
         }

         if (param != null && param.getName().equals("newType"))
         {
            Object obj = param.getValue();
            sNewType = (obj != null)?obj.toString():"";
         }
      }

      // Each call creates new controls in these fields; when both the switch and the create
      // sections are built, the getters see the controls of the later call.
      m_entryNewNameText = new CnfgField(1, 1, 400, sNewName, false);
      m_entryNewTypeCB = new CnfgComboBox();

      String sCreateLabel = CnfgUIDocResource.getMessage(sCreate, "config_wizard");
      JRadioButton cRadioButton = new JRadioButton(sCreateLabel, true);
      cRadioButton.setMnemonic(CnfgUIDocResource.getLastAccelerator());
      // The action command tells actionNext and later steps whether the user picked switching or
      // creating.
      if (isSwitchTo)
         cRadioButton.setActionCommand("switch");
      else
         cRadioButton.setActionCommand("create");
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 2;
      c.weightx = 1.0;
      c.insets = new Insets(1, 2, 2, 5);
      gridbag.setConstraints(cRadioButton, c);
      m_entryOPGroup.add(cRadioButton);
      innerPanel.add(cRadioButton);
      
      if (showBackground)
         cRadioButton.setBackground(Color.green);

      // Empty labels in column 0 with a 20-pixel left inset indent the name and type controls in
      // column 1 under the radio button.
      JLabel spaceLabel = new JLabel("");
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.insets = new Insets(1, 20, 0, 0);
      gridbag.setConstraints(spaceLabel, c);
      innerPanel.add(spaceLabel);

      JLabel nLabel = new JLabel(CnfgResource.getMessage("Label.DialogWizard.Name"));
      nLabel.setDisplayedMnemonic(CnfgResource.getLastAccelerator());
      nLabel.setLabelFor(m_entryNewNameText);
      // The same accelerator shown on the Name label also moves focus into the field.
      m_entryNewNameText.setFocusAccelerator(CnfgResource.getLastAccelerator());
      if (showBackground)
         nLabel.setBorder(BorderFactory.createLineBorder(Color.yellow));

      c.gridx = 1;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.insets = new Insets(1, 0, 0, 0);
      gridbag.setConstraints(nLabel, c);
      innerPanel.add(nLabel);

      JLabel spaceLabel1 = new JLabel("");
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.insets = new Insets(1, 20, 2, 0);
      gridbag.setConstraints(spaceLabel1, c);
      innerPanel.add(spaceLabel1);
      
      c.gridx = 1;
      c.gridwidth = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(1, 0, 2, 0);
      gridbag.setConstraints(m_entryNewNameText, c);
      innerPanel.add(m_entryNewNameText);

      c.fill = GridBagConstraints.HORIZONTAL;
      JLabel spaceLabel2 = new JLabel("");
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.insets = new Insets(1, 20, 0, 0);
      gridbag.setConstraints(spaceLabel2, c);
      innerPanel.add(spaceLabel2);

      JLabel tLabel = new JLabel(CnfgResource.getMessage("Label.DialogWizard.Type"));
      tLabel.setDisplayedMnemonic(CnfgResource.getLastAccelerator());
      tLabel.setLabelFor(m_entryNewTypeCB);

      // Alt plus the Type label's accelerator, pressed anywhere in the focused window, is sent to
      // this panel's actionPerformed with the combo as the source.
      m_entryNewTypeCB.registerKeyboardAction(this,
                                              KeyStroke.getKeyStroke(CnfgResource.getLastAccelerator(), InputEvent.ALT_MASK),
                                              JComponent.WHEN_IN_FOCUSED_WINDOW);
      
      
      c.gridx = 1;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.insets = new Insets(1, 0, 0, 0);
      gridbag.setConstraints(tLabel, c);
      innerPanel.add(tLabel);
      if (showBackground)
         tLabel.setBorder(BorderFactory.createLineBorder(Color.yellow));

      int index = 0;
      m_entryNewTypeCB.setMaximumRowCount(5);
      m_entryNewTypeCB.initUIandEditor();

      // Sorting uses the default-locale collator on each option's toString; options with equal
      // collation keys collapse into one entry because the later put replaces the earlier one.
      ArrayList al = wp.getWizardTParam().getAvailableOptions(isSwitchTo);

      Collator collator = Collator.getInstance();
      TreeMap sortedMap = new TreeMap();
      {
         for(Iterator it = al.iterator(); it.hasNext();)
         {
            Option option = (Option)it.next();
            if (option != null)
            {
               CollationKey key = collator.getCollationKey(option.toString());
               if (key != null)
               {
                  sortedMap.put(key, option);
               }
            }
         }
      }
      m_entryTypeChoices = new Object[sortedMap.size()];
      // Defaults to the first sorted option and moves to the one whose text equals the stored
      // newType, if any.
      int selectedIdx =0;
      for (Iterator it = sortedMap.values().iterator(); it.hasNext();)
      {
         Option opt = (Option)it.next();
         if (opt != null)
         {
            m_entryNewTypeCB.insertItemAt(opt.toString(), index);
            m_entryTypeChoices[index] = opt;
            if (sNewType.equals(opt.toString()))
               selectedIdx = index;
         }
         index++;
      }
      // A selection is set only when at least one option was added.
      if (index > 0)
         m_entryNewTypeCB.setSelectedIndex(selectedIdx);
         
      JLabel spaceLabel3 = new JLabel("");
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.insets = new Insets(1, 20, 3, 0);
      gridbag.setConstraints(spaceLabel3, c);
      innerPanel.add(spaceLabel3);
      
      c.gridx = 1;
      c.gridwidth = 1;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;

      c.insets = new Insets(1, 2, 3, 5);
      gridbag.setConstraints(m_entryNewTypeCB, c);
      innerPanel.add(m_entryNewTypeCB);
      
      c.fill = GridBagConstraints.HORIZONTAL;
      
      cRadioButton.setSelected(isSelected);
      // Creating with nothing to choose is switched off entirely; the switch variant stays enabled
      // even with no options.
      if (al.size() == 0 && !isSwitchTo)
      {
         // no items to choose, disable these components
         cRadioButton.setEnabled(false);
         cRadioButton.setSelected(false);
         tLabel.setEnabled(false);
         nLabel.setEnabled(false);
         m_entryNewNameText.setEnabled(false);
         m_entryNewTypeCB.setEnabled(false);
      }
   }

   /**
    * add a portion of the entry page which is used for editing
    * a configuration wizard instance 
    * @param sortedMap a map of configuration wizard instances
    * @param sEdit message key for configuration wizard instance edit action
    * @param c the constraints used for adding wizard information
    * @param gridbag the grid bag layout used for defining component positions
    * @param innerPanel the panel to be populated with wizard information
    * @param isSelected whether the action is the select action or not
    */
   private void addEntryPageEditSection(TreeMap sortedMap,  String sEdit,
                                        GridBagConstraints c, GridBagLayout gridbag,
                                        JPanel innerPanel, boolean isSelected)
   {
      // Shares m_entryOPGroup with the other entry sections so only one operation can be chosen.
      m_entryEditCB = new CnfgComboBox();
      String sEditLabel = CnfgUIDocResource.getMessage(sEdit, "config_wizard");
      JRadioButton eRadioButton = new JRadioButton(sEditLabel, true);
      eRadioButton.setMnemonic(CnfgUIDocResource.getLastAccelerator());
      eRadioButton.setActionCommand("edit");
      if (showBackground)
         eRadioButton.setBackground(Color.green);
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 3;
      c.weightx = 1.0;
      c.insets = new Insets(1, 2, 3, 5);
      gridbag.setConstraints(eRadioButton, c);
      m_entryOPGroup.add(eRadioButton);
      innerPanel.add(eRadioButton);

      int index = 0;
      m_entryEditCB.setMaximumRowCount(5);
      m_entryEditCB.initUIandEditor();
      // The choices array matches the combo item by item; a null instance would leave a gap in
      // both.
      m_entryEditChoices = new Object[sortedMap.size()];
      for (Iterator it = sortedMap.values().iterator(); it.hasNext();)
      {
         WizardPageData wPage = (WizardPageData)it.next();
         if (wPage != null)
         {
            m_entryEditCB.insertItemAt(wPage.getName(), index);
            m_entryEditChoices[index] = wPage;
         }
         index++;
      }
      if (index > 0)
         m_entryEditCB.setSelectedIndex(0);

      // The combo is shown only when there are at least two instances; with one, that instance is
      // implied by the radio button.
      if (sortedMap.size() > 1)
      {
         JLabel spaceLabel2 = new JLabel("");
         c.gridx = 0;
         c.gridy = GridBagConstraints.RELATIVE;
         c.gridwidth = 1;
         c.weightx = 0.0;
         c.insets = new Insets(0, 5, 2, 15);
         gridbag.setConstraints(spaceLabel2, c);
         innerPanel.add(spaceLabel2);

         c.gridx = 1;
         c.gridwidth = 2;
         c.weightx = 1.0;
         c.fill = GridBagConstraints.NONE;
         c.anchor = GridBagConstraints.WEST;
         
         c.insets = new Insets(0, 2, 2, 5);
         gridbag.setConstraints(m_entryEditCB, c);
         innerPanel.add(m_entryEditCB);
      }

      c.fill = GridBagConstraints.HORIZONTAL;
      
      eRadioButton.setSelected(isSelected);
      // no item to choose, disable this component
      if (sortedMap.size() == 0)
      {
         // With no instances the edit option and its combo are disabled and cleared.
         eRadioButton.setEnabled(false);
         eRadioButton.setSelected(false);
         m_entryEditCB.setEnabled(false);
      }
   }

   /**
    * add a portion of the entry page which is used for deleting
    * a configuration wizard instance 
    * @param sortedMap a map of configuration wizard instances
    * @param sDelete message key for configuration wizard instance delete action
    * @param c the constraints used for adding wizard information
    * @param gridbag the grid bag layout used for defining component positions
    * @param innerPanel the panel to be populated with wizard information
    * @param isSelected whether the action is the select action or not
    */
   private void addEntryPageDeleteSection(TreeMap sortedMap, String sDelete, GridBagConstraints c,
                                          GridBagLayout gridbag, JPanel innerPanel, boolean isSelected)
   {
      // Unlike the edit section, the delete combo is always laid out, even for a single instance.
      m_entryDeleteCB = new CnfgComboBox();
      String sDeleteLabel = CnfgUIDocResource.getMessage(sDelete, "config_wizard");

      JRadioButton dRadioButton = new JRadioButton(sDeleteLabel, true);
      dRadioButton.setMnemonic(CnfgUIDocResource.getLastAccelerator());
      dRadioButton.setActionCommand("delete");
      if (showBackground)
         dRadioButton.setBackground(Color.green);
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 3;
      c.weightx = 1.0;
      c.insets = new Insets(1, 2, 3, 5);
      gridbag.setConstraints(dRadioButton, c);
      m_entryOPGroup.add(dRadioButton);
      innerPanel.add(dRadioButton);

      JLabel spaceLabel3 = new JLabel("");
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.weightx = 0.0;
      c.insets = new Insets(0, 5, 2, 15);
      gridbag.setConstraints(spaceLabel3, c);
      innerPanel.add(spaceLabel3);

      int index = 0;
      m_entryDeleteCB.setMaximumRowCount(5);
      m_entryDeleteCB.initUIandEditor();
      m_entryDeleteChoices = new Object[sortedMap.size()];
      for (Iterator it = sortedMap.values().iterator(); it.hasNext();)
      {
         WizardPageData wPage = (WizardPageData)it.next();
         if (wPage != null)
         {
            m_entryDeleteCB.insertItemAt(wPage.getName(), index);
            m_entryDeleteChoices[index] = wPage;
         }
         index++;
      }
      if (index > 0)
         m_entryDeleteCB.setSelectedIndex(0);

      c.gridx = 1;
      c.gridwidth = 2;
      c.weightx = 1.0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(0, 2, 2, 5);
      gridbag.setConstraints(m_entryDeleteCB, c);
      innerPanel.add(m_entryDeleteCB);
      
      c.fill = GridBagConstraints.HORIZONTAL;
      
      dRadioButton.setSelected(isSelected);
      // no item to choose, disabled this component
      if (sortedMap.size() == 0)
      {
         dRadioButton.setEnabled(false);
         dRadioButton.setSelected(false);
         m_entryDeleteCB.setEnabled(false);
      }
   }

   /**
    * add a portion of the entry page which is used for terminating
    * the configuration wizard
    * @param sortedMap a map of configuration wizard instances
    * @param sExit message key for configuration wizard exit action
    * @param c the constraints used for adding wizard information
    * @param gridbag the grid bag layout used for defining component positions
    * @param innerPanel the panel to be populated with wizard information
    */
   private void addEntryPageExitSection(TreeMap sortedMap, String sExit, GridBagConstraints c,
                                        GridBagLayout gridbag, JPanel innerPanel)
   {
      // Exit has no accelerator, unlike the other entry options.
      JRadioButton xRadioButton = new JRadioButton(CnfgUIDocResource.getMessage(sExit, "config_wizard"), true);
      xRadioButton.setActionCommand("exit");
      if (showBackground)
         xRadioButton.setBackground(Color.green);
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 3;
      c.weightx = 1.0;
      c.insets = new Insets(10, 2, 2, 5);
      gridbag.setConstraints(xRadioButton, c);
      m_entryOPGroup.add(xRadioButton);
      innerPanel.add(xRadioButton);
      // With instances present this selects Exit, and since the group allows one selection it
      // overrides whatever option was preselected by the earlier sections.
      if (sortedMap.size() != 0)
         xRadioButton.setSelected(true);
   }

   /**
    * add a portion of the entry page which is used for displaying the first
    * configuration wizard instance 
    * @param sortedMap a map of configuration wizard instances
    * @param sCurSettings a message for the current settings
    * @param c the constraints used for adding wizard information
    * @param gridbag the grid bag layout used for defining component positions
    * @param innerPanel the panel to be populated with wizard information
    */
   private void addEntryPageCurrentSettingsSection(TreeMap sortedMap, String sCurSettings,
                                                   GridBagConstraints c, GridBagLayout gridbag,
                                                   JPanel innerPanel)
   {
      // Reset first so an empty map leaves no stale page from an earlier refresh.
      m_currentPage = null;
      if (sortedMap.size() != 0)
      {
         // Only the first value in collated order is looked at; if it is null, m_currentPage stays
         // null.
         for (Iterator instIt = sortedMap.values().iterator(); instIt.hasNext();)
         {
            WizardPageData wPage = (WizardPageData)instIt.next();
            if (wPage != null)
               m_currentPage = wPage;
            break;
         }
      }
      JLabel curSettingLabel = new JLabel(sCurSettings);
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 3;
      c.insets = new Insets(25, 2, 2, 5);
      c.weightx = 1.0;
      gridbag.setConstraints(curSettingLabel, c);
      innerPanel.add(curSettingLabel);
      
      if (showBackground)
         curSettingLabel.setBorder(new LineBorder(Color.green));
         
      StringBuffer settingsInfo = new StringBuffer();
      StringBuffer actionsInfo = new StringBuffer();
      
      if (m_currentPage != null)
      {
         settingsInfo.append(CnfgResource.getMessage("Label.DialogCreateNew.name")).append(": ").
            append(m_currentPage.getName()).append("\n");

         settingsInfo.append(CnfgResource.getMessage("Label.DialogCreateNew.type")).append(": ").
            append(m_currentPage.getInstLabel()).append("\n");

         ArrayList curParmList = m_currentPage.getWizardParamList();
         for ( int k = 0; k < curParmList.size(); k++)
         {
            WizardParameterData wParam = (WizardParameterData)curParmList.get(k);
            Parameter param = wParam.getParam();
            String sParamLabel = (param.getLabel() != null)?param.getLabel():"";
            String sParamValue = (param.getValue() != null)?param.getValue().toString():"";
            // Credential and system password values are shown as a fixed mask; the check is an
            // exact class match.
            if (param.getClass() == credentialParameterClass ||
                  param.getClass() == systemPasswordParameterClass)
               sParamValue = "***************";
            // Action parameters are listed separately after a blank line, and only those without
            // an attached action appear.
            if (wParam.isActionParam())
            {
               if (wParam.getAction() == null)
                  actionsInfo.append(sParamLabel).append(": ").append(sParamValue).append("\n");
            }
            else
            {
               settingsInfo.append(sParamLabel).append(": ").append(sParamValue).append("\n");
            }
         }
      }

      // The combined text goes into the heavily weighted help area, which takes most of the entry
      // page's height.
      addHelpInfo(innerPanel, c, gridbag,
                  settingsInfo.append("\n").append(actionsInfo.toString()).toString());
   }

   /**
    * add entry page parameters and parameter editors
    * @param wp a wizard page
    * @param pc the constraints used for adding wizard information
    * @param pgridBag the grid bag layout used for defining component positions
    * @param parentPanel the panel to be populated with wizard information
    */
   private void addEntryPageParams(CnfgWizardPage wp, GridBagConstraints pc,
                                   GridBagLayout pgridBag, JPanel parentPanel)
   {
      // Builds all entry-page controls in a nested grid of their own, then places that grid in the
      // parent as one vertically stretching cell.
      JPanel innerPanel = new JPanel();
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      innerPanel.setLayout(gridbag);
      c.fill = GridBagConstraints.HORIZONTAL ;
      
      if (showBackground)
         innerPanel.setBorder(BorderFactory.createLineBorder(Color.black));
         
      // A new group for every rebuild, so buttons from the previous render are not in it.
      m_entryOPGroup = new ButtonGroup();

      WizardPageData wPageData = wp.getWizardTPageData();
      ArrayList paramList = wPageData.getWizardParamList();
      String sOperation = "";

      for ( int j = 0; j < paramList.size(); j++)
      {
         WizardParameterData wParam = (WizardParameterData)paramList.get(j);
         Parameter param = wParam.getParam();
         // Only the first parameter named "operation" builds the sections; its values map decides
         // which sections appear and supplies their message keys.
         if (param != null && param.getName().equals("operation"))
         {
            Object obj = param.getValue();
            sOperation = (obj != null)?obj.toString():"";

            Collator collator = Collator.getInstance();
            // Existing and new instances share one map keyed by collated name, so a new instance
            // whose name collates equal to a loaded one replaces it.
            TreeMap sortedMap = new TreeMap();
            ArrayList al = wp.getWizardTParam().getInstancesList();
            for(Iterator it = al.iterator(); it.hasNext();)
            {
               WizardPageData wPage = (WizardPageData)it.next();
               if (wPage != null)
               {
                  CollationKey key = collator.getCollationKey(wPage.getName());
                  if (key != null)
                     sortedMap.put(key, wPage);
               }
            }

            // new instances which are not in the loaded configuration
            ArrayList newList = wp.getWizardTParam().getNewInstancesList();
            // Pages created in this wizard run but not yet in the loaded configuration are listed
            // next to the loaded ones.
            for(Iterator it = newList.iterator(); it.hasNext();)
            {
               WizardPageData wPage = (WizardPageData)it.next();
               if (wPage != null)
               {
                  CollationKey key = collator.getCollationKey(wPage.getName());
                  if (key != null)
                     sortedMap.put(key, wPage);
               }
            }

            // Edit is preselected when the stored operation is "edit" or empty and at least one
            // instance exists.
            if (param.getValues().get("edit") != null)
            {
               boolean isSelected = false;
               if (sOperation.equals("edit") || sOperation.equals(""))
               {
                  // check if there are instances available
                  if (sortedMap.size() > 0)
                     isSelected = true;
               }
               String sEdit = param.getValues().get("edit").toString();

               addEntryPageEditSection(sortedMap, sEdit, c, gridbag, innerPanel, isSelected);
            }

            // Switch is preselected when it was the stored operation or there are no instances; it
            // uses the create section built in switch mode.
            if (param.getValues().get("switch") != null)
            {
               String sSwitch = param.getValues().get("switch").toString();
               boolean isSelected = false;
               if (sOperation.equals("switch") || sortedMap.size() == 0)
                  isSelected = true;
               addEntryPageCreateNewSection(wp, sSwitch, c, gridbag, innerPanel, true, isSelected);
            }

            if (param.getValues().get("create") != null)
            {
               String sCreate = param.getValues().get("create").toString();
               boolean isSelected = false;
               if (sOperation.equals("create") || sortedMap.size() == 0)
                  isSelected = true;
               addEntryPageCreateNewSection(wp, sCreate, c, gridbag, innerPanel, false, isSelected);
            }

            // Delete is preselected only when it was the stored operation and instances exist.
            if (param.getValues().get("delete") != null)
            {
               boolean isSelected = false;
               if (sOperation.equals("delete"))
               {
                  // check if there are instances available
                  if (sortedMap.size() > 0)
                     isSelected = true;
               }
               String sDelete = param.getValues().get("delete").toString();
               addEntryPageDeleteSection(sortedMap, sDelete, c, gridbag, innerPanel, isSelected);
            }

            String sCurSettings = CnfgResource.getMessage("Label.DialogWizard.CurrentSetting");
            addEntryPageCurrentSettingsSection(sortedMap, sCurSettings, c, gridbag, innerPanel);

            // The exit option appears only for wizards whose mode has the "loop" style.
            String wizStyle = DataManager.getInstance().getWizardStyle(getWizard().getWizardModeName());
            if (wizStyle != null && wizStyle.equals("loop"))
            {
               String sExit = param.getValues().get("exit").toString();
               addEntryPageExitSection(sortedMap, sExit, c, gridbag, innerPanel);
            }
            // The operation parameter is given the button group so the chosen action command can
            // be read from it.
            wParam.addComponent(m_entryOPGroup);
            break;
         }
      }

      // This second pass must follow the first, because the fields it registers are created by the
      // section builders; a section that was not built leaves its field as it was before this
      // refresh.
      for ( int j = 0; j < paramList.size(); j++)
      {
         WizardParameterData wParam = (WizardParameterData)paramList.get(j);
         Parameter param = wParam.getParam();
         if (param != null && param.getName().equals("newName"))
         {
            wParam.addComponent(m_entryNewNameText);
         }

         if (param != null && param.getName().equals("newType"))
         {
            wParam.addComponent(m_entryNewTypeCB, m_entryTypeChoices);
         }
         
         if (param != null && param.getName().equals("editName"))
         {
            wParam.addComponent(m_entryEditCB, m_entryEditChoices);
         }
         
         if (param != null && param.getName().equals("delName"))
         {
            wParam.addComponent(m_entryDeleteCB, m_entryDeleteChoices);
         }
      }

      pc.gridx = 0;
      pc.gridy = GridBagConstraints.RELATIVE;
      // A vertical weight of 10 lets the entry grid take most of the spare height.
      pc.weighty = 10.0;
      pc.insets = new Insets(0, 0, 0, 0);
      pc.fill = GridBagConstraints.BOTH;
      pgridBag.setConstraints(innerPanel, pc);
      parentPanel.add(innerPanel);
   }

   /**
    * add user-definable parameters and parameter editors for the execution 
    * environment of one or more actions
    * @param wp a wizard page
    * @param c the constraints used for adding wizard information
    * @param gridBag the grid bag layout used for defining component positions
    * @param parentPanel the panel to be populated with wizard information
    */
   private void addActionPageParams(CnfgWizardPage wp, GridBagConstraints c,
                                    GridBagLayout gridBag, JPanel parentPanel)
   {
      WizardPageData wPageData = wp.getWizardTPageData();
      ArrayList paramList = wPageData.getWizardParamList();

      // Action pages read the limit from the page data, defaulting to 5 when it is zero or
      // negative.
      int capacity = (wPageData.getMaxNumOfParam() > 0)?wPageData.getMaxNumOfParam():5;

      // Every visited parameter uses up one slot even though only Boolean ones get a checkbox;
      // from begin index 3 with a limit of 5, indices 3 to 7 are examined.
      for (int j = wp.getParamBeginIndex(); j < paramList.size() && capacity != 0; j++)
      {
         WizardParameterData wParam = (WizardParameterData)paramList.get(j);
         capacity--;
         Parameter param = wParam.getParam();
         if (booleanParameterClass.isInstance(param))
         {
            Object paramVal = param.getValue();
            boolean selection = false;
            if (paramVal != null)
               selection = ((Boolean)paramVal).booleanValue();
            Object[] args = {param.getLabel(), (selection?"true":"false")};
            addPropertyEditor("checkbox", args, c, gridBag, parentPanel, wParam);
         }
      }
   }

   /**
    * add a last wizard page "Summary" where all the user inputs are displayed
    * @param wp a wizard page
    * @param c the constraints used for adding wizard information
    * @param gridbag the grid bag layout used for defining component positions
    * @param parentPanel the panel to be populated with wizard information
    */
   private void addSummaryPageParams(CnfgWizardPage wp, GridBagConstraints c,
                                     GridBagLayout gridbag, JPanel parentPanel)
   {
      JLabel curSettingLabel = new JLabel(CnfgResource.getMessage("Label.DialogWizard.CurrentSetting"));
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.insets = new Insets(10, 0, 6, 0);
      c.weightx = 1.0;
      gridbag.setConstraints(curSettingLabel, c);
      parentPanel.add(curSettingLabel);
      if (showBackground)
         curSettingLabel.setBorder(new LineBorder(Color.yellow));
         
      StringBuffer settingsInfo = new StringBuffer();
      StringBuffer actionsInfo = new StringBuffer();

      WizardPageData wPageData = wp.getWizardTPageData();
      // Templated pages start the summary with the instance name and type.
      if (wp.isTemplatedPage() )
      {
         settingsInfo.append(CnfgResource.getMessage("Label.DialogCreateNew.name")).append(": ").
            append(wPageData.getName()).append("\n");

         settingsInfo.append(CnfgResource.getMessage("Label.DialogCreateNew.type")).append(": ").
            append(wPageData.getInstLabel()).append("\n");
      }
      
      ArrayList paramList = wPageData.getWizardParamList();
      for ( int j = 0; j < paramList.size(); j++)
      {
         WizardParameterData wParam = (WizardParameterData)paramList.get(j);
         Parameter param = wParam.getParam();
         String sParamLabel = (param.getLabel() != null)?param.getLabel():"";
         String sParamValue = (param.getValue() != null)?param.getValue().toString():"";
         if (param.getClass() == credentialParameterClass ||
               param.getClass() == systemPasswordParameterClass)
            sParamValue = "***************";
         // Unlike the entry page summary, every action parameter is listed here, whether or not it
         // has an action.
         if (wParam.isActionParam())
         {
            actionsInfo.append(sParamLabel).append(": ").append(sParamValue).append("\n");
         }
         else
         {
            settingsInfo.append(sParamLabel).append(": ").append(sParamValue).append("\n");
         }
      }

      addHelpInfo(parentPanel, c, gridbag,
                  settingsInfo.append("\n").append(actionsInfo.toString()).toString());

      // A 30-pixel top inset on an empty label leaves a gap below the summary.
      JLabel spaceLabel = new JLabel("");
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.gridwidth = 1;
      c.insets = new Insets(30, 0, 0, 0);
      c.weightx = 1.0;
      gridbag.setConstraints(spaceLabel, c);
      parentPanel.add(spaceLabel);

   }

   /**
    * add all properties and property editors for a configuration wizard page
    * @param wPageData the configuration wizard page
    * @param wp  a wizard page
    * @param c the constraints used for adding wizard information
    * @param gridbag the grid bag layout used for defining component positions
    * @param wizParentPanel the panel to be populated with wizard information
    */
   private void addPropertyPageParams(WizardPageData wPageData,
                                      CnfgWizardPage wp, GridBagConstraints c,
                                      GridBagLayout gridbag, JPanel wizParentPanel)
   {
      ArrayList paramList = wPageData.getWizardParamList();

      // Property pages take the limit from the wizard page, not the page data, and default to 5.
      int capacity = (wp.getMaxNumOfParam() > 0)?wp.getMaxNumOfParam():5;

      JPanel parentPanel = wizParentPanel;

      for (int j = wp.getParamBeginIndex(); j < paramList.size(); j++)
      {
         WizardParameterData wParam = (WizardParameterData)paramList.get(j);
         // Action parameters are skipped without using up capacity; they are shown on action
         // pages.
         if (wParam.isActionParam())
            continue;
         // Group parameters open or close a titled sub-panel and never use up capacity; while a
         // group is open, editors go into its panel instead of the page panel.
         if (wParam.isGroupParam())
         {
            if (wParam.isGroupEnd())
            {
               // A group end with no open group is ignored.
               if (parentPanel != wizParentPanel)
               {
                  c.fill = GridBagConstraints.HORIZONTAL;
                  c.gridx = 0;
                  c.gridy = GridBagConstraints.RELATIVE;
                  c.insets = new Insets(0, 0, 0, 0);
                  gridbag.setConstraints(parentPanel, c);
                  wizParentPanel.add(parentPanel);
                  parentPanel = wizParentPanel;
               }
            }
            else
            {
               String sTitle = wParam.getParam().getLabel();
               JPanel innerPanel = new JPanel();
               innerPanel.setLayout(gridbag);
               Border emptyBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);
               // The title is padded with a space on each side so the border line does not touch
               // the text.
               Border titleBorder = BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),
                  new StringBuffer().append(" ").append(sTitle).append(" ").toString());
               innerPanel.setBorder(BorderFactory.createCompoundBorder(titleBorder, emptyBorder));
               parentPanel = innerPanel;
            }
         }
         else
         {
            // Stops at the capacity limit even inside an open group; the check after the loop
            // still places that group's panel.
            if (capacity == 0)
               break;

            capacity--;

            Parameter param = wParam.getParam();

            // The order of these checks decides the editor: a parameter of the path class that
            // also has wizard enums gets custom radio buttons, and only parameters matching none
            // of them get a text field.
            if (booleanParameterClass.isInstance(param))
            {
               Object paramVal = param.getValue();
               boolean selection = false;
               if (paramVal != null)
                  selection = ((Boolean)paramVal).booleanValue();
               Object[] args = {param.getLabel(), (selection?"true":"false")};
               addPropertyEditor("checkbox", args, c, gridbag, parentPanel, wParam);
            }
            else if (credentialParameterClass.isInstance(param))
            {
               Object[] args = {param.getLabel(), "credential"};
               addPropertyEditor("complexeditor", args, c, gridbag, parentPanel, wParam);
            }
            else if (systemPasswordParameterClass.isInstance(param))
            {
               Object[] args = {param.getLabel(), "syspass"};
               addPropertyEditor("complexeditor", args, c, gridbag, parentPanel, wParam);
            }
            else if (arrayParameterClass.isInstance(param))
            {
               Object[] args = {param.getLabel(), "arrayparam"};
               addPropertyEditor("complexeditor", args, c, gridbag, parentPanel, wParam);
            }
            else if (wParam.hasWizEnums())
            {
               Object[] args = {param.getLabel()};
               addPropertyEditor("customradio", args, c, gridbag, parentPanel, wParam);
            }
            else if (pathParameterClass.isInstance(param))
            {
               Object[] args = {param.getLabel(), "pathparam"};
               addPropertyEditor("complexeditor", args, c, gridbag, parentPanel, wParam);
            }
            else if (param.getValues() != null)
            {
               // Parameters with fixed values become radio buttons only when their style is
               // "radiobutton"; any other style gives a combo box.
               String style = wParam.getStyle();
               if (style.equals("radiobutton"))
               {
                  Object[] args = {param.getLabel(), param.getValues(), param.getValue()};
                  addPropertyEditor("radiobutton", args, c, gridbag, parentPanel, wParam);
               }
               else
               {
                  Object[] args = {param.getLabel(), param.getValues(), param.getValue()};
                  addPropertyEditor("combobox", args, c, gridbag, parentPanel, wParam);
               }
            }
            else
            {
               Object obj = param.getValue();
               String sValue = "";
               if (obj != null)
                  sValue = obj.toString();

               String label = param.getLabel();
               Object[] args = {label, sValue};
               addPropertyEditor("textfield", args, c, gridbag, parentPanel, wParam);
            }
         }
      }
      // Places a group that was still open when the loop ended, with a 5-pixel inset on three
      // sides.
      if (parentPanel != wizParentPanel)
      {
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridx = 0;
         c.gridy = GridBagConstraints.RELATIVE;
         c.insets = new Insets(5, 5, 0, 5);
         gridbag.setConstraints(parentPanel, c);
         wizParentPanel.add(parentPanel);
         parentPanel = wizParentPanel;
      }

      // Non-top-level templated parameters fill the slots left; with capacity 5 and three plain
      // editors used, at most two templated editors follow.
      if (capacity > 0)
      {
         ArrayList tparamList = wPageData.getWizardTParamList();
         for ( int k = 0; k < tparamList.size(); k++)
         {
            WizardTemplatedParameterData wtParam = (WizardTemplatedParameterData)tparamList.get(k);
            if (wtParam.isTopLevel() )
               continue;

            if (capacity == 0)
               break;

            capacity--;

            Parameter param = wtParam.getParam();
            if (templatedParameterClass.isInstance(param))
            {
               Object[] args = {param.getLabel(), "tempparam"};
               addPropertyEditor("complexeditor", args, c, gridbag, parentPanel, wtParam);
            }
         }
      }
   }

   /**
    * With bPageHelp false the wizard-wide help file is opened; with true, the help file of the
    * current page's data.
    */
   private void browseHelpInfo(boolean bPageHelp)
   {
      String filename = "";
      if (!bPageHelp)
         filename = getWizard().getWizardHelpFileName();
      else
      {
         CnfgWizardPage cwp = getWizard().getCurrentWizardPage();
         WizardPageData wp = null;
         // Templated pages keep their data in the templated page data, others in the regular page
         // data.
         if (cwp.isTemplatedPage())
            wp = cwp.getWizardTPageData();
         else
            wp = cwp.getWizardPageData();
         filename = (wp != null)?wp.getHelpFile():"";
      }

      if (filename == null || filename.length() == 0)
      {
         if ( CnfgLog.isDebugEnabled())
            CnfgLog.debug("The Help file is not specified in the wizard ui doc.");
         return;
      }

      // Windows opens the resolved help path as a file URL in a web browser.
      if (CnfgUtils.getPlatform().equalsIgnoreCase("win"))
      {
         String sHelpFile = CRConfigFrame.getInstance().resolveHelpFilePath(filename);
         String helpURL = new StringBuffer("file://").append(sHelpFile).toString();
         WebBrowser.displayURL(helpURL);
      }
      else
      {
         // Other platforms always open the wizard-wide help file and use the page file name only
         // as the heading to show; both must be set.
         String unixHelpfilename = getWizard().getWizardHelpFileName();
         if (unixHelpfilename == null || unixHelpfilename.length() == 0)
         {
            if ( CnfgLog.isDebugEnabled())
               CnfgLog.debug("The Unix help file is not specified in the wizard ui doc.");
            return;
         }
         String sHelpFile = CRConfigFrame.getInstance().resolveHelpFilePath(unixHelpfilename);
         // The heading is the page file name minus its last five characters; a 10-character name
         // keeps its first 5.
         String pageHeading = filename.substring(0, filename.length()-5);
         DialogHelpBrowser helpBrowser =
            new DialogHelpBrowser(sHelpFile, pageHeading);
         helpBrowser.show();
      }
   }


   /**
    * Shows overview text followed by a help link in a text pane; putting the caret on the link
    * opens the wizard-wide help.
    */
   private void addOverViewHelpLink(String sText, GridBagConstraints c,
                                    GridBagLayout gridbag, JPanel parentPanel)
   {
      ArrayList lPos = new ArrayList();

      JTextPane linkTextPane = new JTextPane();

      linkTextPane.setBackground(m_contentPanel.getBackground());
      CnfgUtils.addHyperlinkText(linkTextPane, sText , CnfgResource.getMessage("Label.DialogWizard.HelpLink"),
                                 50, lPos);
      // addHyperlinkText fills lPos with the link's start and end offsets in the pane.
      final int hypertextBeginPos = ((Integer)lPos.get(0)).intValue();
      final int hypertextEndPos = ((Integer)lPos.get(1)).intValue();

      linkTextPane.addCaretListener(new CaretListener()
      {
         public void caretUpdate(CaretEvent e)
         {
            int dot = e.getDot();
            int mark = e.getMark();
            int beginPos = (dot < mark)?dot:mark;
            // The link counts as hit when the start of the caret range falls inside it; with
            // offsets 20 and 29, a click at 25 opens help and one at 29 does not.
            if (beginPos >= hypertextBeginPos && beginPos < hypertextEndPos)
               browseHelpInfo(false);
         }
      });

      JScrollPane scrollPane = new JScrollPane(linkTextPane);
      scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

      if (showBackground)
         linkTextPane.setBorder(new LineBorder(Color.green));

      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.weightx = 1.0;
      gridbag.setConstraints(scrollPane, c);
      parentPanel.add(scrollPane);
   }


   /**
    * refresh this wizard page when rendering a page and/or layouting
    * items in a page
    */
   public void refresh(CnfgWizardPage wp)
   {
      // The content is rebuilt before the buttons are set, and updateUI then lays out the new
      // children.
      refreshContentPanel(wp);
      refreshBottomPanel(wp);

      updateUI();
      // Taking focus triggers the listener from generateUI, which passes focus on to the first
      // control of the new page.
      grabFocus();
   }

   private void refreshContentPanel(CnfgWizardPage wp)
   {
      // set the gridbag layout:
      GridBagLayout gridbag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      // Every refresh discards all previous content and starts a new grid, so editor registrations
      // from earlier renders are not part of the new page.
      m_contentPanel.removeAll();
      m_contentPanel.setLayout(gridbag);
      c.fill = GridBagConstraints.HORIZONTAL ;

      WizardPageData wPageData = null;     
      if (wp.isTemplatedPage())
         wPageData = wp.getWizardTPageData();
      else
         wPageData = wp.getWizardPageData();

      if (wPageData != null)
      {
         ArrayList overViewList = wPageData.getOverViewList();
         for ( int i = 0; i < overViewList.size(); i++ )
         {
            WizardPageData.WizardOverView ov = (WizardPageData.WizardOverView)overViewList.get(i);

            // Bottom and about overview items are left for after the page body.
            if (ov.getStyle().equals("bottom") || ov.getStyle().equals("about"))
               continue;

            if (ov.getStyle().equals("help"))
            {
               addOverViewHelpLink(ov.getLabel(), c, gridbag, m_contentPanel);
            }
            else
            {
               // use own JTextArea to make it not focus traversable
               I18NTextArea cDesc = new JTextAreaEx(this);
               cDesc.setText(ov.getLabel());
               cDesc.setBackground(m_contentPanel.getBackground());

               if (ov.getStyle().equals("title"))
               {
                  // Titles use the admin font in bold, 4 points larger; other overview text gets a
                  // 16-pixel gap below.
                  int size = CRConfigFrame.getAdminFont().getSize()+4;
                  cDesc.setFont(CRConfigFrame.getAdminFont().deriveFont(Font.BOLD, size));
                  c.insets = new Insets(7, 0, 8, 0);
               }
               else
                  c.insets = new Insets(0, 0, 16, 0);

               c.gridx = 0;
               c.gridy = GridBagConstraints.RELATIVE;
               c.weightx = 1.0;
               gridbag.setConstraints(cDesc, c);
               m_contentPanel.add(cDesc);
               if (showBackground)
                  cDesc.setBorder(new LineBorder(Color.blue));
            }
         }

         // The page kind is checked in this order, so a page flagged as more than one kind is
         // built as the first match.
         if (wp.isEntryPage())
            addEntryPageParams(wp, c, gridbag, m_contentPanel);
         else if (wp.isActionPage())
            addActionPageParams(wp, c, gridbag, m_contentPanel);
         else if (wp.isSummaryPage() )
            addSummaryPageParams(wp, c, gridbag, m_contentPanel);
         else
            addPropertyPageParams(wPageData, wp, c, gridbag, m_contentPanel);
      }

      // A small vertical weight lets this empty label take the height the page body leaves over,
      // pushing the bottom items down.
      JLabel endLabel = new JLabel("");
      if (showBackground)
         endLabel.setBorder(BorderFactory.createLineBorder(Color.black));
      c.gridx = 0;
      c.gridy = GridBagConstraints.RELATIVE;
      c.weighty = 0.1;
      c.insets = new Insets(0, LEFT_MARGIN, 0, RIGHT_MARGIN);
      c.anchor = GridBagConstraints.SOUTH;
      gridbag.setConstraints(endLabel, c);
      m_contentPanel.add(endLabel);

      // add pre-defined items at the bottom, if any
      ArrayList overViewList = (wPageData != null) ? wPageData.getOverViewList() : new ArrayList();
      // If several about items exist, only the last one is shown.
      WizardPageData.WizardOverView aboutOV = null;

      for ( int i = 0; i < overViewList.size(); i++ )
      {
         WizardPageData.WizardOverView ov = (WizardPageData.WizardOverView)overViewList.get(i);
         if (ov.getStyle().equals("bottom"))
         {
            // use own JTextArea to make it not focus traversable
            I18NTextArea cDesc = new JTextAreaEx(this);
            cDesc.setText(ov.getLabel());
            cDesc.setBackground(m_contentPanel.getBackground());
            c.gridx = 0;
            c.gridy = GridBagConstraints.RELATIVE;
            c.insets = new Insets(0, 7, 6, 7);
            c.weighty = 0.0;
            c.weightx = 1.0;
            gridbag.setConstraints(cDesc, c);
            m_contentPanel.add(cDesc);

            if (showBackground)
               cDesc.setBorder(new LineBorder(Color.blue));
         }
         else if (ov.getStyle().equals("about"))
            aboutOV = ov;
      }

      if (aboutOV != null)
      {
         JTextPane aboutText = null;
         ArrayList lPos = new ArrayList();
         aboutText = new JTextPane();
         aboutText.setBackground(m_contentPanel.getBackground());
         CnfgUtils.addHyperlinkText(aboutText, "",
                                    CnfgResource.getMessage("Label.DialogWizard.About"),
                                    50, lPos);
         // The about link works like the help link: a caret start inside the link range opens the
         // about dialog.
         final int hypertextBeginPos = ((Integer)lPos.get(0)).intValue();
         final int hypertextEndPos = ((Integer)lPos.get(1)).intValue();

         aboutText.addCaretListener(new CaretListener()
         {
            public void caretUpdate(CaretEvent e)
            {
               int dot = e.getDot();
               int mark = e.getMark();
               int beginPos = (dot < mark)?dot:mark;
               if (beginPos >= hypertextBeginPos && beginPos < hypertextEndPos)
               {
                  DialogAbout dlg = new DialogAbout(CRConfigFrame.getInstance());
                  dlg.show();
               }
            }
         });

         // both about message and link are on the same line
         JPanel aboutPane = new JPanel();
         // The about message goes on the left and the link on the right of one row.
         aboutPane.setLayout(new BorderLayout());
         aboutPane.add(new JLabel(aboutOV.getLabel()), BorderLayout.WEST);
         aboutPane.add(new JLabel(" "), BorderLayout.CENTER);
         aboutPane.add(aboutText, BorderLayout.EAST);
         if (showBackground)
            aboutPane.setBorder(new LineBorder(Color.green));

         c.gridx = 0;
         c.insets = new Insets(0, 7, 6, 7);
         c.gridy = GridBagConstraints.RELATIVE;
         c.anchor = GridBagConstraints.EAST ;
         c.weighty = 0.0;
         c.weightx = 1.0;
         c.fill = GridBagConstraints.HORIZONTAL;
         gridbag.setConstraints(aboutPane, c);
         m_contentPanel.add(aboutPane);

         if (showBackground)
            aboutText.setBorder(new LineBorder(Color.yellow));         
      }
   }

   /**
    * Back is disabled on the first page and also on an entry page shown in a sub-dialog.
    */
   private void refreshBottomPanel(CnfgWizardPage wp)
   {
      // enable/disable control buttons
      // back button
     if (wp.isFirstPage() || (wp.isEntryPage() &&
         m_parentDialog != null && m_parentDialog.isSubDialog()))
         m_buttonBack.setEnabled(false);
      else
         m_buttonBack.setEnabled(true);

      // next/cancel buttons
      if(wp.isLastPage())
      {
         // The last page leaves only Finish enabled.
         m_buttonBack.setEnabled(false);
         m_buttonCancel.setEnabled(false);
         m_buttonNext.setEnabled(false);
         m_buttonFinish.setEnabled(true);
      }
      else
         m_buttonFinish.setEnabled(false);

      // Next reads Apply on a templated summary page, where pressing it runs the page's actions.
      if (wp.isTemplatedPage() && wp.isSummaryPage())
      {
         m_buttonNext.setText(CnfgResource.getMessage("Label.ButtonApply"));
      }
      else
      {
         m_buttonNext.setText(CnfgResource.getMessage("Label.ButtonNext"));

      }
   }   

   /**
    * execute the actions (if any) associated with a wizard page
    * @param wp wizard page
    * @param errorList if the execution fails, contains error messages
    * @return true if the execution succeeds; otherwise, false.
    */
   public boolean doAction(CnfgWizardPage wp, ArrayList errorList)
   {
      // Returns true without running anything when the page has no data.
      WizardPageData curPage = null;
      if (wp.isTemplatedPage())
         curPage = wp.getWizardTPageData();
      else
         curPage = wp.getWizardPageData();

      if (curPage == null)
         return true;

      // The failure flag is cleared here, and updateTaskStatus sets it while the silent tasks run.
      m_failedTasks = false;
      ArrayList taskList = new ArrayList();
      ArrayList dialogActionList = new ArrayList();
      ArrayList silentTaskList = new ArrayList();
      ArrayList silentActionList = new ArrayList();

      // get all actions of the page parameters
      ArrayList paramList = curPage.getWizardParamList();

      // Summary pages scan all parameters; other pages scan only their own window from the begin
      // index, defaulting to 5 entries, and every entry in that window counts, including
      // non-action ones.
      int capacity = paramList.size();
      int beginIndex = 0;

      // not a summary page
      if (!wp.isSummaryPage())
      {
         capacity = (wp.getMaxNumOfParam() > 0)?wp.getMaxNumOfParam():5;
         beginIndex = wp.getParamBeginIndex();
      }

      for ( int j = beginIndex; j < paramList.size() && capacity != 0; j++)
      {
         capacity--;
         WizardParameterData wParam = (WizardParameterData)paramList.get(j);
         if (!wParam.isActionParam())
            continue;
         if (wParam.getAction() == null)
            continue;

         if (wParam.getParam() == null)
            continue;
         
         // An action runs only when its parameter holds Boolean true; null counts as false.
         Object paramVal = wParam.getParam().getValue();
         boolean bRunAction = false;
         if (paramVal != null)
            bRunAction = ((Boolean)paramVal).booleanValue();

         if (bRunAction)
         {
            ArrayList wizParamList;
            CnfgActionOld action = wParam.getAction();
            // A save action first copies the wizard values into the configuration before its tasks
            // are built.
            if (cnfgActionSaveClass.isInstance(action))
               getWizard().setConfigValues();
            wizParamList = curPage.getConfigParamList();
            getWizard().getUpdatedParamList(wizParamList);

            // Tasks are built from the page's configuration parameters after the wizard has
            // refreshed their values.
            ICnfgTask[] tasks = action.getTasks(wizParamList, null);
            List list = null;
            // Silent actions go to the list run without a dialog, the rest to the dialog list; the
            // action lists are kept for undo.
            if (action.isSilent())
            {
               list = silentTaskList;
               silentActionList.add(action);
            }
            else
            {
               list = taskList;
               dialogActionList.add(action);
            }
            for ( int i = 0; i < tasks.length; i++)
            {
               list.add(tasks[i]);
            }
         }
      }

      // get actions that some or all params may share
      ArrayList targetList = curPage.getActionTargetList();
      // Each target yields parallel lists of targets and options; a page target uses the actions
      // of the option at the same index, a plain action uses an empty parameter list.
      for ( int i = 0; i < targetList.size(); i++)
      {
         WizardActionTarget target = (WizardActionTarget)targetList.get(i);
         ArrayList actionTargetList = new ArrayList();
         ArrayList actionTargetOptionList = new ArrayList();
         target.findActionTargets(actionTargetList, actionTargetOptionList);
         for ( int j = 0; j < actionTargetList.size(); j++)
         {
            Object obj = actionTargetList.get(j);
            ArrayList actionList = new ArrayList();
            ArrayList pList = new ArrayList();
            if (obj != null)
            {
               if (cnfgActionOldClass.isInstance(obj))
               {
                  actionList.add(obj);
               }
               else if (wizardPageDataClass.isInstance(obj))
               {
                  WizardPageData page = (WizardPageData)obj;
                  pList = page.getConfigParamList();
                  Option op = (Option)actionTargetOptionList.get(j);
                  if (op != null)
                     actionList = op.getActions();
               }
            }

            // Runs even when the list is empty, as it is for a plain action target.
            getWizard().getUpdatedParamList(pList);

            for (int k = 0; k < actionList.size(); k++)
            {
               CnfgActionOld action = (CnfgActionOld)actionList.get(k);
               if (cnfgActionSaveClass.isInstance(action))
                  getWizard().setConfigValues();
               ICnfgTask[] tasks = action.getTasks(pList, null);

               List list = null;
               if (action != null)
               {
                  if (action.isSilent())
                  {
                     list = silentTaskList;
                     silentActionList.add(action);
                  }
                  else
                  {
                     list = taskList;
                     dialogActionList.add(action);
                  }
               }

               for ( int iTask = 0; iTask < tasks.length; iTask++)
               {
                  list.add(tasks[iTask]);
               }
            }
         }
      }

      // run silent tasks without a task dialog
      if (silentTaskList.size() > 0)
      {
         // Silent tasks run first, with this panel as the client, so failures reach
         // updateTaskStatus here.
         final ICnfgTask[] tasks = new ICnfgTask[silentTaskList.size()];
         for ( int i = 0; i < silentTaskList.size(); i++)
            tasks[i] = (ICnfgTask)silentTaskList.get(i);
         CnfgActionEngine engine = new CnfgActionEngine();
         
         // reset task output string list
         m_sTaskOutput.clear();
         boolean bSuccess = engine.run(new CnfgAction()
         {
            public ICnfgTask[] getTasks()
            {
               return tasks;
            }
         }, this);

         // task (action) gets cancelled
         if (!bSuccess)
         {
            // A cancelled run marks the page's action state -1 and undoes each silent action,
            // collecting messages in errorList, and the dialog tasks are not run.
            curPage.setActionState(-1);
            for ( int j = 0; j < silentActionList.size(); j++)
            {
               CnfgActionOld action = (CnfgActionOld)silentActionList.get(j);
               action.undo(errorList);
            }
            return false;
         }
         else if (m_failedTasks)
         {
            curPage.setActionState(-1);
         }
         else if (curPage.getActionState() == 0)
         {
            // The state moves to 1 only from 0; a page already marked -1 keeps that state after a
            // later successful run.
            curPage.setActionState(1);
         }
      }

      // reset task output string list
      m_sTaskOutput.clear();

      if (taskList.size() > 0)
      {
         // Dialog tasks run inside a modal task dialog with the task panel as the engine's client.
         final ICnfgTask[] tasks = new ICnfgTask[taskList.size()];
         for ( int i = 0; i < taskList.size(); i++)
            tasks[i] = (ICnfgTask)taskList.get(i);
         final CnfgActionEngine engine = new CnfgActionEngine();

         CnfgWizardDialog taskDialog = new CnfgWizardDialog(CRConfigFrame.getInstance(),
                                                            getWizard(), true);
         taskDialog.setTitle(curPage.getLabel());

         CnfgWizardTaskPanel taskPage = new CnfgWizardTaskPanel(taskDialog, getWizard());
         // The task panel learns whether this is the last page and which host to return to.
         taskPage.setLast(curPage.getIsLast());
         taskPage.setWizardContainer(m_parentFrame, m_parentDialog);
         taskPage.setEngine(engine);

         boolean bSuccess = engine.run(new CnfgAction()
         {
            public ICnfgTask[] getTasks()
            {
               return tasks;
            }
         }, taskPage);

         // task (action) gets cancelled
         if (!bSuccess)
         {
            // Cancelling the dialog run undoes the dialog actions only; silent actions that
            // already ran are not undone here.
            curPage.setActionState(-1);
            for ( int j = 0; j < dialogActionList.size(); j++)
            {
               CnfgActionOld action = (CnfgActionOld)dialogActionList.get(j);
               action.undo(errorList);
            }
            return false;
         }
         else if (m_failedTasks)
         {
            curPage.setActionState(-1);
         }
         else if (curPage.getActionState() == 0)
         {
            curPage.setActionState(1);
         }
      }
      return true;
   }
   //Implementation of ICnfgActionClient

   public void begin()
   {
   }

   public void end()
   {
   }

   public void cancel()
   {
   }

   public boolean initialize(ICnfgAction action)
   {
      // Returns true for every action, while the overload with tasks returns false.
      return true;
   }

   public boolean initialize(ICnfgAction action, ICnfgTask[] tasks)
   {
      return false;
   }

   public ICnfgFeedback getFeedback()
   {
      return null;
   }

   public Object prompt(ICnfgTaskPrompt prompt)
   {
      return null;
   }

   public boolean confirm(String message, boolean defaultValue)
   {
      // Nothing is shown to the user; the caller's default becomes the answer.
      return defaultValue;
   }

   public void updateTaskStatus(ICnfgTask task, int status)
   {
      // Only a failed task is recorded; other statuses are ignored. doAction sets the flag back
      // to false at the start of each run.
      if (status == CnfgActionEngine.TASK_STATUS_FAILED)
         m_failedTasks |= true;
   }

   public void setCancellable(boolean cancellable)
   {
      m_cancellable = cancellable;
   }

   public void lastTaskDisabled()
   {
   }

   public void setEngine(CnfgActionEngine engine)
   {
   }

   public void actionPerformed(ActionEvent e)
   {
      // Dispatches by source to the five wizard buttons; any other source, such as a value radio
      // button, does nothing.
      if (e.getSource() == m_buttonNext)
      {
         actionNext();
      }
      else if (e.getSource() == m_buttonBack)
      {
         actionBack();
      }
      else if (e.getSource() == m_buttonCancel)
      {
         actionCancel();
      }
      else if (e.getSource() == m_buttonHelp )
      {
         browseHelpInfo(true);
      }
      else if (e.getSource() == m_buttonFinish)
      {
         finish();
      }
   }

   public void actionNext()
   {
      // On an entry page set to create or switch, a name already used by a wizard page stops the
      // move with a warning and puts focus back in the name field.
      CnfgWizardPage wp = getWizard().getCurrentWizardPage();
      // need to check new instance name
      if (wp.isEntryPage() && m_entryOPGroup != null)
      {
         String sAction = m_entryOPGroup.getSelection().getActionCommand();
         if (sAction.equals("create") || sAction.equals("switch"))
         {
            String sNewName = m_entryNewNameText.getText();
            if (wp.findWizardPage(sNewName))
            {
               Object[] arrayOfObjects = new Object[2];
               arrayOfObjects[0] = CnfgResource.getMessage("Message.errorOnNew.namedup.notification");
               arrayOfObjects[1] = CnfgResource.getMessage("Message.errorOnNew.namedup.resolution");
               DialogMessage.showDialog(arrayOfObjects, getWizard().getWizardLabel(),
                                        DialogMessage.ICON_WARNING, DialogMessage.OPTS_NOARGS,
                                        0);
               m_entryNewNameText.requestFocus();
               return;
            }
         }
      }
      if (wp != null)
      {
         // Values must be stored first; a false result keeps the user on the page.
         if (!wp.setWizardValues())
            return;
         // Actions run for all non-templated pages and for templated summary pages; other
         // templated pages move on without running any.
         if (!wp.isTemplatedPage() ||
               (wp.isTemplatedPage() && wp.isSummaryPage()))
         {
            if (!executeActions(wp))
               return;
         }
      }

      // A summary page inside a sub-dialog closes that dialog as finished instead of moving on.
      if (wp.isSummaryPage() && m_parentDialog != null && m_parentDialog.isSubDialog())
      {
         m_parentDialog.terminate(true);
         return;
      }

      // get the next wizard page
      wp = getWizard().generateNextWizardPage(this);
      if (wp != null)
      {
         // An actions-only page runs its actions at once, then the button the user pressed in the
         // sub-dialog decides where to go: back, next, finish or cancel.
         if (wp.isActionsOnly())
         {
            executeActions(wp);

            // check user setting
            String sClicked = "";
            // The frame is asked first, then the dialog; a null answer falls through to showing
            // the page.
            if (m_parentFrame != null)
               sClicked = m_parentFrame.getSubDialogAction();
            else if (m_parentDialog != null)
               sClicked = m_parentDialog.getSubDialogAction();

            if (sClicked != null && sClicked.equalsIgnoreCase("back"))
            {
               // get the previous wizard page
               wp = getWizard().getPreviousWizardPage();
            }
            else if (sClicked != null && sClicked.equalsIgnoreCase("next"))
            {
               // get the next wizard page
               wp = getWizard().generateNextWizardPage(this);
            }
            else if (sClicked != null && sClicked.equalsIgnoreCase("finish"))
            {
               finish();
               return;
            }
            else if (sClicked != null && sClicked.equalsIgnoreCase("cancel"))
            {
               terminate(false);
               return;
            }

            // Running out of pages after an actions-only page finishes the wizard.
            if (wp == null)
            {
               finish();
               return;
            }
            if (m_parentFrame != null)
               m_parentFrame.setVisible(true);
            else if (m_parentDialog != null)
               m_parentDialog.setVisible(true);
         }
         // The host's refresh shows the chosen page, either the next one or the one picked after
         // an actions-only page.
         if (m_parentFrame != null)
            m_parentFrame.refresh(wp);
         else if (m_parentDialog != null)
            m_parentDialog.refresh(wp);
      }
      else
      {
         // With no next page, the wizard finishes.
         finish();
      }
   }

   private boolean executeActions(CnfgWizardPage wp)
   {
      // Retries doAction until it succeeds or the user stops; undo errors are reported and the
      // wizard is closed unfinished.
      ArrayList  errorList = new ArrayList();
      boolean actionResult = doAction(wp, errorList);
      while (!actionResult)
      {
         // Undo errors come after any captured task output in the message, between the
         // notification and resolution texts.
         if (errorList.size() > 0)
         {
            StringBuffer buffer = new StringBuffer();
            buffer.append(CnfgResource.getMessage("Message.action.undo.failed.notification")).append("\n");
            // action failed
            if (m_sTaskOutput.size() > 0)
            {
               // put the task output messages in front of the error messages
               errorList.addAll(0, m_sTaskOutput);
            }

            for ( int i = 0; i < errorList.size(); i++)
            {
               String sMsg = (String)errorList.get(i);
               buffer.append(sMsg);
               buffer.append('\n');
            }
            buffer.append("\n").append(CnfgResource.getMessage("Message.action.undo.failed.resolution")).append("\n");
            DialogMessage.showDialog(buffer.toString(), getWizard().getWizardLabel(), DialogMessage.ICON_ERROR,
                                     DialogMessage.OPTS_OK, 1);
            terminate(false);
         }

         // When task output exists, the user sees it with OK to retry the page's actions or Cancel
         // to go to the exit prompt.
         if (m_sTaskOutput.size() > 0)
         {
            Object[] arrayOfObjects = new Object[m_sTaskOutput.size()+1];
            for ( int i = 0; i < m_sTaskOutput.size(); i++ )
               arrayOfObjects[i]= m_sTaskOutput.get(i);

            arrayOfObjects[m_sTaskOutput.size()] = new StringBuffer().append(CnfgResource.getMessage("Message.silentaction.failed.resolution")).
               append("\n").toString();
            int retVal = DialogMessage.showDialog(arrayOfObjects,
                                              getWizard().getWizardLabel(), DialogMessage.ICON_ERROR,
                                              DialogMessage.OPTS_OKCANCEL, 1);
            // click "cancel" button
            if (retVal != 0)
            {
               actionCancel();
               continue;
            }

            // A retry reuses the same error list, so messages from earlier attempts stay in it.
            actionResult = doAction(wp, errorList);
         }
         else
            break;
      }

      return actionResult;
   }

   public void actionBack()
   {
      // get previous page from the list
      CnfgWizardPage wp = getWizard().getPreviousWizardPage();
      // With no previous page nothing changes.
      if (wp != null)
      {
         if (m_parentFrame != null)
            m_parentFrame.refresh(wp);
         else if (m_parentDialog != null)
            m_parentDialog.refresh(wp);
      }
   }

   public void actionCancel()
   {
      Object[] objMsgs = new Object[2];
      objMsgs[0] = new StringBuffer(CnfgResource.getMessage("Message.wizard.exit.notification")).
         append("\n").toString();
      objMsgs[1] = CnfgResource.getMessage("Message.wizard.exit.resolution");
      // Only the first button, Yes, closes the wizard; any other result keeps it open.
      int retVal = DialogMessage.showDialog(objMsgs,
                                            getWizard().getWizardLabel(),
                                            DialogMessage.ICON_WARNING,
                                            DialogMessage.OPTS_YESNO, 1);
      // click "No" button
      if (retVal != 0)
         return;
         
      terminate(false);
   }

   public void terminate(boolean bFinish)
   {
      // A sub-dialog only closes itself; otherwise the wizard is reset with initWizard before the
      // host is closed.
      if (m_parentDialog != null && m_parentDialog.isSubDialog())
         m_parentDialog.terminate(bFinish);
      else
      {
         getWizard().initWizard();
         if (m_parentFrame != null)
            m_parentFrame.terminate();
         else if (m_parentDialog != null)
            m_parentDialog.terminate(bFinish);
      }
   }

   public void finish()
   {
      // set values of the current page
      CnfgWizardPage wp = getWizard().getCurrentWizardPage();
      // The return value is ignored here, unlike in actionNext.
      wp.setWizardValues();

      // copy values to config
      if (m_parentDialog != null)
      {
         // In a dialog host, wizard values are copied into the configuration and newConfig is
         // called before closing.
         getWizard().setConfigValues();
         DataManager.getInstance().newConfig();
      }

      terminate(true);
   }
   
   /**
    * A missing class becomes NoClassDefFoundError, so the panel class fails to load instead of
    * running with null class fields.
    */
   static Class classForName(String className)
   {
      try
      {
        return Class.forName(className);        
      }
      catch (ClassNotFoundException exception)
      {
        throw new NoClassDefFoundError(exception.getMessage());
      }
   }

   static {
      // All nine classes are resolved when the panel class loads, before any instance is created.
      pathParameterClass = classForName("com.norbevia.crconfig.data.PathParameter");
      credentialParameterClass = classForName("com.norbevia.crconfig.data.CredentialParameter");
      systemPasswordParameterClass = classForName("com.norbevia.crconfig.data.SystemPasswordParameter");
      booleanParameterClass = classForName("com.norbevia.crconfig.data.BooleanParameter");
      arrayParameterClass = classForName("com.norbevia.crconfig.data.ArrayParameter");
      templatedParameterClass = classForName("com.norbevia.crconfig.data.TemplatedParameter");
      cnfgActionSaveClass = classForName("com.norbevia.crconfig.data.CnfgActionSave");
      cnfgActionOldClass = classForName("com.norbevia.crconfig.data.CnfgActionOld");
      wizardPageDataClass = classForName("com.norbevia.crconfig.data.WizardPageData");
   }

   /**
    * Read-only, word-wrapped text area in the resource locale used for titles, descriptions and
    * summary text.
    */
   static class JTextAreaEx extends I18NTextArea
   {
       private final CnfgWizardPanel panel;
       
      public JTextAreaEx(CnfgWizardPanel panel)
      {
         // The locale comes from the resource settings, not from the component default.
         super(CnfgResource.getLocale());
         this.panel = panel;
         setEditable(false);
         //This allows us to stop our text area from getting focus
         //and allows same characteristics as a JLabel and removes the need
         //to set wizard descriptions and titles as JLabels. 
         setRequestFocusEnabled(false);
         setLineWrap(true);
         setWrapStyleWord(true);
      }
   }
}
