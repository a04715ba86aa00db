package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.CnfgUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Comment;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

//*******************************************************************************
/**
*	This class represents the configuration Folder in the tree structure of the
*	data model.
*	The folder itself is a container of parameters and parameter folders, and also 
*	contains its own name, label and description.
*/
//*******************************************************************************
public class Folder extends Container
{
	/**
	 * Resolved lazily by getIcon() and then cached, so later changes to opaque state or parameters
	 * do not change the icon.
	 */
	protected String	m_icon	= null;	// Name of icon to use for this object's node
	/**
	 * Inherited from the parent folder during load(); an "opaque" attribute can only turn it on,
	 * never clear an inherited true.
	 */
	private boolean	m_bOpaque;
	private boolean   m_bGlobal = false;

	public Folder()	{ super(); }

	public Folder( String sLabel )
	{
		m_sLabel = sLabel;
	}
	
	//---------------------------------------------------------------------------
	public String getIcon()
	{
		// An instance folder takes precedence over an opaque one. A caller who needs a different
		// icon must set m_icon before the first call.
		if( m_icon == null )
		{
			if( isInstanceFolder() )
			{
				m_icon =	"resource";
			}
			else
			{
				if( getOpaque() )
				{
					m_icon =	"component";
				}
				else
				{
					m_icon =	"group";
				}
			}
		}
		return m_icon;
	}
	
