package com.norbevia.crconfig.data.verification;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;
import com.norbevia.crconfig.data.CnfgDataUtils;
import com.norbevia.crconfig.data.CnfgTask;
import com.norbevia.crconfig.data.CnfgValueChangedEvent;
import com.norbevia.crconfig.data.CnfgValueChangedListener;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Folder;
import com.norbevia.crconfig.data.Parameter;
import com.ibm.bi.json.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Verify various information in the configuration data set and create the
 * verification tasks.
 */
public class VerifyConfiguration implements CnfgValueChangedListener
{

   // Use a VerifyParameterRelation to populate the relationship between some
   // parameters. This class observes the values of some parameters
   // (webServicePort, enableWebServiceSSL, webServiceHostName) and if any of
   // them change, the web service URI is populated again.
   private VerifyParameterRelation m_paramRelation = null;

   // Verify ports
   private VerifyPorts m_verifyPorts = new VerifyPorts();

   // Verify Flipper group settings
   private VerifyConfigurationGroup m_verifyConfigGroup = new VerifyConfigurationGroup();

   // Verify external content manager URLs
   private VerifyURLConnection m_verifyURLs = new VerifyURLConnection();

   // Verify local folder paths
   private VerifyFolderPath m_verifyFolderPath = new VerifyFolderPath();

    /**
    * Initialize the internal objects.
    */
   private void init()
   {
       // Created lazily: both valueChanged and populateParameters call init first while the
       // relation is still null.
       m_paramRelation = new VerifyParameterRelation();
   }

   public void valueChanged(CnfgValueChangedEvent e)
   {
      if (m_paramRelation == null)
      {
         init();
      }
      
      // Detect changes of parameters affect the "webservice_uri" parameter and 
      // populate this parameter if needed.
      Object source = e.getSource();
      // Only Parameter sources are considered; events from any other source leave the web service
      // URI untouched.
      if (source != null && Parameter.class.isInstance(source))
      {
         Parameter param = (Parameter) source;
         String pName = param.getName();
         // These three parameters feed the web service URI, so a change to any of them repopulates
         // it; other names are ignored.
         if (pName != null && (pName.equals("webServicePort") || 
        		               pName.equals("enableWebServiceSSL") || 
        		               pName.equals("webServiceHostName")) )
         {
            m_paramRelation.populateWebServiceURI();
         }
      }

   }

   /**
    * Populate the web service URI parameter, even if none of the related
    * parameters changed.
    */
   public void populateParameters()
   {
      if (m_paramRelation == null)
      {
         init();
      }
      m_paramRelation.populateWebServiceURI();
   }

   /**
    * Register a required folder parameter which will be verified whether it is
    * a valid folder.
    * 
    * @param pathParam
    */
   public void registerRequiredFolderParameter(Parameter pathParam)
   {
       if (m_verifyFolderPath != null)
       {
           m_verifyFolderPath.addRequiredPathParam(pathParam);
       }
   }
   
   /**
    * To create a CnfgTask to verify the availability of all ports.
    * 
    * @param list
    */
   public void createVerifyPortsTask(List<ICnfgTask> list)
   {
       list.add(new CnfgTask()
       {

           public String getLabel()
           {
               return CnfgResource.getMessage("Message.task.verify");
           }

           public String getDescription()
           {
               return CnfgResource.getMessage("Label.DialogSave.verificationPortsTask");
           }

           public boolean run(Object[] args, ICnfgFeedback feedback)
            throws Exception
           {
        	   ArrayList<String> errors = new ArrayList<String> ();
        	   // Ports are checked only when the task runs, not when it is created.
        	   m_verifyPorts.verifyPortsAvailibility(errors);
        	   for (String err : errors)
        	   {
        		   feedback.showError(err);
        	   }
        	   
        	   // Any collected error fails the task, even though each error has already been
        	   // shown.
        	   return (errors.size() > 0 )? false : true;
           }

           public boolean isMandatory()
           {
               // The ports and folder path tasks are mandatory; the group and CM URL tasks are
               // not.
               return true;
           }

       });
   }

