/*
 * Checks the configured configuration group settings against group information reported by Content
 * Manager URLs, or against local member settings when no such URL answers. checkFlipper walks the
 * URL list and asks each URL for diagnostic JSON. verifyFlipperGroupInfo pulls the member list and
 * group name from that JSON and compares them with the configGroupName, configGroupContactHost and
 * configGroupContactPort parameters. The first non-null response decides the result. If a URL was
 * skipped as a stopped local server, checkFlipper falls back to verifyFlipperOnFirstCM or to a
 * warning. All messages are appended to lists owned by the caller.
 */
package com.norbevia.crconfig.data.verification;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.data.CnfgDataUtils;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Parameter;
import com.norbevia.crconfig.data.service.ServiceManager;
import com.ibm.bi.json.JsonArray;
import com.ibm.bi.json.JsonObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * Class to check whether configuration group settings are valid.
 */
public class VerifyConfigurationGroup
{
   private String FLIPPER_DIAG_BI = "/bi/v1/flipper/diag";

   /**
    * To check information about configuration group from the CM urls, could be a 
    * single flipper member or cluster environment. Succeeds as soon as one CM
    * returns valid group information.
    * 
    * @param errors Error messages 
    * @param outputMsgs Output messages which could be information or warnings.
    * @return
    */
   public boolean checkFlipper(ArrayList<String> errors, ArrayList<String> outputMsgs)
   {
       // The order of this list decides which Content Manager is asked first, and that matters
       // because the first response ends the check.
       ArrayList<URL> cmURLs = CnfgDataUtils.getURIListOfCM();
       
       ArrayList<String> cmurlsMsg = new ArrayList<String>();
       // Set when at least one URL was skipped as a stopped local server; after the loop it
       // selects the fallback path.
       boolean bCMIsLocalStopped = false;
       // Without an external dispatcher URL no Content Manager URL is treated as local, so none is
       // skipped.
       URL exterDispURL = CnfgDataUtils.getURLParamValue("externalDispatcher");
       
       for (URL url : cmURLs)
       {
    	   if (CnfgLog.isDebugEnabled()) CnfgLog.debug("Checking configuration group via Content Manager URL: " + url);
    	   cmurlsMsg.add(url.toString());
    	   if (url != null && exterDispURL != null)
		   {
			   // A local server that is not running cannot answer over HTTP, so it is not queried;
			   // its note goes to outputMsgs, not errors.
			   if (isLocalCAServer(url,exterDispURL) && ! ServiceManager.isRunning())
			   {
				   if (CnfgLog.isDebugEnabled()) CnfgLog.debug("The Content Manager URL '" + url + "' is local server and not running, skip verification for this url.");
				   
				   bCMIsLocalStopped = true;
				   
				   Object[] args = new Object[]{url};
					
				   outputMsgs.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.failconn.localcm.resolution", args));
				   // Moves on so that a remote member can still decide the result.
				   continue;
			   }
		   }
    	   
           // A null response only means this URL gave no JSON; the loop then goes on to the next
           // URL without adding an error.
           String surl = url + FLIPPER_DIAG_BI;
           JsonObject jsonResp = VerifyHTTPClient.getResource(surl);
           if (jsonResp != null)
           {
               // May add messages to errors while extracting fields or comparing values.
               boolean isValid = verifyFlipperGroupInfo(errors, jsonResp);
               if (isValid)
               {
                   // The group info of a reachable CM is valid, no need to check more.
            	   Object[] args = new Object[]{url};
            	   outputMsgs.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.goodconn.resolution", args));
            	   if (CnfgLog.isDebugEnabled()) CnfgLog.debug("Check configuration group via Content Manager URL: " + url + " - Succeed.");
            	   // If verify flipper succeed, clear all errors (warnings) that happened on other flipper members.
            	   errors.clear();
            	   // Any URL after this one is not contacted.
            	   return true;
               }
               else
               {
            	   Object[] args = new Object[]{url};
            	   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.failconn.resolution", args));
            	   if (CnfgLog.isDebugEnabled()) CnfgLog.debug("Check configuration group via Content Manager URL: " + url + " - Failed.");
            	   // The first reachable URL with mismatched info ends the check, so later URLs
            	   // are not tried even if they would match; errors keeps the specific mismatch
            	   // plus this URL's message.
            	   return false;
               }
           }
       }

       // Reached only when no URL produced a non-null response.
       if (bCMIsLocalStopped)
       {
    	   // A CM url is the local server and it is not running.
    	   if (cmURLs.size() == 1)
    	   {
        	   // Verify the group settings against the local member settings.
        	   outputMsgs.clear();
        	   // outputMsgs has just been cleared, so the skip note is replaced by the result of
        	   // the local comparison.
        	   boolean bValid = verifyFlipperOnFirstCM(errors);
        	   Object[] args = new Object[]{cmURLs.get(0).toString()};
               
        	   if (bValid)
               {
            	   outputMsgs.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.localcm.valid.resolution", args));
               }
        	   else
        	   {
        		   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.localcm.invalid.resolution", args));
        	   }
        	   // With a single URL the result depends only on the local member settings.
        	   return bValid;
    	   }
    	   else
    	   {
    		   // The local CM is not running and no other CM could be reached:
    		   // report it as a warning.
	    	   Object[] args = new Object[]{cmurlsMsg.toString()};
	    	   // The same message goes into both lists, and true is returned; the check-flipper
	    	   // task then shows outputMsgs as warnings because errors is not empty.
	    	   String msg = CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.failconn.allcm.resolution", args);
	    	   outputMsgs.add(msg);
	    	   errors.add(msg);
	    	   return true;
    	   }
       }

       // Reached when no URL responded and none was skipped, including an empty URL list, which
       // gives the text "[]".
       Object[] args = new Object[]{cmurlsMsg.toString()};
       
   	   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.failconn.allcm.resolution", args));
       if (CnfgLog.isDebugEnabled()) CnfgLog.debug("Failed to check configuration group, the CM urls are invalid or not running: " + cmurlsMsg.toString());
       return false;

   }
   