	//---------------------------------------------------------------------------
	public boolean load( Folder parentFolder, Element elem )
	{
		// On failure this returns before the name is read, so the folder is left unnamed and the
		// caller drops it.
		boolean bSuccess = super.load( parentFolder, elem );
		
		if( bSuccess == false )
		{
			return false;
		}

		m_sName	=	elem.attributeValue( "name", "" ); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Inheritance comes first so that the attribute below can only add opacity. A child of an
		// opaque folder stays opaque even with opaque="false".
		if( m_parentFolder != null )
		{
			m_bOpaque	=	m_parentFolder.getOpaque();
		}
		
		String sOpaque	=	elem.attributeValue( "opaque", "false" ); //$NON-NLS-1$ //$NON-NLS-2$
		
		if( sOpaque.equalsIgnoreCase( "true" ) ) //$NON-NLS-1$
		{
			m_bOpaque	=	true;
		}
		
		loadCommon( this, elem );
		
		List lFolderElems	=	elem.elements("section"); //$NON-NLS-1$
		
		for( int j = 0; j < lFolderElems.size(); j++ )
		{
			Element child_f_elem	=	(Element)lFolderElems.get( j );
			String sMode	=	child_f_elem.attributeValue( "mode", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			String sServiceName	=	child_f_elem.attributeValue( "service", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			Folder folder;
			
			// Any non-empty "service" attribute makes the section a ServiceFolder.
			if( sServiceName.length() > 0 )
			{
				folder	=	new ServiceFolder( sServiceName );
			}
			else
			{
				folder	=	new Folder();
			}

			// A child that fails to load, including one with no folders or parameters at all, is
			// discarded.
			if( folder.load( this, child_f_elem ) )
			{	
				// Global sections go to the DataManager instead of this folder's list. They are
				// therefore not searched, counted or serialized through this folder.
				if( sMode.equalsIgnoreCase( "global" ) )
				{
					folder.m_bGlobal = true;
					DataManager.getInstance().addGlobalConfigFolders(folder);
				}
				else 
				{
					m_lFolders.add( folder );
				}
				
				// Exact class test, so subclasses of ServiceFolder are not registered. Disabled
				// service folders are never registered.
				if( folder.getClass() == ServiceFolder.class && !folder.getDisabled())
				{
					ServiceManager.addListener((ServiceFolder)folder);
				}
			}
		}
	
		// The folder is hidden when these counts come to zero, but it can still load successfully
		// below.
		if( ( countFolders( true ) + countParameters( true ) + countTemplatedParameters( true ) ) == 0 )
		{
			setVisibility( false );
		}
		
		// Success depends only on the list sizes, not on visibility. A folder whose only content
		// is hidden still loads.
		return (( m_lFolders.size() != 0) || (m_lParms.size() != 0) || (m_lTParms.size() != 0) );		
	}

	//---------------------------------------------------------------------------
	public void setParameters( ArrayList list )
	{
		// initialize parameter list from array list.
		// and set the parent folder to this
		m_lParms = list;
		
		// The folder keeps the passed list itself and reparents every entry. The caller must not
		// reuse that list elsewhere.
		for( int j = 0; j < m_lParms.size(); j++ )
		{
			Parameter parm = (Parameter)m_lParms.get(j);
			parm.setParent( this );
		}
	}
	
	//---------------------------------------------------------------------------
	public void addParameter( Parameter toAdd )
	{
		//  Add a parameter to the list, if its there we replace it with current
		for( int i = 0; i < m_lParms.size(); i++ )
		{
			// A match needs the same name, ignoring case, and an equal data type. The same name
			// with a different type is appended, so both entries coexist.
			Parameter current = (Parameter) m_lParms.get(i);
			if( current.getName().equalsIgnoreCase(toAdd.getName())
					&& current.getDataType().equals( toAdd.getDataType())) {
				//  Remove at this location, so we can add back in
				m_lParms.remove(i);
				// Replacing in place keeps the original ordering, which serialize() follows.
				m_lParms.add(i, toAdd);
				return;
			}
		}
		// not found so we add it
		m_lParms.add(toAdd);
	}
	
	//---------------------------------------------------------------------------
	public void setTParameters( ArrayList list )
	{
		// initialize parameter list from array list.
		// and set the parent folder to this
		m_lTParms = list;
		
		for( int j = 0; j < m_lTParms.size(); j++ )
		{
			TemplatedParameter tp = (TemplatedParameter)m_lTParms.get(j);
			tp.setParent( this );
		}
	}	
	
	//---------------------------------------------------------------------------
	public Parameter	findWizardParm( String sName )
	{
		// Search order: own parameters, then own templated parameters, then each subfolder
		// depth-first. The first match wins, and names are case-sensitive.
		for( int j = 0; j < m_lParms.size(); j++ )
		{
			Parameter parm	=	(Parameter)m_lParms.get( j );
			
			if( parm.getName().equals( sName ) )
			{
				return	parm;
			}
		}
		
		TemplatedParameter tp = findTParm( sName );
		if( tp != null )
		{
			return	tp;
		}		
		
		for( int k = 0; k < m_lFolders.size(); k++ )
		{
			Folder f	=	(Folder)m_lFolders.get( k );
			Parameter foundParm	=	f.findWizardParm( sName );

			if( foundParm != null )
			{
				return	foundParm;
			}
		}
		
		return null;
	}
	
	//---------------------------------------------------------------------------
	public Parameter	findParm( String sName )
	{
		// Unlike findWizardParm(), templated parameters are never searched here.
		for( int j = 0; j < m_lParms.size(); j++ )
		{
			Parameter parm	=	(Parameter)m_lParms.get( j );
			
			if( parm.getName().equals( sName ) )
			{
				return	parm;
			}
		}
		
		for( int k = 0; k < m_lFolders.size(); k++ )
		{
			Folder f	=	(Folder)m_lFolders.get( k );
			Parameter foundParm	=	f.findParm( sName );

			if( ( foundParm != null ) && foundParm.getName().equals( sName ) )
			{
				return	foundParm;
			}
		}
		
		return null;
	}
	
	//---------------------------------------------------------------------------
	public Parameter	findParm( Parameter p )
	{
		if( null != p )
		{
			return findParm( p.getName() );
		}
		return null;
	}
	
	//---------------------------------------------------------------------------
	public TemplatedParameter	findTParm( String sName )
	{
		for( int n = 0; n < m_lTParms.size(); n++ )
		{
			TemplatedParameter tp	=	(TemplatedParameter)m_lTParms.get( n );
			
			if( tp.getName().equals( sName ) )
			{
				return	tp;
			}
		}
		
		return null;
	}
	
	//---------------------------------------------------------------------------
	public Folder	findFolder( String sName, boolean bRecurse )
	{
		// Direct children are checked before any recursion, so a child match wins over a deeper
		// one with the same name.
		for( int i = 0; i < m_lFolders.size(); i++ )
		{
			Folder f = (Folder)m_lFolders.get( i );
			
			if( f.getName().equals( sName ) )
			{
				return f;
			}
		}
		
		if( bRecurse == true )
		{
			// search sub-folders
			for( int i = 0; i < m_lFolders.size(); i++ )
			{
				Folder f = (Folder)m_lFolders.get( i );
				Folder foundFolder = f.findFolder( sName, bRecurse );
	
				if( foundFolder != null )
				{
					return foundFolder;
				}
			}
		}
		
		return null;
	}
	
//---------------------------------------------------------------------------
	public List	getServiceFolders( boolean bRecurse )
	{
		ArrayList list = new ArrayList();
		
		for( int i = 0; i < m_lFolders.size(); i++ )
		{
			Folder f = (Folder)m_lFolders.get( i );
			
			// Exact class test; subclasses of ServiceFolder are not collected.
			if( f.getClass() == ServiceFolder.class )
			{
				list.add( f );
			}
		}
		
		// The result lists all direct service folders first, followed by each child's descendants
		// in child order.
		if( bRecurse == true )
		{
			// add sub-folders
			for( int i = 0; i < m_lFolders.size(); i++ )
			{
				Folder f = (Folder)m_lFolders.get( i );
				List foundFolder = f.getServiceFolders( bRecurse );
	
				if( foundFolder.size() > 0 )
				{
					for( int j = 0; j < foundFolder.size(); j++ )
					{
						list.add( (ServiceFolder)foundFolder.get( j ) );
					}
				}
			}
		}
		
		return list;
	}
	
	//---------------------------------------------------------------------------
	public Folder	findComplexFolder( String sName, boolean bRecurse )
	{
		for( int i = 0; i < m_lFolders.size(); i++ )
		{
			Folder f = (Folder)m_lFolders.get( i );
			
			// Only opaque folders match; a non-opaque folder with the same name is skipped.
			if( f.getName().equals( sName ) && ( f.getOpaque() == true ) )
			{
				return f;
			}
		}
		
		if( bRecurse == true )
		{
			// search sub-folders
			for( int i = 0; i < m_lFolders.size(); i++ )
			{
				Folder f = (Folder)m_lFolders.get( i );
				Folder foundFolder = f.findComplexFolder( sName, bRecurse );
	
				if( foundFolder != null )
				{
					return foundFolder;
				}
			}
		}
			
		return null;
	}
	
	//---------------------------------------------------------------------------
	public boolean getOpaque()
	{
		return m_bOpaque;
	}
	
	//---------------------------------------------------------------------------
	public void checkMinOccurs( List errors ) 	throws DataManagerException 
							
	{
		
		// If errors is null, the first violation throws. Otherwise every violation is collected
		// and the check continues.
		if( hasTemplates() )
		{
			for( int i = 0; i < m_lTParms.size(); i++ )
			{
				TemplatedParameter tp = (TemplatedParameter)m_lTParms.get( i );

				if( !tp.getDisabled() && tp.getVisibility() )				
				{				

					//  For this templated parameter, we need to loop through all parameters 
					//  and find out which ones have instances and how many        
					Hashtable currentCountByOption  = new Hashtable();			
					int totalCount = 0;

					for( int j = 0; j < tp.getOptions().size(); j++ )
					{

						Option option = (Option)tp.getOptions().get(j);
						//  Loop through each option and count how many instances are active 						
						if( !option.getDisabled() || option.getVisibility()  )				
						{
							// Counts enabled, visible subfolders whose template value equals this
							// option name. Example: options A and B with 1 and 0 instances give
							// totalCount 1.
							Integer currentCount	=	numInstanceFolders( option.getName() );
							currentCountByOption.put(option,currentCount);
							totalCount = totalCount + currentCount.intValue();								
						}

					}					

					//  Now we have gotten count of instances based on appropriate Options, 
					//  check to see if minOccurs is met 

                	Integer parmMnO = tp.getParameter().getMinOccurs();
					
					// -1 means no minimum. Example: a minimum of 2 with totalCount 1 reports an
					// error.
					if( parmMnO.intValue() != -1 && totalCount < parmMnO.intValue()  )
					{
						Object[] args	=	{ parmMnO, tp.getLabel(), getLabel() };
						String sMessage	=	CnfgResource.getMessage( "Message.errorOnSave.minOccursParameter.resolution", args );

						if( errors == null )
						{                                 
							throw new DataManagerException( sMessage );
						}
						errors.add( sMessage );                           
					}			

					//  Now see if any of the individual options (including disabled ones) have minOccurs set and make sure its satisfied
					Set keys = currentCountByOption.keySet();
					Iterator it = keys.iterator();
					while( it.hasNext() )					
					{
						Option opt = (Option)it.next();

						Integer optionMin = opt.getMinOccurs();
						if( optionMin.intValue() == -1 ) continue;
						Integer currCount = (Integer)currentCountByOption.get(opt);						

						if(  optionMin.intValue()  > currCount.intValue() )
						{

							Object[] args	=	{ optionMin, tp.getLabel(), opt.getLabel(), getLabel() };
							String sMessage	=	CnfgResource.getMessage( "Message.errorOnSave.minOccursInstance.resolution", args );						

							if( errors != null )							
							{
								errors.add( sMessage );
							}
							else
							{
								throw new DataManagerException( sMessage );
							}
						}
					}					
				}
			}
		}

		// Disabled or hidden subfolders and everything below them are not checked.
		for( int i = 0; i < m_lFolders.size(); i++ )
		{
			Folder f = (Folder)m_lFolders.get( i );
			if( !f.getDisabled() && f.getVisibility() )
			{
				f.checkMinOccurs( errors );
			}
		}

	}			

	//---------------------------------------------------------------------------
	// returns the templated parameter for this folder, or null if there isn't one
	public TemplatedParameter getTemplatedParameter()
	{		
		// Instance folders carry their template marker among ordinary parameters. Exact class
		// match; the first one found is returned.
		for( int j = 0; j < m_lParms.size(); j++ )
		{
			if( m_lParms.get(j).getClass() == TemplatedParameter.class )
			{
				return (TemplatedParameter)m_lParms.get(j);
			}
		}
		
		return null;
	}
	
	//---------------------------------------------------------------------------
	// returns true if this folder has a templated parameter
	public boolean isInstanceFolder()
	{
		if( getTemplatedParameter() == null )
		{
			return false;
		}
		
		return true;
	}
	
	//---------------------------------------------------------------------------
	// returns true if this folder contains templates from 
	// which clients can instantiate instance specific folders
	public boolean hasTemplates()
	{
		return !m_lTParms.isEmpty();
	}

	//---------------------------------------------------------------------------
	// returns a sub list of all the available templates.
	public ArrayList getAvailableTemplates()
	{
		ArrayList al = new ArrayList();
		// A template is offered only when it is enabled, visible and has at least one available
		// option.
		for( int i = 0; i < m_lTParms.size(); i++ )
		{
			TemplatedParameter tp = (TemplatedParameter) m_lTParms.get( i );
			if( null != tp && !tp.getDisabled() && tp.getVisibility() )
			{
				//  Let's check to see if this template has at least 1 available option
				//  before we expose it
				ArrayList options = tp.getAvailableOptions( true );				
				if( !options.isEmpty() )
                {	
	                al.add( tp );
                }                
			}
		}
		return al;
	}
	
	
	//---------------------------------------------------------------------------
	// returns the number of subfolders of this entity of the given type.
	public Integer numInstanceFolders( String type )
	{
		int count = 0;
		for( int k = 0; k < m_lFolders.size(); k++ )
		{
			Folder f = (Folder) m_lFolders.get( k );
			if( null != f && !f.getDisabled() && f.getVisibility() )
			{
				TemplatedParameter tp = f.getTemplatedParameter();
				// The template value's string form is compared with the option name,
				// case-sensitive.
				if( tp != null && !tp.getDisabled() && tp.getVisibility() && tp.getValue().toString().equals( type ) )
				{
					count++;
				}
			}
		}
		return new Integer( count );
	}
	
	//---------------------------------------------------------------------------
	public boolean remove( Folder childFolder )
	{
		for( int k = 0; k < m_lFolders.size(); k++ )
		{
			Folder f = (Folder) m_lFolders.get( k );
			if( f.getName().equals( childFolder.getName() ) )
			{
				m_lFolders.remove( childFolder );
				return true;
			}
		}
		return false;
	}
	
//---------------------------------------------------------------------------
	public void addFolder( Folder childFolder )
	{
		// Child names are unique here: a duplicate name is silently ignored and the existing
		// folder is kept.
		for( int k = 0; k < m_lFolders.size(); k++ )
		{
			Folder f = (Folder) m_lFolders.get( k );
			if( f.getName().equals( childFolder.getName() ) )
			{
				return;
			}
		}
		m_lFolders.add( childFolder );
	}
	
//---------------------------------------------------------------------------
	public void setToDefault()
	{
		// Recursion means every folder fires its own event, so a tree of N folders fires N events,
		// children before parent.
		for( int j = 0; j < m_lParms.size(); j++ )
		{
			Parameter p = (Parameter)m_lParms.get( j );
			p.setToDefault();
		}
		
		for( int k = 0; k < m_lFolders.size(); k++ )
		{
			Folder f = (Folder) m_lFolders.get( k );
			f.setToDefault();
		}
		
		// Send a value changed event so tree will get updated and state correct
		CnfgValueChangedEvent vce = new CnfgValueChangedEvent( this );
		DataManager.getInstance().fireValueChanged( vce );
	}

	// Edit > Reset to default on the folder of the selected tree node
	public void action_ResetToDefault( javax.swing.tree.DefaultMutableTreeNode node, com.norbevia.crconfig.CnfgTree tree, javax.swing.tree.DefaultMutableTreeNode selectedNode )
	{
		setToDefault();
	}
	
	//---------------------------------------------------------------------------
	// Adds a folder by cloning the Option with passed in name from the TP. Returns null if no option found.
	public Folder addInstanceFolder( TemplatedParameter tp, String sOptionValue, String sInstName, String sInstLabel )
	{
		Folder newFolder	=	null;
		// Returns null and adds nothing when the template has no option with this value.
		Option option	=	tp.getOption( sOptionValue );
		
		if( option != null )
		{
			if( tp.isServiceFolder() == true )
			{
				newFolder	=	new ServiceFolder( tp.getServiceName() );
				// Registration happens before the name and parameters are set.
				ServiceManager.addListener( (ServiceFolder) newFolder );
				DataManager.getInstance().addCnfgNodeRenamedListener( (ServiceFolder) newFolder );
			}
			else
			{
				newFolder	=	new Folder();
			}
			// Unlike addFolder(), no uniqueness check is made on the instance name.
			newFolder.setName( sInstName );
			newFolder.setLabel( sInstLabel );
			newFolder.setDesc( option.getDesc() );
			newFolder.setHelp( option.getHelp() );
			newFolder.setParent( this );

			// Clone the TP from the option and set as parms for the new Folder
			ArrayList parms = tp.cloneParms( sOptionValue );
			newFolder.setParameters( parms );
			
			// Clone templated parameters (sections) from option
			ArrayList tplist = option.cloneTParms();
			newFolder.setTParameters( tplist );
			
			// Copy the restartList from the TemplatedParameter to the new Folder
			if( tp.getParameter() != null )
			{
				// Copied into a new list so the instance's restart list can change without
				// altering the template's list.
				ArrayList tmpList = tp.getParameter().getRestartServicesList();				
				if( tmpList != null && tmpList.size() > 0)
				{
				    ArrayList lRestartServices = new ArrayList();
					lRestartServices.addAll( tmpList );
					newFolder.setRestartServicesList( lRestartServices );
				}
			}
			
			//Copy the action information from Option and TemplatedParameter
			ArrayList lActions	=	new ArrayList();
			
			// Option actions come first, then template actions.
			if( option.getActions().size() > 0 )
			{
			    lActions.addAll( option.getActions() );
			}
			
			if( tp.getActions().size() > 0 )
			{
			    lActions.addAll( tp.getActions() );
			}
			
			newFolder.setActions( lActions );
			// The same object is shared with the option, not a copy.
			newFolder.m_testActions	=	option.m_testActions;
			
			// check for running actions if this is a service folder
			if( newFolder.getClass() == ServiceFolder.class )
			{
				( (ServiceFolder) newFolder ).findRunningActions();
			}
			
			// Set folder to be disabled if either the TP or option is disabled.
			newFolder.setDisabled( tp.getDisabled() || option.getDisabled() );
			
			// Set folder to be visible if either the TP or option is visible
			
			newFolder.setVisibility( tp.getVisibility() || option.getVisibility() );
			
			// Appended last, so the instance serializes after earlier children.
			m_lFolders.add( newFolder );
		}

		return newFolder;
	}

	
	//---------------------------------------------------------------------------
	/**
	 *	When this folder is a complex folder, the serialize will create a new 
	 *	parameter with name=foldername and opaque=true. All child parameters 
	 *	(and subfolders) are serialized with this as the current Element.
	 */
	public void serialize( Element current_element, boolean bEncrypt, List errors, boolean bIncludeDoc, boolean excludeDisabledAndInvisibleItems )
		throws DataManagerException
	{		
		// Write out the parameters for this folder
		if( !getDisabled() && getVisibility() || !excludeDisabledAndInvisibleItems )
		{
			// Because && binds tighter than ||, the folder is written when it is enabled and
			// visible, or whenever exclusion is off.
			Element next_element = null;
			
			// Handle the templated parameter
			TemplatedParameter tp = getTemplatedParameter();
			
			// A plain folder writes no element of its own; its children go straight into
			// current_element.
			if( tp == null )
			{
				if( !this.getOpaque() )
				{
					next_element = current_element;
				}
				else
				{
					// Create an opaque parameter with this folder's name and a child value element
					Element parameter_elem = DocumentHelper.createElement( DataManager.getInstance().m_qnParam );
					Attribute name_attrib = DocumentHelper.createAttribute( parameter_elem, "name", this.getName() ); //$NON-NLS-1$
					parameter_elem.add( name_attrib );
					
					Attribute opaque_attrib = DocumentHelper.createAttribute( parameter_elem, "opaque", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
					parameter_elem.add( opaque_attrib );
					
					Element value_elem = DocumentHelper.createElement( DataManager.getInstance().m_qnValue );
					parameter_elem.add( value_elem );
					
					// Doc comments are added to current_element before the parameter element, so
					// they appear just ahead of it.
					if(( true == bIncludeDoc ) && ( null != m_sDesc ))
					{
						StringBuffer sb = new StringBuffer();
						// When escapeXMLComment returns true, a localized note is appended to the
						// comment text.
						if( CnfgUtils.escapeXMLComment( sb.append(m_sName).append(": ").append(m_sDesc )))
						{
							sb.append( " " ).append( CnfgResource.getMessage( "Message.saveConfig.modifiedXMLComment" ));
						}
						Comment comment = DocumentHelper.createComment( sb.toString() );
						current_element.add( comment );
					}
					
					if(( true == bIncludeDoc ) && ( null != m_sHelp ))
					{
						StringBuffer sb = new StringBuffer();
						if( CnfgUtils.escapeXMLComment( sb.append(m_sHelp )))
						{
							sb.append( " " ).append( CnfgResource.getMessage( "Message.saveConfig.modifiedXMLComment" ));
						}
						Comment comment = DocumentHelper.createComment( sb.toString() );
						current_element.add( comment );
					}
			
					if( getDisabled() )
					{
						Attribute disabledAttr = DocumentHelper.createAttribute( parameter_elem, "disabled", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
						parameter_elem.add( disabledAttr );
					}
					
					current_element.add( parameter_elem );
					
					next_element = value_elem;
				}
			}
			else
			{
				// Do not add_parameter()-- we have an "instances" parent, not an "parameter" parent
				String sXpathStmt = new StringBuffer().append("*[local-name()='instances' and namespace-uri()='")  //$NON-NLS-1$
				.append(DataManager.getInstance().m_nsCfg.getURI())
				.append("' and @").append("name").append("='").append(tp.getName()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append("']").toString(); //$NON-NLS-1$

				// Sibling instances of the same template share one "instances" element, found here
				// by namespace, local name and template name.
				Node foundNode	=	current_element.selectSingleNode( sXpathStmt );
				Element instances_elem	=	null;
				
				if( foundNode == null )
				{
					// If it does not already exist, create a new instances element and add to current_element
					instances_elem = DocumentHelper.createElement( DataManager.getInstance().m_qnInstances );
					Attribute att_instances_name = DocumentHelper.createAttribute( instances_elem, "name", tp.getName() ); //$NON-NLS-1$ 
					instances_elem.add( att_instances_name );
					
					if(( true == bIncludeDoc ) && ( null != tp.getDesc() ))
					{
						StringBuffer sb = new StringBuffer();
						if( CnfgUtils.escapeXMLComment( sb.append(tp.getName()).append(": ").append(tp.getDesc() )))
						{
							sb.append( " " ).append( CnfgResource.getMessage( "Message.saveConfig.modifiedXMLComment" ));
						}
						Comment comment = DocumentHelper.createComment( sb.toString() );
						current_element.add( comment );
					}
					
					if(( true == bIncludeDoc ) && ( null != tp.getHelp() ))
					{
						StringBuffer sb = new StringBuffer();
						if( CnfgUtils.escapeXMLComment( sb.append(tp.getHelp() )))
						{
							sb.append( " " ).append( CnfgResource.getMessage( "Message.saveConfig.modifiedXMLComment" ));
						}
						Comment comment = DocumentHelper.createComment( sb.toString() );
						current_element.add( comment );
					}
			
					if( tp.getDisabled() )
					{
						Attribute disabledAttr = DocumentHelper.createAttribute( instances_elem, "disabled", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
						instances_elem.add( disabledAttr );
					}
					
					current_element.add( instances_elem );
				}
				else
				{
					instances_elem	=	(Element)foundNode;
				}
				// Create an instance element with label and class				
				Element instance_elem	=	DocumentHelper.createElement( DataManager.getInstance().m_qnInstance );
				Attribute att_label		=	DocumentHelper.createAttribute( instance_elem, "name", this.getName() ); //$NON-NLS-1$
				instance_elem.add( att_label );
				// The class attribute records which option the instance was created from;
				// numInstanceFolders() compares that same value.
				Attribute att_class		=	DocumentHelper.createAttribute( instance_elem, "class", tp.getValue().toString() ); //$NON-NLS-1$
				instance_elem.add( att_class );
				
				if(( true == bIncludeDoc ) && ( null != m_sDesc ))
				{
					StringBuffer sb = new StringBuffer();
					if( CnfgUtils.escapeXMLComment( sb.append(m_sName).append(": ").append(m_sDesc )))
					{
						sb.append( " " ).append( CnfgResource.getMessage( "Message.saveConfig.modifiedXMLComment" ));
					}
					Comment comment = DocumentHelper.createComment( sb.toString() );
					// Per-instance doc comments go inside the shared instances element, just
					// before this instance's element.
					instances_elem.add( comment );
				}
				
				if(( true == bIncludeDoc ) && ( null != m_sHelp ))
				{
					StringBuffer sb = new StringBuffer();
					if( CnfgUtils.escapeXMLComment( sb.append(m_sHelp )))
					{
						sb.append( " " ).append( CnfgResource.getMessage( "Message.saveConfig.modifiedXMLComment" ));
					}
					Comment comment = DocumentHelper.createComment( sb.toString() );
					instances_elem.add( comment );
				}
				
				if( getDisabled() )
				{
					Attribute disabledAttr  =  DocumentHelper.createAttribute( instance_elem, "disabled", "true" ); //$NON-NLS-1$ //$NON-NLS-2$
					instance_elem.add( disabledAttr );
				}
				
				instances_elem.add( instance_elem );
				next_element	=	instance_elem;
			}

					
			// Parameters are written before subfolders. Templated parameters in m_lTParms are not
			// serialized here.
			for( int j = 0; j < m_lParms.size(); j++ )
			{
				Parameter parameter = (Parameter)m_lParms.get( j );
				parameter.serialize( next_element, bEncrypt, errors, bIncludeDoc, excludeDisabledAndInvisibleItems );
			}
			
			for( int k = 0; k < m_lFolders.size(); k++ )
			{
				Folder childFolder = (Folder) m_lFolders.get( k );
				childFolder.serialize( next_element, bEncrypt, errors, bIncludeDoc, excludeDisabledAndInvisibleItems );
			}
		}
	}
	
	public boolean isGlobal() {
		return m_bGlobal;
	}
}