   /**
    * To create a CnfgTask to verify the availability of folder paths.
    * 
    * @param list
    */
   public void createVerifyFolderPathTask(List<ICnfgTask> list)
   {
       list.add(new CnfgTask()
       {

           public String getLabel()
           {
               return CnfgResource.getMessage("Message.task.verify");
           }

           public String getDescription()
           {
               return CnfgResource.getMessage("Label.DialogSave.verificationFolderPathTask");
           }

           public boolean run(Object[] args, ICnfgFeedback feedback)
            throws Exception
           {
           	ArrayList<String> errors = new ArrayList<String> ();
           	boolean bValid = m_verifyFolderPath.verifyIfFolderPathExist(true, errors);
           	// The verifier's result alone decides the level: on success its messages are shown as
           	// information, on failure as errors.
           	if (bValid)
           	{
           		for (String err: errors)
           		{
           			feedback.showInformational(err);
           		}
           	}
           	else
           	{
           		for (String err: errors)
           		{
           			feedback.showError(err);
           		}
           	}
           	
           	return bValid;
           }

           public boolean isMandatory()
           {
               return true;
           }

       });
   }
   
   /**
    * To create a CnfgTask to verify the configuration group settings.
    * 
    * @param list
    */
   public void createCheckFlipperTask(List<ICnfgTask> list)
   {
       list.add(new CnfgTask()
       {

           public String getLabel()
           {
               return CnfgResource.getMessage("Message.task.verify");
           }

           public String getDescription()
           {
               return CnfgResource.getMessage("Label.DialogSave.verificationConfigGroupTask");
           }

           public boolean run(Object[] args, ICnfgFeedback feedback)
            throws Exception
           {
               ArrayList<String> errors = new ArrayList<String>();
               ArrayList<String> outputMsgs = new ArrayList<String>();
               // checkFlipper can return true and still fill errors. On success the errors
               // themselves are not shown; only outputMsgs are.
               boolean isValid = m_verifyConfigGroup.checkFlipper(errors, outputMsgs);   
                              
               if (isValid)
               {
               	boolean isWarning = (errors.size() > 0);
            	   
            	   for (String msg : outputMsgs)
                   {
               		if (isWarning)
               		{
               			feedback.showWarning(msg);
               		}
               		else
               		{
               			feedback.showInformational(msg);
               		}
                   }
            	   
            	   // Errors reported along with a valid result are treated as warnings.
            	   return (! isWarning);
               }
               else
               {
                   // On failure only errors are shown; outputMsgs, such as the note about a
                   // stopped local CM, are dropped.
                   for (String msg : errors)
                   {
                       feedback.showError(msg);
                   }
               }
               return false;
           }

           public boolean isMandatory()
           {
               return false;
           }

       });
   }
   

   /**
    * To create a CnfgTask to verify the URLs of External Content Manager. 
    * 
    * @param list
    */
   public void createVerifyCMURLsTask(List<ICnfgTask> list)
   {
	   list.add(new CnfgTask()
       {
		   public String getLabel()
		   {
			   return CnfgResource.getMessage("Message.task.verify");
		   }

		   public String getDescription()
		   {
			   return CnfgResource.getMessage("Label.DialogSave.verificationURLsTask");
		   }

		   public boolean run(Object[] args, ICnfgFeedback feedback)
		   throws Exception
		   {
			   ArrayList<String> errors = new ArrayList<String>();
			   ArrayList<String> info = new ArrayList<String>();

			   m_verifyURLs.checkCMURLs(errors, info);
			   
			   // Information is shown before errors, and the result depends only on errors.
			   for (String msg : info )
			   {
				   feedback.showInformational(msg);
			   }
			   
			   for (String msg : errors)
			   {
				   feedback.showError(msg);
			   }
			
			   return (errors.size() > 0 )? false : true;
		   }

		   public boolean isMandatory()
		   {
			   return false;
		   }

       });
	   
	   return;
   }
   
   public VerifyURLConnection getVerifyURLs()
   {
	   return m_verifyURLs;
   }