   /**
    * Verify the flipper group settings against the local member settings on the first CM node.  
    *
    * @param errors
    * @return
    */
   protected boolean verifyFlipperOnFirstCM(ArrayList<String> errors)
   {
       // Forms "memberHost:coordinationPort" and passes it as a one-entry member list, so this
       // succeeds only when the contact host and port equal it textually. A null value becomes
       // empty: a null host with port 9362 gives ":9362".
       CnfgLog.info("verifyFlipperOnFirstCM - This is first CM node and not running. Need to verify flipper group settings against local member settings.");

       Parameter memHostparm = DataManager.getInstance().findParm("configGroupMemberHost");
       Parameter memPortparm = DataManager.getInstance().findParm("configGroupMemberCoordinationPort");
       
       if (memHostparm != null && memPortparm != null)
       {
           String hostDM = (String)memHostparm.getValue();
           Object objPort = memPortparm.getValue();
           String memHostPort = (hostDM != null ? hostDM : "") + ":" + (objPort != null ? objPort.toString() : "");
           
           ArrayList<String>  members = new ArrayList<String> ();
           members.add(memHostPort);
           
           return isGroupHostPortValid(members, errors);
       }
       else
       {
    	   // If either member parameter is missing, no comparison is attempted.
    	   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.members.notexist.resolution"));
           CnfgLog.error("verifyFlipperOnFirstCM - Unable to find configGroupMemberHost or configGroupMemberCoordinationPort. ");
           return false;
       }
       
   }
   
   /**
    * Check whether the CM url points to the local server with the same protocol
    * and port as the external dispatcher.
    * 
    * @param cmURL
    * @param exterDispURL
    * @return
    */
   protected boolean isLocalCAServer(URL cmURL, URL exterDispURL)
   {
	   // Defaults to false so that an exception or a non-local host yields false.
	   boolean res = false;
	   try
	   {
		   // Only URLs whose host CnfgDataUtils.isLocal accepts can count as local; the others
		   // keep res false.
		   if (CnfgDataUtils.isLocal(cmURL.getHost()))
		   {
			   String cmprotocol = cmURL.getProtocol();
			   String dispprotocol = exterDispURL.getProtocol();
			   
			   int cmport = cmURL.getPort();
			   int dispport = exterDispURL.getPort();
			   
			   res = (cmprotocol != null && cmprotocol.equalsIgnoreCase(dispprotocol) && cmport > 0 && cmport == dispport);
		   }
		       
	   } catch (Exception e)
	   {
		   // Any exception is logged and treated as not local, so that URL is queried normally.
		   CnfgLog.error("CnfgDataUtils::isLocalCAServer() - cmURL '" + cmURL + "', externalDispURL '" + exterDispURL + "' - Exception: '" + e.getClass() + "' message is '" + e.getMessage() + "'.");
		   res = false;
	   }
	   
	   return res;	   
   }
   
