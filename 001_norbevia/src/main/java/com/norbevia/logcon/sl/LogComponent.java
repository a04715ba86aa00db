package com.norbevia.logcon.sl;

import java.util.Vector;

/**
 * The LogComponent class represents a Norbevia component that may have 0 or more LogElements.
 * Components may have 0 or more log levels defined.
 * Components may have the local content store override setting.
 */
public class LogComponent 
    implements ElementChangedListener
{
  private String oNameString = null;
  private String oDescriptionString = "";
  /**
   * Created by every constructor, so it is never null. getElements hands out this live Vector, not
   * a copy.
   */
  private Vector oElementVector = null;
  /**
   * Stays null until the first addLevel call, so getLevels returns null for a component with no
   * levels.
   */
  private Vector oLevelsVector = null;
  private boolean bContentStoreOverride = false;
  /**
   * Set by any element change event and cleared only by clean. While set, toString adds a trailing
   * asterisk.
   */
  private boolean bDirty = false;
  private boolean bEditable = true;
  private int iId;
  
  /**
   * Constructor
   */
  public LogComponent()
  {
    oElementVector = new Vector();
  }
  
  /**
   * Constructor
   * 
   * @param oNameString name
   */
  public LogComponent(String oNameString)
  {
    this();
    this.oNameString = oNameString;
  }
  
  /**
   * Adds a LogElement to this Component
   * Listens for changes on the element
   * 
   * @param oLogElement LogElement
   */
  public void addElement(LogElement oLogElement)
  {
    // Registering as listener means any later setEnabled on the element marks this component
    // dirty.
    oLogElement.addElementChangedListener(this);
    oElementVector.add(oLogElement);
  }
  
  /**
   * Gets the list of Elements
   * 
   * @return vector of elements
   */
  public Vector getElements()
  {
    return oElementVector;
  }

  /**
   * Sets the name of this component
   * 
   * @param oNameString name
   */
  public void setName(String oNameString)
  {
    this.oNameString = oNameString;
  }
  
  /**
   * Gets the name of this component
   *
   * @return name
   */
  public String getName()
  {
    return oNameString;
  }
  
  /**
   * Sets the description of this component
   * 
   * @param oDescriptionString description
   */
  public void setDescription(String oDescriptionString)
  {
    this.oDescriptionString = oDescriptionString;
  }
  
  /**
   * Gets the description of this component
   *
   * @return description
   */
  public String getDescription()
  {
    return oDescriptionString;
  }

  /**
   * Is this component enabled ?
   *
   * Returns true if any of the elements in this component are enabled
   *
   * @return true if enabled, else false
   */
  public boolean isEnabled()
  {
    boolean bEnabled = false;
    // Stops at the first enabled element. An empty component reports false.
    for (int iInd = 0; oElementVector != null && !bEnabled && iInd < oElementVector.size(); iInd++)
    {
      bEnabled = ( (LogElement)oElementVector.get(iInd) ).isEnabled();
    }
    return bEnabled;
  }

  /**
   * Is this component enabled ?
   *
   * Return true if ALL of the elements in this component are enabled
   *
   * @return true if enabled, else false
   */
  public boolean isAllEnabled()
  {
    boolean bAllEnabled;
    int iEnabledCount = 0;
    for (int iInd = 0; oElementVector != null && iInd < oElementVector.size(); iInd++)
    {
      if ( ( (LogElement)oElementVector.get(iInd) ).isEnabled() )
      {
        iEnabledCount++;
      }
    }
    // An empty component counts as all enabled, since a count of 0 equals a size of 0.
    bAllEnabled = (oElementVector != null && iEnabledCount == oElementVector.size());
    return bAllEnabled;
  }

  /**
   * Adds a log level to this component
   *
   * @param oLevelString level
   */
  public void addLevel(String oLevelString)
  {
    if (oLevelsVector == null)
    {
      oLevelsVector = new Vector();
    }

    oLevelsVector.add(oLevelString);
  }

  /**
   * Gets the log levels defined in this component
   *
   * @return vector of levels
   */
  public Vector getLevels()
  {
    return oLevelsVector;
  }

  /**
   * Sets editable state of this component
   * @param bEditable read-only is false, editable is true
   */
  public void setEditable(boolean bEditable)
  {
    this.bEditable = bEditable;
  }

  /**
   * Is this component editable ?
   * @return true if editable, else false
   */
  public boolean isEditable()
  {
    return bEditable;
  }
  
  /**
   * Sets the local content store override setting
   * @param bContentStoreOverride local content store override
   */
  public void setContentStoreOverride(boolean bContentStoreOverride)
  {
    this.bContentStoreOverride = bContentStoreOverride;
  }

  /**
   * Gets the local content store override setting
   * @return local content store override
   */
  public boolean isContentStoreOverride()
  {
    return bContentStoreOverride;
  }
  
  /**
   * Gets a string representation of this component
   *
   * The string consists of the name, plus an asterisk (*) if the dirty flag is set
   *
   * @return string
   */
  public String toString()
  {
    // A null name is appended as the text null, so a dirty unnamed component shows as null*.
    return new StringBuffer().append(oNameString).append(bDirty?"*":"").toString();
  }
  
  /**
   * Returns true if the component is dirty
   * 
   * @return true or false
   */
  public boolean isDirty()
  {
    return bDirty;
  }
  
  /**
   * Clears the dirty flag
   */
  public void clean()
  {
    bDirty = false;
  }
  
  /**
   * Event handler, marks this component dirty
   * 
   * @param oElementChangedEvent ElementChanged event
   */
  public void elementChanged(ElementChangedEvent oElementChangedEvent)
  {
    // Any change event marks the component dirty, even when the enabled value did not actually
    // change.
    bDirty = true;
  }
  
  /**
   * Sets the id
   * @param id
   */
  public void setId(int id)
  {
    iId = id;
  }
 
  /**
   * Gets the id
   * @return id
   */
  public int getId()
  {
    return iId;
  }
}
