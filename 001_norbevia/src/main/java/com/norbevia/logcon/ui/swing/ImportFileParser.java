/*
 * SAX handler that applies an exported settings file to the log components already held by an
 * AppLogConsole. A component tag finds a live component by id and makes it current. Each element
 * tag after it finds an element by id within that component and copies the level and enabled flag
 * onto it. Ids that match nothing are skipped, never created, and the names of the components that
 * were found are gathered for the caller.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;

import java.util.ArrayList;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ImportFileParser extends DefaultHandler
{
	/**
	 * Becomes null when a component id matches nothing, and then the element tags inside that
	 * component are ignored.
	 */
	private LogComponent oCurrentLogComponent;
	private AppLogConsole oAppLogConsole;
	private ArrayList oImportedComponents;
	
	public ImportFileParser(AppLogConsole appLogConsole)
	{
		oAppLogConsole = appLogConsole;
		oImportedComponents = new ArrayList();
	}
	
	public void startElement(String oNamespaceURIString,
							 String oLocalNameString,
							 String oQualifiedNameString,
							 Attributes oAttributes)
	throws SAXException
	{
		if( oQualifiedNameString.equalsIgnoreCase( "component" ) )
		{
			String id = null;
			if( (id = oAttributes.getValue( "id" )) != null )
			{
				// A non-numeric id throws NumberFormatException, which ends the parse and reaches
				// the caller.
				oCurrentLogComponent = findLogComponentById( Integer.parseInt( id ) );
				if( oCurrentLogComponent != null )
					oImportedComponents.add( oCurrentLogComponent.getName() );
			}
		}
		else if( oQualifiedNameString.equalsIgnoreCase( "element" ) )
		{
			if( oCurrentLogComponent == null )
				return;
			String id = null;
			if( (id = oAttributes.getValue( "id" )) != null )
			{
				LogElement oCurrentElement = findLogElementById( oCurrentLogComponent, Integer.parseInt( id ) );
				if( oCurrentElement == null )
					return;
				String level = oAttributes.getValue( "level" );
				String enabled = oAttributes.getValue( "enabled" );
				// The text "null", as the exporter writes it, leaves the level unchanged, and so
				// does an element whose current level is null.
				if(level.equals( "null" ) == false && oCurrentElement.getLevel() != null)
					oCurrentElement.setLevel( level );
				// Any value other than "true" in any letter case reads as false, so a missing
				// enabled attribute disables the element.
				boolean bEnabled = Boolean.valueOf( enabled ).booleanValue();
	    		if( oCurrentElement.isEnabled() != bEnabled )
	    			oCurrentElement.setEnabled( bEnabled );
			}
		}
	}

	private LogComponent findLogComponentById(int id)
	{
		LogComponent currentComponent = null;
		Vector oLogComponentVector = oAppLogConsole.getLogComponents();
		for(int i=0; i<oLogComponentVector.size(); i++ )
		{
			currentComponent = (LogComponent)oLogComponentVector.get(i);
			if( currentComponent.getId() == id )
				return currentComponent;
		}
		
		return null;
	}

	private LogElement findLogElementById(LogComponent parentComponent, int id)
	{
		LogElement currentElement = null;
		Vector logElementVector = parentComponent.getElements();
		for(int i=0; i<logElementVector.size(); i++ )
		{
			currentElement = (LogElement)logElementVector.get(i);
			if( currentElement.getIId() == id )
				return currentElement;
		}
		
		return null;
	}

	public ArrayList getImportedComponents()
	{
		return oImportedComponents;
	}
}
