/*
 * Holds the console's list of log components and builds it from XmlAppConfig plus any installs
 * reported by TomcatParser and WebsphereParser at the paths in the settings. Each element's
 * persistence object then loads, saves or resets that element. The constructor parses the settings
 * first, because loadComponents and resetComponents read the install paths from them, and the
 * component list stays null until one of those two runs. Component and element selection, element
 * changes and component add or remove events are passed on to listeners registered here. This
 * object also listens to every loaded element and forwards its change events, and summary lays the
 * current list out as a fixed-width text table.
 */
package com.norbevia.logcon.sl;

import com.norbevia.logcon.ps.TomcatParser;
import com.norbevia.logcon.ps.WebsphereParser;
import com.norbevia.logcon.ps.XmlAppConfig;
import com.norbevia.logcon.ps.XmlAppSettings;

import java.util.Arrays;
import java.util.Vector;

/**
 * This is the AppLogConsole class
 */
public class AppLogConsole implements ElementChangedListener
{
   // private data

   private XmlAppConfig oXmlAppConfig = null;
   /**
    * Null until loaded; isDirty, saveComponents and summary treat null as an empty list.
    */
   private Vector oLogComponentVector = null;
   /**
    * Listener lists are notified in the order added; Vector.add does not reject duplicates, so a
    * listener added twice is called twice.
    */
   private Vector oComponentSelectedListenerVector = null;
   private Vector oElementSelectedListenerVector = null;
   private Vector oElementChangedListenerVector = null;
   private Vector oComponentAddedListenerVector = null;

   /**
    * The last element passed to elementSelected; null before any selection.
    */
   private LogElement oSelectedLogElement = null;

   private Vector oComponentRemovedListenerVector = null;

   /**
    * The shared settings instance from XmlAppSettings.getXmlAppSettingsInstance, and the source of
    * both install paths.
    */
   private XmlAppSettings oXmlAppSettings = null;

   /**
    * Parsers are created once and reused; their root path is set again on every load or reset.
    */
   private TomcatParser oTomcatParser = null;

   private WebsphereParser oWebsphereParser = null;

   // public methods

   /** AppLogConsole constructor */
   public AppLogConsole()
   {
      // create private data

      oComponentSelectedListenerVector = new Vector();
      oElementSelectedListenerVector = new Vector();
      oElementChangedListenerVector = new Vector();
      oComponentAddedListenerVector = new Vector();
      oComponentRemovedListenerVector = new Vector();

      oXmlAppConfig = new XmlAppConfig();

      // parse the settings file

      oXmlAppSettings = XmlAppSettings.getXmlAppSettingsInstance();
      // The console is handed to the settings before parsing, so the settings object already
      // refers to it while the file is parsed.
      oXmlAppSettings.setAppLogConsole(this);
      oXmlAppSettings.parseSettingsFile();

      // Neither parser reads a path until loadComponents or resetComponents sets it.
      oTomcatParser = new TomcatParser();
      oWebsphereParser = new WebsphereParser();
   }

   /** this determines if anything has changed */
   public boolean isDirty()
   {
      boolean bDirty = false;

      // The loop stops at the first dirty component, so the result is true if any component is
      // dirty and false for a null or empty list.
      for (int iCompInd = 0; !bDirty && oLogComponentVector != null && iCompInd < oLogComponentVector.size(); iCompInd++)
      {
         bDirty = ((LogComponent) oLogComponentVector.get(iCompInd)).isDirty();
      }

      return bDirty;
   }

