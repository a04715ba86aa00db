/*
 * Checks whether the service reported by ServiceManager is running and turns that into one task
 * that fails while it runs. On failure, the task shows the action's error message followed by the
 * service name through the feedback object. Undo has no work to do, since the task changes
 * nothing. Label, description, help and error text come from the base action when set, otherwise
 * from resource messages.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.util.ArrayList;

import org.dom4j.Element;

public class CnfgActionCheckService extends CnfgActionOld {


   public CnfgActionCheckService() {
      super();
   }

   public void load(Element elem) {
      loadCommon(elem);
   }

   /**
    * Undo is a no-op because the check task only reads service state and shows feedback.
    */
   public void undo(ArrayList errorList) {
      // nothing
   }

   public ICnfgTask[] getTasks(ArrayList paramList, ICnfgFeedback feedback) {
      ICnfgTask[] tasks = new ICnfgTask[1];
      // Run the tasks
      tasks[0] = new CnfgTask() {
         public String getLabel() {
            return CnfgResource.getMessage("Message.actioncheckservice.taskname");
         }

         public String getDescription() {
            return CnfgResource.getMessage("Message.actioncheckservice.tasktext");
         }

         // Reads the outer action's mandatory flag each time it is asked, so the engine decides at
         // failure time whether a failed check stops the remaining tasks.
         public boolean isMandatory() {
            return CnfgActionCheckService.this.m_bMandatory;
         }

         public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
            boolean bIsRunning = ServiceManager.isRunning();

            // The error reads as the action's error message, then a new line with " - " and the
            // service name, then a trailing new line.
            if (bIsRunning) {
               StringBuffer sMsg = new StringBuffer(CnfgActionCheckService.this.getErrorMessage()).append("\n - ").append(ServiceManager.getName()).append("\n");
               feedback.showError(sMsg.toString());
            }
            // Returns false while the service is running, so the engine marks the task failed.
            return !bIsRunning;
         }
      };
      return tasks;
   }

   public String getLabel() {
      String s = super.getLabel();
      if (s == null) {
         return CnfgResource.getMessage("Message.actioncheckservice.actionlabel");
      }
      return s;
   }

   public String getDesc() {
      String s = super.getDesc();
      if (s == null) {
         return CnfgResource.getMessage("Message.actioncheckservice.actiondesc");
      }
      return s;
   }

   public String getHelp() {
      String s = super.getHelp();
      if (s == null) {
         return CnfgResource.getMessage("Message.actioncheckservice.actionhelp");
      }
      return s;
   }

   /**
    * Used by the task's run, so a configured error message replaces the default task error text in
    * the shown error.
    */
   public String getErrorMessage() {
      String s = super.getErrorMessage();
      if (s == null) {
         return CnfgResource.getMessage("Message.actioncheckservice.taskerror");
      }
      return s;
   }
}