   /**
    * Populate the AAA settings to the flipper.
    * 
    * @param encrypt true, the password will be encrypted.
    *                false, the password will not be encrypted.
    */
   public boolean populateAAASettings(boolean encrypt)
   {
	   CnfgLog.info("populateAAASettings() is called.");
	   try
	   {
		   // The folder is serialized into a temporary root element. The wrapper tags are stripped
		   // below so only the folder's own XML is sent.
		   Element aaa_elem=DocumentHelper.createElement("tempaaaroot");
		   Folder aaaFolder = DataManager.getInstance().findFolder("AAA", true);
		   // A missing or disabled AAA folder fails the whole populate and nothing is sent.
		   if (aaaFolder != null && ! aaaFolder.getDisabled())
		   {
			   aaaFolder.serialize(aaa_elem, encrypt, null, false, false);
			   String aaastr = aaa_elem.asXML();
			   // Example: "<tempaaaroot><x/></tempaaaroot>" becomes "<x/>". removeStart and
			   // removeEnd leave the text unchanged when the tag is not exactly at the edge.
			   aaastr = StringUtils.removeStart(aaastr, "<tempaaaroot>");
			   aaastr = StringUtils.removeEnd(aaastr, "</tempaaaroot>");

			   // The settings may hold passwords, so only their size is logged.
			   if (CnfgLog.isDebugEnabled()) CnfgLog.debug("populateAAASettings() - AAA settings are serialized, length = " + aaastr.length() + ".");
			   
			   if (setAAAToFlipper(aaastr))
			   {
				   CnfgLog.info("populateAAASettings() - Succeed.");
				   return true;
			   }
		   }
		   else
		   {
			   CnfgLog.error("populateAAASettings() - AAA folder is null or disabled.");
		   }
	   } catch(Exception e)
	   {
		   // Only the exception message is logged, and control falls through to the failure
		   // return.
		   CnfgLog.error("populateAAASettings() - Exception happend when try to serialize and populte AAA to flipper: " + e.getMessage());
	   }
	   
	   CnfgLog.error("populateAAASettings() - Failed.");
	   return false;
   }
   
   public boolean setAAAToFlipper(String aaaStr)
   {
	   boolean res = false;

	   JsonObject objectIn = new JsonObject();
	   // The whole serialized AAA XML travels as one string value under the key "AAA.global".
	   objectIn.put("AAA.global", aaaStr);


	   try
	   {
		   URL exterDispURL = CnfgDataUtils.getURLParamValue("externalDispatcher");
		   if (exterDispURL != null)
		   {
			   URL external = CnfgDataUtils.getHostPortFromURL(exterDispURL.toString());
			   
			   final String configNSURL = external + "/bi/v1/configuration/namespaces/trust/AAA";
			   int status = createResource(configNSURL, objectIn);
			   // Any positive status below 400 counts as success, so 3xx codes pass too. Zero or a
			   // negative value counts as failure.
			   if (status > 0 && status < 400)
			   {
				   CnfgLog.info("setAAAToFlipper() - Succeed to populate AAA settings via URL '" + configNSURL + "', response code = " + status);
				   res = true;
			   }
			   else
			   {
				   CnfgLog.error("setAAAToFlipper() - Failed to populate AAA settings via URL '" + configNSURL + "', response code = " + status);
				   res = false;
			   }
		   
		   }
		   else
		   {
			   CnfgLog.error("setAAAToFlipper() - Failed, external disp URL param is null.");
			   res = false;
		   }
	   }
	   catch(Exception e)
	   {
		   CnfgLog.error("setAAAToFlipper() - Failed to populate AAA settings with exception: " + e.getMessage());
		   res = false;
	   }
	   
	   return res;
   }

   /**
    * An instance method that delegates to VerifyHTTPClient, so a subclass can override it to
    * replace the HTTP call.
    */
   public int createResource(final String url, JsonObject objectIn) throws Exception
   {
	   return VerifyHTTPClient.createResource(url, objectIn);
   }

}