   /**
    * load the components and their elements from the program configuration store
    *
    * @throws Exception
    */
   public void loadComponents()
      throws Exception
   {
      if (oXmlAppConfig == null)
      {
         return;
      }

      Vector oElementVector = null;
      LogElement oLogElement = null;
      LogComponent oLogComponent = null;

      // Replaces the whole list with a freshly loaded one; earlier component objects are no longer
      // held here.
      oLogComponentVector = oXmlAppConfig.load();

      // check for Tomcat

      oTomcatParser.setTomcatRoot(oXmlAppSettings.getTomcatPath());

      // Detected installs are appended after the configured components, the Tomcat one before the
      // Websphere one.
      if (oTomcatParser.isTomcatInstalled())
      {
         oLogComponentVector.add(oTomcatParser.load());
      }

      // check for Websphere

      oWebsphereParser.setOWasInstallRoot(oXmlAppSettings.getWebspherePath());

      if (oWebsphereParser.isWebsphereInstalled())
      {
         oLogComponentVector.add(oWebsphereParser.load());
      }

      // Components and elements are processed in list order, and a null element list is skipped.
      for (int iCompInd = 0; oLogComponentVector != null && iCompInd < oLogComponentVector.size(); iCompInd++)
      {
         oLogComponent = (LogComponent) oLogComponentVector.get(iCompInd);

         oElementVector = oLogComponent.getElements();

         for (int iElementInd = 0; oElementVector != null && iElementInd < oElementVector.size(); iElementInd++)
         {
            oLogElement = (LogElement) oElementVector.get(iElementInd);

            // Each element's persistence object fills the element from its own store; which store
            // depends on the object behind getPsObject.
            oLogElement.getPsObject().load(oLogElement);

            // Registering this console lets element changes reach elementChanged, which passes
            // them on to this console's own listeners.
            oLogElement.addElementChangedListener(this);
         }

         // Cleaning the component after loading keeps freshly loaded values from counting as
         // unsaved changes in isDirty.
         oLogComponent.clean();
      }
   }

   /**
    * save the components and their elements to the program settings store
    *
    * @throws Exception
    */
   public void saveComponents()
      throws Exception
   {
      if (oXmlAppConfig == null)
      {
         return;
      }

      Vector oElementVector = null;
      LogElement oLogElement = null;
      LogComponent oLogComponent = null;

      int iCompInd = 0;

      for (; oLogComponentVector != null && iCompInd < oLogComponentVector.size(); iCompInd++)
      {
         oLogComponent = (LogComponent) oLogComponentVector.get(iCompInd);

         // Only dirty components are written, but every element of such a component is saved,
         // whether it changed or not.
         if (oLogComponent.isDirty())
         {
            oElementVector = oLogComponent.getElements();

            for (int iElementInd = 0; oElementVector != null && iElementInd < oElementVector.size(); iElementInd++)
            {
               oLogElement = (LogElement) oElementVector.get(iElementInd);

               oLogElement.getPsObject().save(oLogElement);
            }

            // The component is cleaned only after all its elements were saved; an exception from
            // any save skips this step and the rest of the list.
            oLogComponent.clean();
         }
      }
   }

   /**
    * reset the components and their elements to the program configuration store
    *
    * @throws Exception
    */
   public void resetComponents()
      throws Exception
   {
      if (oXmlAppConfig == null)
      {
         return;
      }

      Vector oElementVector = null;
      LogElement oLogElement = null;

      // Rebuilds the list the same way as loadComponents, but calls reset instead of load on each
      // element and does not clean the components afterwards.
      oLogComponentVector = oXmlAppConfig.load();

      // check for Tomcat

      oTomcatParser.setTomcatRoot(oXmlAppSettings.getTomcatPath());

      if (oTomcatParser.isTomcatInstalled())
      {
         oLogComponentVector.add(oTomcatParser.load());
      }

      // check for Websphere

      oWebsphereParser.setOWasInstallRoot(oXmlAppSettings.getWebspherePath());

      if (oWebsphereParser.isWebsphereInstalled())
      {
         oLogComponentVector.add(oWebsphereParser.load());
      }

      for (int iCompInd = 0; oLogComponentVector != null && iCompInd < oLogComponentVector.size(); iCompInd++)
      {
         oElementVector = ((LogComponent) oLogComponentVector.get(iCompInd)).getElements();

         for (int iElementInd = 0; oElementVector != null && iElementInd < oElementVector.size(); iElementInd++)
         {
            oLogElement = (LogElement) oElementVector.get(iElementInd);

            oLogElement.getPsObject().reset(oLogElement);

            // Listeners are registered on the newly loaded element objects, since the list was
            // just rebuilt.
            oLogElement.addElementChangedListener(this);
         }
      }
   }