   /**
    * Compare the configuration group info in the response with the configured
    * one, will return true if matched, else false.
    * 
    * @param errors
    * @param resp
    * @return
    */
   protected boolean verifyFlipperGroupInfo(ArrayList<String> errors, JsonObject resp)
	{
	   // Both fields are extracted before any comparison, so errors may get extraction messages
	   // from both calls.
	   ArrayList<String> members = getFlipperClusterMembers(resp, errors);

	   String groupName = getFlipperGroupName(resp, errors);

	   if (CnfgLog.isDebugEnabled()) CnfgLog.debug("verifyFlipperGroupInfo() - groupName = " + groupName + ", members = '" + members.toString() + "'.");

	   // The && short-circuits: when the name mismatches, the host/port check is not run and adds
	   // no second message.
	   return isGroupNameValid(groupName, errors) && isGroupHostPortValid(members, errors);
	}
   
   /**
    * Check whether configuration group name matches the one from the leader.
    * 
    * @param grpName The group name from response.
    * @param errors
    * @return
    */
   protected boolean isGroupNameValid(String grpName, ArrayList<String> errors)
   {
	   // An empty name, including the "" default from getFlipperGroupName, returns false without a
	   // message here; any message comes from the extraction step.
	   if (grpName != null && ! grpName.isEmpty())
	   {
           Parameter parm = DataManager.getInstance().findParm("configGroupName");
           if (parm != null)
           {
               String gnameDM = (String)parm.getValue();
               // Exact, case-sensitive comparison with the configured group name.
               if (gnameDM != null && gnameDM.equals(grpName))
               {
                   // group info matched. 
                   return true;
               }
               else
               {
            	   Object[] args = new Object[]{gnameDM, grpName};
            	   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.groupname.invalid.resolution", args));
                   CnfgLog.error("isGroupNameValid - The group name '" + gnameDM + "' doesn't match with the group name '" + grpName + "' from leader.");
               }
           }
           else
           {
        	   // The literal "null" stands in for the configured name in the message when the
        	   // parameter does not exist.
        	   Object[] args = new Object[]{"null", grpName};
        	   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.groupname.invalid.resolution", args));
        	   CnfgLog.error("isGroupNameValid - Unable to find the group name parameter.");
           }
	   }
	   else
	   {
           CnfgLog.error("isGroupNameValid - group name is empty, return false.");
	   }
	   
	   return false;
   }

   /**
    * Check whether the configured group contact host and port is in the
    * members list.
    * 
    * @param members Host and port of the group members.
    * @param errors
    * @return
    */
   protected boolean isGroupHostPortValid(ArrayList<String> members, ArrayList<String> errors)
   {
	   // An empty list fails without a message here; getFlipperClusterMembers may already have
	   // added one.
	   if (members.isEmpty())
	   {
		   CnfgLog.error("isGroupHostPortValid - the members is empty, return false.");
		   return false;
	   }
	   
       String curHostPort = "";

       Parameter grpHostparm = DataManager.getInstance().findParm("configGroupContactHost");
       Parameter grpPortparm = DataManager.getInstance().findParm("configGroupContactPort");
       
       if (grpHostparm != null && grpPortparm != null)
       {
           String ghostDM = (String)grpHostparm.getValue();
           Object objPort = grpPortparm.getValue();
           // Builds "host:port" the same way as the member entries, so List.contains needs a
           // textual match. "cm1:9362" does not match "CM1:9362", while a port value whose
           // toString is "9362" matches the Long 9362 from the response.
           curHostPort = (ghostDM != null ? ghostDM : "") + ":" + (objPort != null ? objPort.toString() : "");
           
           if (! members.contains(curHostPort))
           {
        	   Object[] args = new Object[]{curHostPort, members.toString()};
        	   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.members.invalid.resolution", args));
               CnfgLog.error("isGroupHostPortValid - The specified group host port '" + curHostPort + "' is not in the members list from leader: " + members.toString());
               return false;
           }
           return true;
       }
       else
       {
    	   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.members.group.notexist.resolution"));
    	   CnfgLog.error("isGroupHostPortValid - Unable to find the group contact host or group contact port parameters.");
           return false;
       }
   }
   
