/*
 * A Swing wizard panel in which the user picks any of three outputs named disp, gateway and dsnet,
 * and gives each a packaging type (ear, war or an expanded directory) and a location. refresh
 * binds the components of the current page to fields by parameter name. itemStateChanged keeps the
 * welcome-page checkboxes linked to each other and to the Next button. actionPerformed reacts to
 * packaging radio buttons by filling in default paths and file filters. actionNext fixes the file
 * extension and checks for clashing or existing locations before handing over to the base class;
 * m_locationParam carries the active location parameter between these calls.
 */
package com.norbevia.crconfig;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.crconfig.data.PathParameter;
import com.norbevia.crconfig.data.WizardPageData;
import com.norbevia.crconfig.data.WizardParameterData;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;

/**
 * Also registered as an ItemListener, so checkbox changes reach itemStateChanged, while
 * radio-button and navigation actions go through actionPerformed and actionNext.
 */
public class CnfgGenWarWizardPanel extends CnfgWizardPanel implements ItemListener
{

	// Pages names
	public static final String WELCOME_PAGE_NAME             = "welcome";
	/**
	 * These page names are compared with WizardPageData.getName() to decide which checks and
	 * bindings apply to the current page.
	 */
	public static final String DISP_PAGE_NAME                = "dispatcher";
	public static final String GATEWAY_PAGE_NAME             = "gateway";
	public static final String DSNET_PAGE_NAME               = "dsnet";
	
	// Parameters names
	public static final String DISP_PARAM_NAME               = "disp";
	/**
	 * The component names also act as prefixes for per-component parameters, joined with "_" to a
	 * suffix: for example, "disp" and "location" give "disp_location". Radio action commands are
	 * matched by their ending against these names.
	 */
	public static final String GATEWAY_PARAM_NAME            = "gateway"; 
	public static final String DSNET_PARAM_NAME              = "dsnet"; 
	public static final String INCLUDEWEB_PARAM_NAME         = "webcontent";
	public static final String INCLUDEDOCSAMPLES_PARAM_NAME  = "docsamples";
	public static final String INCLUDEGATDOCSAMPLES_PARAM_NAME  = "gatdocsamples";
	public static final String FILETYPE_PARAM_NAME           = "filetype"; 
	public static final String LOCATION_PARAM_NAME           = "location";
	public static final String CONTEXTROOT_PARAM_NAME        = "contextroot";
	/**
	 * Radio action commands are matched with startsWith against these option names, so a command
	 * that starts with "1_ear" and ends with "gateway" selects ear packaging for the gateway.
	 */
	public static final String EAR_OPTION_NAME               = "1_ear";	
	public static final String WAR_OPTION_NAME               = "2_war";	
	public static final String EXPAND_OPTION_NAME            = "3_expand";
	/**
	 * Its button group is stored in m_appServerTypeBG by refresh and cleared again on the welcome
	 * page.
	 */
	public static final String APPSERVER_PARAM_NAME			 = "appservertype";
	public static final String JBOSS_OPTION_NAME             = "1_jboss";
	public static final String OTHER_OPTION_NAME             = "2_other";

	// Checkbox
	JCheckBox m_dispFileCB = null;
	/**
	 * The welcome-page checkboxes stay null until refresh finds their parameters, which is why
	 * most uses check them for null first.
	 */
	JCheckBox m_servletGatewayFileCB = null;
	JCheckBox m_includeWebcontentCB = null;
	JCheckBox m_includeDOCSamplesCB = null;
	JCheckBox m_includeGATDOCSamplesCB = null;
	JCheckBox m_dsnetFileCB = null;
	ButtonGroup m_appServerTypeBG = null;
	
	// Dispatcher
	ButtonGroup m_dispFileTypeBG = null;	
	/**
	 * Per-page editors and fields are rebound by refresh on their own page and set back to null
	 * whenever the welcome page is refreshed.
	 */
	EditorPathParameter m_dispLocationPathEditor = null;
	CnfgField m_dispContextRootField = null;
	
	// Servlet Gateway
	ButtonGroup m_servletFileTypeBG = null;
	EditorPathParameter m_servletLocationPathEditor = null;
	CnfgField m_servletContextRootField = null;
	
	// DSNET
	ButtonGroup m_dsnetFileTypeBG = null;
	EditorPathParameter m_dsnetLocationPathEditor = null;
	