   /**
    * summary - display all elements and logging level
    *
    * @return String representation of this summary
    */
   public String summary()
   {
      // Header labels come from ResourceUtil and are padded to the same widths as the data rows
      // (20, 20, 8, 6 and 8 characters), with the filename last and unpadded.
      StringBuffer oStringBuffer = new StringBuffer("");

      oStringBuffer.append(pad(ResourceUtil.getI18NString("TextUI.component"), 20));
      oStringBuffer.append(pad(ResourceUtil.getI18NString("TextUI.element"), 20));
      oStringBuffer.append(pad(ResourceUtil.getI18NString("TextUI.enabled"), 8));
      oStringBuffer.append(pad(ResourceUtil.getI18NString("TextUI.level"), 6));
      oStringBuffer.append(pad(ResourceUtil.getI18NString("TextUI.restart"), 8));
      oStringBuffer.append(ResourceUtil.getI18NString("TextUI.filename"));
      oStringBuffer.append("\n");

      // Each dash run is one shorter than its column and is followed by a space, so 19 dashes plus
      // the space fill the 20-character column.
      oStringBuffer.append(pad("", 19, '-') + " ");
      oStringBuffer.append(pad("", 19, '-') + " ");
      oStringBuffer.append(pad("", 7, '-') + " ");
      oStringBuffer.append(pad("", 5, '-') + " ");
      oStringBuffer.append(pad("", 7, '-') + " ");
      oStringBuffer.append("--------");
      oStringBuffer.append("\n");

      Vector oElementVector = null;
      LogElement oLogElement = null;
      LogComponent oLogComponent = null;

      for (int iCompInd = 0; oLogComponentVector != null && iCompInd < oLogComponentVector.size(); iCompInd++)
      {
         oLogComponent = (LogComponent) oLogComponentVector.get(iCompInd);

         oElementVector = oLogComponent.getElements();

         for (int iElementInd = 0; oElementVector != null && iElementInd < oElementVector.size(); iElementInd++)
         {
            oLogElement = (LogElement) oElementVector.get(iElementInd);

            // The component name is printed only on the row of its first element, and a blank line
            // follows each component; a component with no elements adds just that blank line.
            oStringBuffer.append(pad((iElementInd == 0 ? oLogComponent.getName() : ""), 20));
            oStringBuffer.append(pad(oLogElement.getName(), 20));
            // The enabled and restart flags print as literal yes or no, not as localized text.
            oStringBuffer.append(pad((oLogElement.isEnabled() ? "yes" : "no"), 8));
            oStringBuffer.append(pad(oLogElement.getLevel(), 6));
            oStringBuffer.append(pad((oLogElement.isRestart() ? "yes" : "no"), 8));
            oStringBuffer.append(oLogElement.getLogFilename());
            oStringBuffer.append("\n");
         }

         oStringBuffer.append("\n");
      }

      return oStringBuffer.toString();
   }

   // private methods

   /**
    * pad a string out with spaces
    *
    * @param oOrigString
    *                String to pad
    * @param iLen
    *                length of string required
    * @return the padded string
    */
   private static String pad(String oOrigString, int iLen)
   {
      // Spaces are the default fill; the three-argument form is called directly only for the dash
      // rows.
      return pad(oOrigString, iLen, ' ');
   }

   /**
    * pad a string out with specified characters
    *
    * @param oOrigString
    *                String to pad
    * @param iLen
    *                length of string required
    * @param cChar
    *                string character to use
    * @return the padded string
    */
   private static String pad(String oOrigString, int iLen, char cChar)
   {
      // A string already at least the required length is returned unchanged, never cut, so an
      // overlong name pushes the following columns to the right.
      if (oOrigString != null && oOrigString.length() >= iLen)
      {
         return oOrigString;
      }

      // Null counts as empty. Example: pad("abc", 6) gives abc followed by three spaces, and
      // pad(null, 3) gives three spaces.
      char[] caSpaceArray = new char[iLen - (oOrigString == null ? 0 : oOrigString.length())];

      Arrays.fill(caSpaceArray, cChar);

      String oResultString = (oOrigString == null ? "" : oOrigString) + (new String(caSpaceArray));

      return oResultString;
   }