   /**
    * Get the cluster members.
    * 
    * @param resp
    * @param errors
    * @return
    */
   protected ArrayList<String> getFlipperClusterMembers(JsonObject resp, 
                                                        ArrayList<String> errors)
   {
       ArrayList<String>  memberList = new ArrayList<String>();
       
       // Any cast failure on the response structure lands in the catch below instead of escaping.
       try
       {
           Object clusterDesp = resp.get("clusterDescription");
           if (clusterDesp != null)
           {
               JsonObject jsonClusterDesp = (JsonObject)clusterDesp;
               Object membersObj = jsonClusterDesp.get("members");
               // A missing or non-array "members" value is reported by key name.
               if (membersObj != null && membersObj instanceof JsonArray)
               {
                   JsonArray jsonMembers = (JsonArray)membersObj;
                   for (Object obj : jsonMembers)
                   {
                       // Each element is cast to JsonObject; a member without a host or port is
                       // left out silently.
                       JsonObject jobj = (JsonObject)obj;
                       String hostStr = (String)jobj.get("groupMemberHost");
                       // The port must be a Long; any other type throws, and the catch reports it.
                       Long port = (Long) jobj.get("groupMemberPort");
                       if (hostStr != null && ! hostStr.isEmpty() && port != null)
                       {
                           memberList.add(hostStr + ":" + String.valueOf(port));
                       }
                   }
               }
               else
               {
                   // The message argument is the JSON key that was missing or invalid.
                   Object[] args = new Object[1];
                   args[0] = "members";
                   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.members.fail.resolution", args));
                   CnfgLog.error("getFlipperClusterMembers - The 'members' doesn't exist or not valid. in response.");
               }
           }
           else
           {
               Object[] args = new Object[1];
               args[0] = "clusterDescription";
               errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.members.fail.resolution", args));
               CnfgLog.error("getFlipperClusterMembers - The 'clusterDescription' doesn't exist in response.");
           }
       }
       catch (Exception e)
       {
           // The exception text becomes the message argument. Members added before the failure
           // stay in the returned list.
           Object[] args = new Object[1];
           args[0] = e.getMessage();
           errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.members.fail.resolution", args));
           CnfgLog.error("getFlipperClusterMembers - Unable to get group members from clusterDescription. Exception - " + e.getMessage());
       }
       
       // May be empty, which makes isGroupHostPortValid fail.
       return memberList;
   }
   
   /**
    * Get the group name. 
    * 
    * @param resp
    * @param errors
    * @return
    */
   protected String getFlipperGroupName(JsonObject resp, ArrayList<String> errors)
   {
       // Returned unchanged when the field is absent, which makes isGroupNameValid fail.
       String groupName = "";
       
       try
       {
           Object configDesp = resp.get("configuration");
           if (configDesp!= null)
           {
               JsonObject jsonConfig = (JsonObject)configDesp;
               Object groupNameObj = jsonConfig.get("groupName");
               if (groupNameObj != null)
               {
                   // A groupName value that is not a string throws ClassCastException, which the
                   // catch below reports.
                   groupName = (String)groupNameObj;
               }
               else
               {
                   Object[] args = new Object[1];
                   args[0] = "groupName";
                   errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.groupname.fail.resolution", args)); 
                   if (CnfgLog.isDebugEnabled()) CnfgLog.debug("The 'groupName' doesn't exist in response.");
               }
           }
           else
           {
               Object[] args = new Object[1];
               args[0] = "configuration";
               // The argument names the missing top-level key.
               errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.groupname.fail.resolution", args));        
               if (CnfgLog.isDebugEnabled()) CnfgLog.debug("The 'configuration' doesn't exist in response.");
           }
       }
       catch (Exception e)
       {
           Object[] args = new Object[1];
           args[0] = e.getMessage();
           // As in the members extraction, the exception text is passed as the message argument.
           errors.add(CnfgResource.getMessage("Message.errorOnVerifyConfigGroup.groupname.fail.resolution", args));
           if (CnfgLog.isDebugEnabled()) CnfgLog.debug("Unable to get group name from response. Exception - " + e.getMessage());
       }
       
       return groupName;
   }

   // Query the configuration group keys and add the responses to the messages.
   public void queryFlipperGroupInfo(ArrayList<String> errors)
   {
	   // The query targets only this one fixed URL, not the configured Content Manager list.
	   ArrayList<String> cmURLs = new ArrayList<String>();
	   cmURLs.add("https://cm-host.example:4350");
	   
	   // Descriptive lines and raw responses go into the errors list, which serves as the output
	   // list here.
	   errors.add("QUERY flipper group info.");
	   // Requests the group-related keys in one call, as a comma-separated keys query parameter.
	   String flipperPath = "/config-service/keys/CFS?keys=configGroupName,configGroupContactPort,configGroupContactHost,configGroupMemberSyncPort,configGroupMemberCoordinationPort";
	   
       for (String url : cmURLs)
       {
           String queryurl = url + flipperPath;
           errors.add("Query URL: " + queryurl);
           // A null response adds nothing beyond the query URL line.
           JsonObject jsonResp = VerifyHTTPClient.getResource(queryurl);
           if (jsonResp != null)
           {
        	   // The whole JSON response is appended as text.
        	   errors.add("flipper config: " + jsonResp.toString());
                      
           }
           
       }
   }
}