	/**
	 * Holds whichever location parameter refresh bound most recently; actionPerformed and
	 * actionNext both change or read it, so it must be set before a packaging radio button fires.
	 */
	WizardParameterData m_locationParam;
	
	/**
	 * The two constructors differ only in the kind of container hosting the wizard.
	 */
	public CnfgGenWarWizardPanel (CnfgWizardFrame parent, CnfgWizard cw)
	{
		super (parent, cw);
	}


	public CnfgGenWarWizardPanel (CnfgWizardDialog parent, CnfgWizard cw)
	{
		super (parent, cw);
	}
	

	public void refresh (CnfgWizardPage wp)	
	{
		
		super.refresh (wp);
		
		// Each entry pairs a parameter definition with its Swing component; the component is cast
		// according to the parameter name, so a mismatched component type throws
		// ClassCastException.
		ArrayList paramList     = wp.getWizardPageData().getWizardParamList();

		for (int i = 0; i < paramList.size(); i++)
		{
			WizardParameterData wParam = (WizardParameterData) paramList.get(i);
			
			if (wParam.getParam().getName().equals(DISP_PARAM_NAME))
			{
				// A disabled parameter both disables and unchecks its box, so a hidden option can
				// never count as chosen when Next is evaluated.
				m_dispFileCB = (JCheckBox) wParam.getComponent();
				if (wParam.getParam().getDisabled() == true)
				{
					if (m_dispFileCB != null)
					{
						m_dispFileCB.setEnabled(false);
						m_dispFileCB.setSelected(false); // i.e. uncheck this, if it checked.
					}
				}
			}
			else if (wParam.getParam().getName().equals(GATEWAY_PARAM_NAME))
			{
				m_servletGatewayFileCB = (JCheckBox) wParam.getComponent();
				if (wParam.getParam().getDisabled() == true)
				{
					if (m_servletGatewayFileCB != null)
					{
						m_servletGatewayFileCB.setEnabled(false);
						m_servletGatewayFileCB.setSelected(false); // i.e. uncheck this, if it checked.
					}
				}
			}
			else if (wParam.getParam().getName().equals(DSNET_PARAM_NAME))
			{
				m_dsnetFileCB = (JCheckBox) wParam.getComponent();
				if (wParam.getParam().getDisabled() == true)
				{
					if (m_dsnetFileCB != null)
					{
						m_dsnetFileCB.setEnabled(false);
						m_dsnetFileCB.setSelected(false); // i.e. uncheck this, if it checked.
					}
				}
			}
			else if (wParam.getParam().getName().equals(INCLUDEWEB_PARAM_NAME))
			{
				m_includeWebcontentCB = (JCheckBox) wParam.getComponent();
				if (wParam.getParam().getDisabled() == true)
				{
					if (m_includeWebcontentCB != null)
					{
						m_includeWebcontentCB.setEnabled(false);
						m_includeWebcontentCB.setSelected(false); // i.e. uncheck this, if it checked.
					}

				}
			}
			else if (wParam.getParam().getName().equals(INCLUDEDOCSAMPLES_PARAM_NAME))
			{
				m_includeDOCSamplesCB = (JCheckBox) wParam.getComponent();
				if (wParam.getParam().getDisabled() == true)
				{
					if (m_includeDOCSamplesCB != null)
					{
						m_includeDOCSamplesCB.setEnabled(false);
						m_includeDOCSamplesCB.setSelected(false); // i.e. uncheck this, if it checked.
					}

				}
			}
			else if (wParam.getParam().getName().equals(INCLUDEGATDOCSAMPLES_PARAM_NAME))
			{
				m_includeGATDOCSamplesCB = (JCheckBox) wParam.getComponent();
				if (wParam.getParam().getDisabled() == true)
				{
					if (m_includeGATDOCSamplesCB != null)
					{
						m_includeGATDOCSamplesCB.setEnabled(false);
						m_includeGATDOCSamplesCB.setSelected(false); // i.e. uncheck this, if it checked.
					}

				}
			}
			else if (wParam.getParam().getName().equals(DISP_PARAM_NAME+"_"+FILETYPE_PARAM_NAME))
			{
				// The file-type group must come earlier in the list than the matching location
				// parameter, or setFileFilters below receives null and clears the filter.
				m_dispFileTypeBG = (ButtonGroup) wParam.getComponent();
			}
			else if (wParam.getParam().getName().equals(DISP_PARAM_NAME+"_"+LOCATION_PARAM_NAME))
			{
				m_dispLocationPathEditor = (EditorPathParameter) wParam.getComponent();
				// Overwrites the shared location parameter, so later radio actions and actionNext
				// work on this component's location.
				m_locationParam = wParam; 
				setFileFilters(m_dispFileTypeBG, (PathParameter) wParam.getParam());
			}
			else if (wParam.getParam().getName().equals(DISP_PARAM_NAME+"_"+CONTEXTROOT_PARAM_NAME))
			{
				m_dispContextRootField = (CnfgField) wParam.getComponent();
				// The context-root row is hidden unless the selected packaging is ear;
				// actionPerformed shows it again when ear is picked.
				if ((m_dispFileTypeBG != null) && (!m_dispFileTypeBG.getSelection().getActionCommand().startsWith(EAR_OPTION_NAME)))
				{
					// only .ear file has contextroot option
					m_dispContextRootField.getParent().setVisible(false);
				}
			}
			else if (wParam.getParam().getName().equals(GATEWAY_PARAM_NAME+"_"+FILETYPE_PARAM_NAME))
			{
				m_servletFileTypeBG = (ButtonGroup) wParam.getComponent();
			}
			else if (wParam.getParam().getName().equals(GATEWAY_PARAM_NAME+"_"+LOCATION_PARAM_NAME))
			{
				m_servletLocationPathEditor = (EditorPathParameter) wParam.getComponent();
				m_locationParam = wParam; // set the initial state
				setFileFilters(m_servletFileTypeBG, (PathParameter) wParam.getParam());
			}
			else if (wParam.getParam().getName().equals(GATEWAY_PARAM_NAME+"_"+CONTEXTROOT_PARAM_NAME))
			{
				m_servletContextRootField = (CnfgField) wParam.getComponent();
				if ((m_servletFileTypeBG != null) && (!m_servletFileTypeBG.getSelection().getActionCommand().startsWith(EAR_OPTION_NAME)))
				{
					m_servletContextRootField.getParent().setVisible(false);
				}
			}
			else if (wParam.getParam().getName().equals(DSNET_PARAM_NAME+"_"+FILETYPE_PARAM_NAME))
			{
				m_dsnetFileTypeBG = (ButtonGroup) wParam.getComponent();
			}
			
			
			else if (wParam.getParam().getName().equals(DSNET_PARAM_NAME+"_"+LOCATION_PARAM_NAME))
			{
				m_dsnetLocationPathEditor  = (EditorPathParameter) wParam.getComponent();
				m_locationParam = wParam; // set the initial state
				setFileFilters(m_dsnetFileTypeBG, (PathParameter) wParam.getParam());
			}
			else if (wParam.getParam().getName().equals(APPSERVER_PARAM_NAME))
			{
				m_appServerTypeBG = (ButtonGroup) wParam.getComponent();
			}
		}

		// To make sure, the status is correct, eg. when select formerly selected radiobutton again, make sure that the state is correct.
		if (wp.getWizardPageData().getName().equals(WELCOME_PAGE_NAME))
		{
			// To check the state of initially selected JCheckBox (in Welcome page), so
			// that enable/disable the Next button correctly.
			if (m_dispFileCB == null || (m_dispFileCB != null && !m_dispFileCB.isEnabled()))
			{
				if (m_servletGatewayFileCB != null && m_servletGatewayFileCB.isEnabled())
				{
					m_servletGatewayFileCB.setSelected(true);
				}
				else if (m_dsnetFileCB != null && m_dsnetFileCB.isEnabled())
				{
					m_dsnetFileCB.setSelected(true);
				}
			}
			
			boolean bDispDisabled = false;
			boolean bGatewayDisabled = false;
			boolean bDSNETDisabled = false;
			
			// getSelectedObjects() returns null for an unchecked box, so each flag is true when
			// its box is missing, disabled or unchecked.
			bDispDisabled = 
				(m_dispFileCB == null) || 
				((m_dispFileCB != null) && ((!m_dispFileCB.isEnabled()) || (m_dispFileCB.getSelectedObjects() == null))) ? true : false;
				
			bGatewayDisabled = 
				(m_servletGatewayFileCB == null) || 
				((m_servletGatewayFileCB != null) && ((!m_servletGatewayFileCB.isEnabled()) || (m_servletGatewayFileCB.getSelectedObjects() == null))) ? true : false;
				
			bDSNETDisabled = 
				(m_dsnetFileCB == null) || 
				((m_dsnetFileCB != null) && ((!m_dsnetFileCB.isEnabled()) || (m_dsnetFileCB.getSelectedObjects() == null))) ? true : false;				

			// Next stays disabled only when none of the three outputs is usable and checked.
			if (bDispDisabled && bGatewayDisabled && bDSNETDisabled)
			{
				m_buttonNext.setEnabled(false);
			}

			// The checkbox fields and m_locationParam are kept, while the other page references
			// are dropped so that the next page refresh binds fresh components.
			m_appServerTypeBG = null;
			m_dispFileTypeBG = null;	
			m_dispLocationPathEditor = null;
			m_dispContextRootField = null;
			
			// Servlet Gateway
			m_servletFileTypeBG = null;
			m_servletLocationPathEditor = null;
			m_servletContextRootField = null;
			
			// DSNET
			m_dsnetFileTypeBG = null;
			m_dsnetLocationPathEditor = null;
		}
	}
	
	
	/**
	 * internal method used to set the file filters into the location parameter.
	 * @param fileTypeBG : the button group indicating the file type selected by the user.
	 * @param param : the path parameter where to apply the filters.
	 */
	private void setFileFilters(ButtonGroup fileTypeBG, PathParameter param)
	{
		ArrayList lExt = new ArrayList();
		if ((fileTypeBG != null) && (fileTypeBG.getSelection().getActionCommand().startsWith(EAR_OPTION_NAME)))
		{
			lExt.add("ear");
			param.setFileFilterExt(lExt, CnfgResource.getMessage("Label.DialogGenWarWizard.EAR"));
		}
		else
			if ((fileTypeBG != null) && (fileTypeBG.getSelection().getActionCommand().startsWith(WAR_OPTION_NAME)))
			{
				lExt.add("war");
				param.setFileFilterExt(lExt, CnfgResource.getMessage("Label.DialogGenWarWizard.WAR"));
			}
			else
				param.setFileFilterExt(null, null);
	}