   // get/set and listener methods

   /**
    * getLogComponents
    *
    * @return a Vector of all the Log Components
    */
   public Vector getLogComponents()
   {
      // Returns the same Vector held here, so a caller's changes to it change this console's list.
      return oLogComponentVector;
   }

   /**
    * componentSelected
    *
    * @param oLogComponent
    *                LogComponent selected in the UI
    */
   public void componentSelected(LogComponent oLogComponent)
   {
      // Unlike element selection, the selected component is not stored; listeners only receive the
      // event.
      fireComponentSelected(new ComponentSelectedEvent(this, oLogComponent));
   }

   /**
    * addComponentSelectedListener
    *
    * @param oComponentSelectedListener
    *                ComponentSelectedListener
    */
   public void addComponentSelectedListener(ComponentSelectedListener oComponentSelectedListener)
   {
      oComponentSelectedListenerVector.add(oComponentSelectedListener);
   }

   /**
    * removeComponentSelectedListener
    *
    * @param oComponentSelectedListener
    *                ComponentSelectedListener
    */
   public void removeComponentSelectedListener(ComponentSelectedListener oComponentSelectedListener)
   {
      oComponentSelectedListenerVector.remove(oComponentSelectedListener);
   }

   /**
    * fireComponentSelected
    *
    * @param oComponentSelectedEvent
    *                ComponentSelectedEvent
    */
   private void fireComponentSelected(ComponentSelectedEvent oComponentSelectedEvent)
   {
      // Listeners are called in the order added, each with the same event object.
      for (int iIndex = 0; iIndex < oComponentSelectedListenerVector.size(); iIndex++)
      {
         ((ComponentSelectedListener) oComponentSelectedListenerVector.get(iIndex)).componentSelected(oComponentSelectedEvent);
      }
   }

   /**
    * getSelectedLogElement
    *
    * @return selected LogElement
    */
   public LogElement getSelectedLogElement()
   {
      return oSelectedLogElement;
   }

   /**
    * elementSelected
    *
    * @param oLogElement
    *                selected LogElement
    */
   public void elementSelected(LogElement oLogElement)
   {
      // The selection is stored before the event fires, so a listener calling
      // getSelectedLogElement already sees the new element.
      oSelectedLogElement = oLogElement;

      fireElementSelected(new ElementSelectedEvent(this, oLogElement));
   }

   /**
    * addElementSelectedListener
    *
    * @param oElementSelectedListener
    *                ElementSelectedListener
    */
   public void addElementSelectedListener(ElementSelectedListener oElementSelectedListener)
   {
      oElementSelectedListenerVector.add(oElementSelectedListener);
   }

   /**
    * removeElementSelectedListener
    *
    * @param oElementSelectedListener
    *                ElementSelectedListener
    */
   public void removeElementSelectedListener(ElementSelectedListener oElementSelectedListener)
   {
      oElementSelectedListenerVector.remove(oElementSelectedListener);
   }

   /**
    * fireElementSelected
    *
    * @param oElementSelectedEvent
    *                ElementSelectedEvent
    */
   private void fireElementSelected(ElementSelectedEvent oElementSelectedEvent)
   {
      for (int iIndex = 0; iIndex < oElementSelectedListenerVector.size(); iIndex++)
      {
         ((ElementSelectedListener) oElementSelectedListenerVector.get(iIndex)).elementSelected(oElementSelectedEvent);
      }
   }

   /**
    * addElementChangedListener
    *
    * @param oElementChangedListener
    *                ElementChangedListener
    */
   public void addElementChangedListener(ElementChangedListener oElementChangedListener)
   {
      oElementChangedListenerVector.add(oElementChangedListener);
   }

   /**
    * removeElementChangedListener
    *
    * @param oElementChangedListener
    *                ElementChangedListener
    */
   public void removeElementChangedListener(ElementChangedListener oElementChangedListener)
   {
      oElementChangedListenerVector.remove(oElementChangedListener);
   }

