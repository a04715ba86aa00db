/*
 * Plans and runs removal of the CBS folder from the configuration tree and, when the service is
 * registered, its unregistration. getTasks adds the delete task only when a CBS folder exists at
 * planning time. The unregister task follows it, so the engine runs them in that order. The delete
 * task saves the removed folder and its parent, and the service name is kept in a field, so undo
 * can put the folder back and register the service again. Undo does nothing until the delete task
 * has run, because those fields stay null before then.
 */
package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CRConfigFrame;
import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgFeedback;
import com.norbevia.crconfig.ICnfgTask;

import java.util.ArrayList;

import lombok.SneakyThrows;

import org.dom4j.Element;

public class CnfgActionDeleteCRN extends CnfgActionOld {
   private Folder m_cbsFolder = null;         // added for undo
   private Folder m_cbsParentFolder = null;   // CBS's parent
   /**
    * Cleared in getTasks when the service is missing or already unregistered, so undo does not
    * register a service this action never removed.
    */
   private String m_sServiceName = null;      // used by unregister

   // constructor
   public CnfgActionDeleteCRN() {
      super();
   }

   public void load(Element elem) {
      loadCommon(elem);
   }

   public void undo(ArrayList errorList) {
      // Both fields are set only by the delete task's run, so an undo before that task ran returns
      // here and skips the service step too.
      if (m_cbsParentFolder == null || m_cbsFolder == null) {
         return;
      }

      // Marks where this undo's own errors start, so the summary line can be put before them and
      // not before errors that were already in the list.
      int beginIdx = errorList.size();

      // "Undo" everything
      m_cbsParentFolder.addFolder(m_cbsFolder);

      // Force any visible windows to redraw
      if (CRConfigFrame.getInstance().isVisible()) {
         DataManager.getInstance().newConfig();
      }

      // Service cannot be re-created, only registered, but it may already exist
      Folder cbsFolder = DataManager.getInstance().getCBS();
      if (null != cbsFolder) {
         // The service is registered again only after the folder re-add above has made a CBS
         // findable, and only when it is not registered now.
         try {
            if (m_sServiceName != null && !ServiceManager.isRegistered(m_sServiceName)) {
               ServiceManager.setName(m_sServiceName);
               ServiceManager.install(true);
            }
         } catch (ServiceManagerException e) {
            CnfgLog.error(e);
            errorList.add(e.getLocalizedMessage());
         }
      }

      // For example, with 2 earlier entries and one install error added, the size is 3 > 2, so the
      // notification goes to index 2, just ahead of that error.
      if (errorList.size() > beginIdx) {
         errorList.add(beginIdx, new StringBuffer(CnfgResource
               .getMessage("Message.action.deletecrn.undo.failed.notification")).append("\n").toString());
      }
   }

   /**
    * Lombok's annotation lets checked exceptions raised directly in this method body, outside the
    * tasks, propagate without a throws clause.
    */
   @SneakyThrows
   public ICnfgTask[] getTasks(ArrayList paramList, ICnfgFeedback feedback) {
      ArrayList taskList = new ArrayList();

      // Delete the CBS
      if (DataManager.getInstance().getCBS() != null) {
         taskList.add(new CnfgTask() {
            public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
               // remove CBS content storage from the tree
               Folder cbsFolder = DataManager.getInstance().getCBS();
               if (cbsFolder != null) {
                  // Saved before removal, because once removed the folder can no longer be found
                  // through DataManager for undo.
                  m_cbsFolder = cbsFolder;
                  m_cbsParentFolder = cbsFolder.getParent();

                  cbsFolder.getParent().remove(cbsFolder);

                  if (CRConfigFrame.getInstance().isVisible()) // Force any visible windows to redraw
                  {
                     DataManager.getInstance().newConfig();
                  }
               }
               return true;
            }

            public boolean isMandatory() {
               return true;
            }

            public String getLabel() {
               return CnfgResource.getMessage("Message.actiondeletecrn.taskname");
            }

            public String getDescription() {
               return CnfgResource.getMessage("Message.actiondeletecrn.tasktext");
            }
         });

         // Check to see if the service has already been unregistered
         // If not, unregister it
         m_sServiceName = ServiceManager.getName();
         if (m_sServiceName != null && ServiceManager.isRegistered(m_sServiceName)) {
            taskList.add(new CnfgTask() {
               public boolean run(Object[] args, ICnfgFeedback feedback) throws Exception {
                  ServiceManager.uninstall();
                  // The name is read again after uninstall and before the name is cleared, so undo
                  // reinstalls under the name in effect at removal.
                  m_sServiceName = ServiceManager.getName();
                  ServiceManager.setName(null);
                  return true;
               }

               public String getLabel() {
                  return CnfgResource.getMessage("Message.task.unregisterservice");
               }

               public String getDescription() {
                  Object[] args = { ServiceManager.getName() };
                  return CnfgResource.getMessage("Message.silent.unregistering", args);
               }

               public boolean isMandatory() {
                  return true;
               }
            });
         } else {
            m_sServiceName = null; // no point in re-registering
         }
      }

      // Copies the list in insertion order, which puts the delete task before the unregister task.
      ICnfgTask[] tasks = new ICnfgTask[taskList.size()];
      for (int i = 0; i < taskList.size(); i++) {
         tasks[i] = (ICnfgTask)taskList.get(i);
      }
      return tasks;
   }

   public String getLabel() {
      String s = super.getLabel();
      if (s == null) {
         return CnfgResource.getMessage("Message.actiondeletecrn.actionlabel");
      }
      return s;
   }

   public String getDesc() {
      String s = super.getDesc();
      if (s == null) {
         return CnfgResource.getMessage("Message.actiondeletecrn.actiondesc");
      }
      return s;
   }

   public String getHelp() {
      String s = super.getHelp();
      if (s == null) {
         return CnfgResource.getMessage("Message.actiondeletecrn.actionhelp");
      }
      return s;
   }

}