	public void itemStateChanged (ItemEvent e)
	{
		// The base class handles the event first; the linking below runs only while the welcome
		// page is current.
		super.itemStateChanged (e);
		
		Object source = e.getItemSelectable();
		WizardPageData wpd = getWizard().getCurrentWizardPage().getWizardPageData();
			
		if (wpd.getName().equals(WELCOME_PAGE_NAME))
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				// Any check enables Next at once; the recomputation at the end disables it again
				// if no output remains chosen.
				m_buttonNext.setEnabled(true);
			}

			// Include docsamples directory to Configuration War file.
			// If docsamples selected, then select Dispatcher automatically.
			if (e.getStateChange() == ItemEvent.SELECTED && source == m_includeWebcontentCB)
			{
				m_dispFileCB.setSelected(true);
				if (m_includeDOCSamplesCB != null)
					m_includeDOCSamplesCB.setSelected(true);
			}
			else if (e.getStateChange() == ItemEvent.SELECTED && source == m_includeDOCSamplesCB)
			{
				m_dispFileCB.setSelected(true);
				if (m_includeWebcontentCB != null)
					m_includeWebcontentCB.setSelected(true);
			}
			else if (e.getStateChange() == ItemEvent.SELECTED && source == m_servletGatewayFileCB)
			{
				if (m_includeGATDOCSamplesCB != null)
					m_includeGATDOCSamplesCB.setSelected(true);
			}
			else if (e.getStateChange() == ItemEvent.SELECTED && source == m_includeGATDOCSamplesCB)
			{
				if (m_servletGatewayFileCB != null)
					m_servletGatewayFileCB.setSelected(true);
			}
			else if (e.getStateChange() == ItemEvent.DESELECTED && source == m_dispFileCB)
			{
				if (m_includeWebcontentCB != null)
					m_includeWebcontentCB.setSelected(false);
					
				if (m_includeDOCSamplesCB != null)
					m_includeDOCSamplesCB.setSelected(false);
			} 
			else if (e.getStateChange() == ItemEvent.DESELECTED && source == m_includeWebcontentCB)
			{
					if (m_includeDOCSamplesCB != null)
						m_includeDOCSamplesCB.setSelected(false);
			}
			else if (e.getStateChange() == ItemEvent.DESELECTED && source == m_servletGatewayFileCB)
			{
					if (m_includeGATDOCSamplesCB != null)
						m_includeGATDOCSamplesCB.setSelected(false);
			}

			
			// Uses the same rule as refresh: Next is disabled when all three outputs are missing,
			// disabled or unchecked.
			boolean bDispDisabled = false;
			boolean bGatewayDisabled = false;
			boolean bDSNETDisabled = false;
			