   /**
    * fireElementChanged
    *
    * @param oElementChangedEvent
    *                ElementChangedEvent
    */
   private void fireElementChanged(ElementChangedEvent oElementChangedEvent)
   {
      for (int iIndex = 0; iIndex < oElementChangedListenerVector.size(); iIndex++)
      {
         ((ElementChangedListener) oElementChangedListenerVector.get(iIndex)).elementChanged(oElementChangedEvent);
      }
   }

   /**
    * elementChanged - DO NOT CALL this method - it is provided for the ElementChangedListener implementation
    *
    * @param oElementChangedEvent
    *                ElementChangedEvent
    */
   public void elementChanged(ElementChangedEvent oElementChangedEvent)
   {
      // Receives events from the elements this console registered on in load or reset, and hands
      // each event unchanged to this console's own element-changed listeners.
      fireElementChanged(oElementChangedEvent);
   }

   /**
    * addComponentAddedListener
    *
    * @param oComponentAddedListener
    *                ComponentAddedListener
    */
   public void addComponentAddedListener(ComponentAddedListener oComponentAddedListener)
   {
      oComponentAddedListenerVector.add(oComponentAddedListener);
   }

   /**
    * removeComponentAddedListener
    *
    * @param oComponentAddedListener
    *                ComponentAddedListener
    */
   public void removeComponentAddedListener(ComponentAddedListener oComponentAddedListener)
   {
      oComponentAddedListenerVector.remove(oComponentAddedListener);
   }

   /**
    * componentAdded - forwards the event to the registered ComponentAddedListeners
    *
    * @param oComponentAddedEvent
    *                ComponentAddedEvent
    */
   public void componentAdded(ComponentAddedEvent oComponentAddedEvent)
   {
      // Only forwards the event; the component list held here is not changed.
      fireComponentAdded(oComponentAddedEvent);
   }

   /**
    * fireComponentAdded
    *
    * @param oComponentAddedEvent
    *                ComponentAddedEvent
    */
   private void fireComponentAdded(ComponentAddedEvent oComponentAddedEvent)
   {
      for (int i = 0; i < oComponentAddedListenerVector.size(); i++)
      {
         ((ComponentAddedListener) oComponentAddedListenerVector.get(i)).componentAdded(oComponentAddedEvent);
      }
   }

   /**
    * addComponentRemovedListener
    *
    * @param oComponentRemovedListener
    *                ComponentRemovedListener
    */
   public void addComponentRemovedListener(ComponentRemovedListener oComponentRemovedListener)
   {
      oComponentRemovedListenerVector.add(oComponentRemovedListener);
   }

   /**
    * removeComponentRemovedListener
    *
    * @param oComponentRemovedListener
    *                ComponentRemovedListener
    */
   public void removeComponentRemovedListener(ComponentRemovedListener oComponentRemovedListener)
   {
      oComponentRemovedListenerVector.remove(oComponentRemovedListener);
   }

   /**
    * componentRemoved - forwards the event to the registered ComponentRemovedListeners
    *
    * @param oComponentRemovedEvent
    *                ComponentRemovedEvent
    */
   public void componentRemoved(ComponentRemovedEvent oComponentRemovedEvent)
   {
      // Only forwards the event; the component list held here is left unchanged.
      fireComponentRemoved(oComponentRemovedEvent);
   }

   /**
    * fireComponentRemoved
    *
    * @param oComponentRemovedEvent
    *                ComponentRemovedEvent
    */
   private void fireComponentRemoved(ComponentRemovedEvent oComponentRemovedEvent)
   {
      for (int i = 0; i < oComponentRemovedListenerVector.size(); i++)
      {
         ((ComponentRemovedListener) oComponentRemovedListenerVector.get(i)).componentRemoved(oComponentRemovedEvent);
      }
   }

   /**
    * getXmlAppSettingsInstance
    *
    * @return instance of an XMLAppSettings object
    */
   public XmlAppSettings getXmlAppSettingsInstance()
   {
      // The same settings instance that the constructor parsed.
      return oXmlAppSettings;
   }

   /**
    * getXmlAppConfig
    *
    * @return instance of an XMLAppConfig object
    */
   public XmlAppConfig getXmlAppConfig()
   {
      // The config object whose load supplies the configured components.
      return oXmlAppConfig;
   }
}