			bDispDisabled = 
				(m_dispFileCB == null) || 
				((m_dispFileCB != null) && ((!m_dispFileCB.isEnabled()) || (m_dispFileCB.getSelectedObjects() == null))) ? true : false;


			bGatewayDisabled = (m_servletGatewayFileCB == null) || ((m_servletGatewayFileCB != null) && ((!m_servletGatewayFileCB.isEnabled()) || (m_servletGatewayFileCB.getSelectedObjects() == null))) ? true : false;


			bDSNETDisabled = 
				(m_dsnetFileCB == null) || 
				((m_dsnetFileCB != null) && ((!m_dsnetFileCB.isEnabled()) || (m_dsnetFileCB.getSelectedObjects() == null))) ? true : false;
				
				
			if (bDispDisabled && bGatewayDisabled && bDSNETDisabled)
			{
				m_buttonNext.setEnabled(false);
			}
			
		}
	}


	/**
	 * A lazily filled cache of the JRadioButton class, used for the exact-class test in
	 * actionPerformed.
	 */
	private static Class jRadioButtonClass;
	public void actionPerformed(ActionEvent e) 
	{
		// The class is compared exactly, so only plain JRadioButton sources are handled here;
		// subclasses and all other sources go to super.actionPerformed.
		if (e.getSource().getClass() == (jRadioButtonClass == null ? (jRadioButtonClass = classForName("javax.swing.JRadioButton")) : jRadioButtonClass))
		{
			String name = e.getActionCommand();
			ArrayList lExt = new ArrayList();
			// Ear shows the context-root row, proposes a default path such as "../p2pd.ear" and
			// sets m_locationParam to a file path filtered on "ear".
			if (name.startsWith(EAR_OPTION_NAME))
			{
				if (name.endsWith(DISP_PARAM_NAME))
				{
					m_dispContextRootField.getParent().setVisible(true);
					m_dispLocationPathEditor.setPathEditorValue("../p2pd.ear");
				}
				if (name.endsWith(GATEWAY_PARAM_NAME))
				{
					m_servletContextRootField.getParent().setVisible(true);
					m_servletLocationPathEditor.setPathEditorValue("../ServletGateway.ear");
				}
				if (name.endsWith(DSNET_PARAM_NAME))
				{
					m_dsnetLocationPathEditor.setPathEditorValue("../dsnet.ear");
				}


				((PathParameter)m_locationParam.getParam()).setFilePath(true);			
				lExt.add("ear");
				((PathParameter)m_locationParam.getParam()).setFileFilterExt(lExt, CnfgResource.getMessage("Label.DialogGenWarWizard.EAR"));				
			}
			else if (name.startsWith(WAR_OPTION_NAME))
			{
				if (name.endsWith(DISP_PARAM_NAME))
				{
					m_dispContextRootField.getParent().setVisible(false);
					m_dispLocationPathEditor.setPathEditorValue("../p2pd.war");
					// War hides the context root but fills a default only when the field is empty,
					// so for disp an empty field becomes "p2pd" and a typed value is kept.
					if (m_dispContextRootField.getText().length() == 0)
					{
						m_dispContextRootField.setText("p2pd");
					}
				}
				if (name.endsWith(GATEWAY_PARAM_NAME))
				{
					m_servletContextRootField.getParent().setVisible(false);
					m_servletLocationPathEditor.setPathEditorValue("../ServletGateway.war");
					if (m_servletContextRootField.getText().length() == 0)
					{
						m_servletContextRootField.setText("ServletGateway");
					}
				}
				if (name.endsWith(DSNET_PARAM_NAME))
				{
					m_dsnetLocationPathEditor.setPathEditorValue("../dsnet.war");
				}

				((PathParameter)m_locationParam.getParam()).setFilePath(true);			
				lExt.add("war");
				((PathParameter)m_locationParam.getParam()).setFileFilterExt(lExt, CnfgResource.getMessage("Label.DialogGenWarWizard.WAR"));
			}
			else if (name.startsWith(EXPAND_OPTION_NAME))
			{
				// Expand clears the path and sets the location to folder mode with no filter, so
				// actionNext adds no extension.
				if (name.endsWith(DISP_PARAM_NAME))
				{
					m_dispContextRootField.getParent().setVisible(false);
					m_dispLocationPathEditor.setPathEditorValue("");
					if (m_dispContextRootField.getText().length() == 0)
					{
						m_dispContextRootField.setText("p2pd");
					}
				}
				if (name.endsWith(GATEWAY_PARAM_NAME))
				{
					m_servletContextRootField.getParent().setVisible(false);
					m_servletLocationPathEditor.setPathEditorValue("");
					if (m_servletContextRootField.getText().length() == 0)
					{
						m_servletContextRootField.setText("ServletGateway");
					}
				}
				if (name.endsWith(DSNET_PARAM_NAME))
				{
					m_dsnetLocationPathEditor.setPathEditorValue("");
				}
				
				((PathParameter)m_locationParam.getParam()).setFilePath(false);			
				((PathParameter)m_locationParam.getParam()).setFileFilterExt(null, null);
			}
		}
		else
			super.actionPerformed(e);
	}
	
	/**
	 * private method used to update the suffix of the file.
	 * @param destExtension the extension the file should have
	 * @param sLocation the location of the file
	 * @return the resolved location, with the extension appended if it was missing
	 * @see actionNext
	 */
	private String updateFileExtension(String destExtension, String sLocation)
	{
		// The path is resolved before anything else, so even with no extension the caller gets the
		// effective path, not the raw input.
		String filepath =  CCLConfigurationFactory.getInstance().resolveEffectivePath(sLocation);
		if (destExtension == null || destExtension.length() == 0)
			return filepath;
		
		String newLocation = filepath;	
		File f = new File (filepath);
		String sExt = CnfgUtils.getFileExtension(f);
		// The extension is compared without regard to case and appended rather than replaced. For
		// example, with "war", "out/a.WAR" is kept, while "out/a.ear" becomes the absolute path of
		// "out/a.ear" plus ".war", and "out/a" becomes its absolute path plus ".war".
		if (sExt == null || !sExt.equalsIgnoreCase(destExtension))
		{
			newLocation = f.getAbsolutePath() + "." + destExtension.toLowerCase();
		}

		return newLocation;					
	}


	/**
	 * On a component page, this completes the location's extension and writes it back to the
	 * editor, then compares the resolved path with earlier components and with the file system. It
	 * stays on the page on a clash, or when the user declines to reuse an existing location.
	 */
	public void actionNext()
	{
		String sDispPath = "";
		String sGatewayPath = "";
		String sPath = "";
		if (m_locationParam != null)
		{
			PathParameter pParam = ((PathParameter)m_locationParam.getParam());
			// The filter list is null in expand mode, so folder paths skip the extension update.
			sPath = "";
			WizardPageData wpd = getWizard().getCurrentWizardPage().getWizardPageData();
			if (wpd.getName().equals(DISP_PAGE_NAME) && (m_dispLocationPathEditor != null))
			{
				sPath = m_dispLocationPathEditor.getCellEditorValue().toString();
				if (sPath != null && sPath.length() > 0)
				{
					if (pParam.getFileFilterExtList() != null)
					{
						// Only the first filter extension is used; setFileFilters and
						// actionPerformed each put exactly one entry in the list.
						sPath = updateFileExtension((String) pParam.getFileFilterExtList().get(0), sPath);
						m_dispLocationPathEditor.setPathEditorValue(sPath);			
					}
				}
			}
			else if (wpd.getName().equals(GATEWAY_PAGE_NAME) && (m_servletLocationPathEditor != null))
			{

				sPath = m_servletLocationPathEditor.getCellEditorValue().toString();
				if (sPath != null && sPath.length() > 0)
				{
					if (pParam.getFileFilterExtList() != null)
					{
						sPath = updateFileExtension((String) pParam.getFileFilterExtList().get(0), sPath);
						m_servletLocationPathEditor.setPathEditorValue(sPath);
					}
				}
				// to check the case of same name selected for servllt and disp
				if (m_dispLocationPathEditor != null)
					sDispPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(m_dispLocationPathEditor.getCellEditorValue().toString());
			}
			else if (wpd.getName().equals(DSNET_PAGE_NAME) && (m_dsnetLocationPathEditor != null))
			{
				sPath = m_dsnetLocationPathEditor.getCellEditorValue().toString();
				if (sPath != null && sPath.length() > 0)
				{
					if (pParam.getFileFilterExtList() != null)
					{
						sPath = updateFileExtension((String) pParam.getFileFilterExtList().get(0), sPath);
						m_dsnetLocationPathEditor.setPathEditorValue(sPath);
					}
				}
				if (m_dispLocationPathEditor != null)
					sDispPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(m_dispLocationPathEditor.getCellEditorValue().toString());
				if (m_servletLocationPathEditor != null)
					sGatewayPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(m_servletLocationPathEditor.getCellEditorValue().toString());
			}
			if (sPath != null && sPath.length() > 0)
			{
				// The path is resolved again because the no-filter branch leaves sPath unresolved.
				String sResolvedPath = CCLConfigurationFactory.getInstance().resolveEffectivePath(sPath);
				
			
				File curFile = new File(sResolvedPath);
				Object[] args = {sResolvedPath};
					
				// The comparison ignores case. On the disp page both comparison strings stay
				// empty, so only the existence check can apply there.
				if (sResolvedPath.equalsIgnoreCase(sDispPath) ||
					sResolvedPath.equalsIgnoreCase(sGatewayPath))
				{
					Object[] oMsg = new Object [2];
					if (pParam.isFilePath())
					{
						oMsg[0] =					// Location of "dispatcher", "gateway or dsnet" should not be same
							new StringBuffer(CnfgResource.getMessage("Message.errorOnGenWarWizard.filenamedup.notification", args)).append("\n").toString();
						oMsg[1] = CnfgResource.getMessage("Message.errorOnGenWarWizard.filenamedup.resolution");					
					}
					else if (pParam.isFolderPath())
					{
						oMsg[0] =					// Location of "dispatcher", "gateway or dsnet" should not be same
							new StringBuffer(CnfgResource.getMessage("Message.errorOnGenWarWizard.pathnamedup.notification", args)).append("\n").toString();
						oMsg[1] = CnfgResource.getMessage("Message.errorOnGenWarWizard.pathnamedup.resolution");	
					}
	
					// This warning offers OK only, and the return skips super.actionNext, so the
					// user must change the location.
					DialogMessage.showDialog(oMsg, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_OK, 1);
					return;	
				}
				else if (curFile.exists())
				{
					Object[] oMsg = new Object [2];
					if (pParam.isFilePath())
					{
						oMsg[0] =					// Location '{0}' already exists,
							new StringBuffer(CnfgResource.getMessage("Message.errorOnGenWarWizard.fileduplicate.notification", args)).append("\n").toString();
						oMsg[1] = CnfgResource.getMessage("Message.errorOnGenWarWizard.fileduplicate.resolution");					
					}
					else if (pParam.isFolderPath())
					{
						oMsg[0] =					// Location '{0}' already exists,
							new StringBuffer(CnfgResource.getMessage("Message.errorOnGenWarWizard.pathduplicate.notification", args)).append("\n").toString();
						oMsg[1] = CnfgResource.getMessage("Message.errorOnGenWarWizard.pathduplicate.resolution");	
					}
	
					// A dialog result of 1 keeps the wizard on this page; any other answer falls
					// through to super.actionNext, which accepts the existing location.
					if (1 == DialogMessage.showDialog(oMsg, DialogMessage.DEFAULT_CAPTION, DialogMessage.ICON_WARNING, DialogMessage.OPTS_YESNO, 1))
					{
						return;
					}
				
				}
			}
			
		}
		// Reached when no location parameter is bound, the path is empty, or all checks pass.
		super.actionNext();
	}
	
	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError so that callers can use
	 * the result in expressions without a try block.
	 */
	static Class classForName(String className)
    {
        try
        {
                return Class.forName(className);
        }
        catch(ClassNotFoundException ex)
        {
                throw new NoClassDefFoundError(ex.getMessage());
        }
    }


}
