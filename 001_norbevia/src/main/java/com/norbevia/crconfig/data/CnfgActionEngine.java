package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;
import com.norbevia.crconfig.ICnfgActionClient;
import com.norbevia.crconfig.ICnfgTask;

import java.util.LinkedList;

/**
 * This class is a general purpose engine for running actions. It is independent of any UI.
 */
public class CnfgActionEngine {
   /** Status value - none  */
   public static final int TASK_STATUS_NONE = 0;
   /** Status value - task is currently running  */
   public static final int TASK_STATUS_CURRENT = 1;
   /** Status value - task completed  */
   public static final int TASK_STATUS_COMPLETED = 2;
   /** Status value - task failed  */
   public static final int TASK_STATUS_FAILED = 3;
   /** Status value - task cancelled  */
   public static final int TASK_STATUS_CANCELLED = 4;

   private CnfgActionThread m_thread;

   private boolean          m_cancellable = true; 

   /**
    * Action engine default constructor
    */
   public CnfgActionEngine() {
   }

   /**
    * This runs the action
    * @param action ICnfgAction
    * @param client ICnfgActionCient
    * @return boolean
    */
   public boolean run(ICnfgAction action, ICnfgActionClient client){
      return run(action, client, true);
   }
   /**
    * This runs the action
    * @param action
    * @param client
    * @param cancellable  whether the action may be cancelled
    * @return boolean
    */
   public synchronized boolean run(ICnfgAction action, ICnfgActionClient client, boolean cancellable) {
      boolean succeeded = true;

      // A null action or client, or no tasks, returns false without starting a thread.
      if (null == action || null == client) {
         succeeded = false;
      } else {
         // Stored so cancel() ignores requests during a non-cancellable run.
         m_cancellable = cancellable;
         client.setCancellable(cancellable);
         ICnfgTask[] tasks = action.getTasks();   // No parameters to pass in
         if (null == tasks || tasks.length <= 0) {
            succeeded = false;
         } else {
            CnfgActionTask[] actionTasks = new CnfgActionTask[tasks.length];
            for (int iTask = 0; iTask < tasks.length; iTask++) {
               ICnfgTask task = tasks[iTask];
            

               // A null entry leaves a null slot; the worker treats it like an empty queue and
               // stops there, so later tasks do not run.
               if (null != task) {
                  // Every task therefore runs with null arguments.
                  Object[] promptAnswers = null;   // first will always be null
                  CnfgActionTask actionTask = new CnfgActionTask();      // created as a member class so we can instantiate here
                  actionTask.m_task = task;
                  actionTask.m_arguments = promptAnswers;
                  actionTasks[iTask] = actionTask;
               }
            }

            if (CnfgLog.isDebugEnabled()) {
               CnfgLog.debug("CnfgActionThread::run() - action.setStatus(running)");
            }
            action.setStatus(TASK_STATUS_CURRENT);

            // Start thread that will run the tasks
            client.initialize(action, tasks);
            m_thread = new CnfgActionThread(client);
            // The thread must start before begin(), which blocks until the client closes.
            m_thread.start(action, actionTasks);
            client.begin();   // Open the message dialog and block

            try {
               if (CnfgLog.isDebugEnabled()) {
                  CnfgLog.debug("CnfgActionThread::run() - m_thread.join()");
               }
               m_thread.join();   // Block until m_thread is no longer alive
            } catch (InterruptedException e) {
               // nothing
            }

            // Only mandatory failures count; a failed optional task still gives true.
            succeeded = !m_thread.m_tasksFailed;
         }
      }

      return succeeded;
   }

   /**
    * This cancels the action engine
    */
   public void cancel() {
      if (m_cancellable){
         // Read by the worker before it reports its result; a cancel after the run (the task
         // dialog's Close) comes too late to change it.
         m_thread.m_cancelled = true;
         // Cleared first so the worker loop stops before taking another task.
         m_thread.m_keepRunning = false;
         m_thread.cancel();
      }
   }

   private class CnfgActionTask {

      private ICnfgTask m_task;
      private Object m_arguments[];
   }

   // Inner class
   private class CnfgActionThread extends Thread {

      private LinkedList        m_list;
      private volatile boolean  m_keepRunning;
      private volatile boolean  m_tasksFailed;
      private volatile boolean  m_cancelled;
      private volatile ICnfgTask m_currentTask;
      private Object            m_lock;

      private ICnfgActionClient m_client;
      private ICnfgAction       m_action;

      private CnfgActionThread(ICnfgActionClient client) {

         m_list = new LinkedList();
         m_keepRunning = true;
         m_lock = new Object();
         if (CnfgLog.isDebugEnabled()) {
            CnfgLog.debug("CnfgActionThread()");
         }

         m_client = client;
      }

      private void cancel() {
         if (CnfgLog.isDebugEnabled()) {
            CnfgLog.debug("CnfgActionThread::cancel()");
         }

         // Holds m_lock so the worker cannot swap m_currentTask while it is being cancelled.
         synchronized (m_lock) {
            // Display that we're cancelling
            m_client.cancel();
            
            m_client.getFeedback().showWarning(CnfgResource.getMessage("Message.task.cancel"));
            if (null != m_currentTask) {
               try {
                  m_currentTask.cancel(m_client.getFeedback());
                  m_client.updateTaskStatus(m_currentTask, CnfgActionEngine.TASK_STATUS_CANCELLED);
               } catch (Exception e) {
                  m_client.getFeedback().showWarning(e.getMessage());
               }
            }
         }
      }

      /**
       * Queues the tasks of the given action and starts the thread that runs them.
       * This is called directly by the action engine.
       * @param action ICnfgAction
       * @param actionTasks CnfgActionTask[]
       */
      private void start(ICnfgAction action, CnfgActionTask[] actionTasks) {
         if (CnfgLog.isDebugEnabled()) {
            CnfgLog.debug("CnfgActionThread::start()");
         }

         m_action = action;
         // The list is filled before super.start(), so the new thread sees all tasks; LinkedList
         // is not synchronized.
         m_list.clear();

         for (int i = 0; i < actionTasks.length; i++) {
            m_list.add(actionTasks[i]);
         }

         super.start();
      }

      public void run() {
         int numOfTasks = 0;
         if (CnfgLog.isDebugEnabled()) {
            CnfgLog.debug("CnfgActionThread.run()");
         }

         ICnfgTask task;
         Object args[];

         yield();

         while (m_keepRunning) {
            CnfgActionTask actionTask = null;

            int whatsLeft = m_list.size();
            if (0 < whatsLeft) {
               if (1 == whatsLeft) {
                  // Called once, just before the final task is taken.
                  m_client.lastTaskDisabled();
               }

               actionTask = (CnfgActionTask) m_list.removeFirst();
               numOfTasks++;
            }

            if (null != actionTask) {
               task = actionTask.m_task;
               args = actionTask.m_arguments;

               try {
                  // run() can block on a SwingUtilities.invokeAndWait for a dialog,
                  // so m_lock is not held while the task runs.
                  if (CnfgLog.isDebugEnabled()) {
                     CnfgLog.debug("CnfgActionThread::run() - m_client.updateTaskStatus(current)");
                  }
                  m_client.updateTaskStatus(task, CnfgActionEngine.TASK_STATUS_CURRENT);

                  // Setting the current task and checking for cancellation under one lock means
                  // cancel() either sees this task or the loop stops here.
                  synchronized (m_lock) {
                     m_currentTask = task;
                     // Check to see if we were cancelled while we waited.
                     // cancel() would have updated the UI to show that this
                     // task has been cancelled. Don't update the status here.
                     if (!m_keepRunning) {
                        break;
                     }
                  }

                  boolean result = task.run(args, m_client.getFeedback());
                  synchronized (m_lock) {
                     m_currentTask = null;
                  }

                  if (CnfgLog.isDebugEnabled()) {
                     CnfgLog.debug("CnfgActionThread.run() - task.run(), result is " + result);
                  }

                  if (result) {
                     m_client.updateTaskStatus(task, CnfgActionEngine.TASK_STATUS_COMPLETED);
                  } else {
                     m_client.updateTaskStatus(task, CnfgActionEngine.TASK_STATUS_FAILED);

                     // For an action named "test", any failure except on the first task is skipped
                     // and the loop continues; the first task's failure falls through to the
                     // mandatory check.
                     if (m_action.getName().equals("test") && (!m_action.getName().equals("test") || numOfTasks != 1)) {
                        continue;
                     }

                     if (task.isMandatory()) {
                        // Only a mandatory task stops the run; an optional failure moves on to the
                        // next task.
                        m_tasksFailed |= true;
                        m_keepRunning = false; // Fail -> stop processing tasks
                     }
                  }
               } catch (Exception e) {
                  // treat exception as task failure
                  m_client.getFeedback().showError(e.getMessage());
                  m_currentTask = null;   // reset for cancellation purposes
                  m_client.updateTaskStatus(task, CnfgActionEngine.TASK_STATUS_FAILED);

                  if (m_action.getName().equals("test") && (!m_action.getName().equals("test") || numOfTasks != 1)) {
                     continue;
                  }

                  if (task.isMandatory()) {
                     m_tasksFailed |= true;
                     m_keepRunning = false;   // exception -> stop processing tasks
                  }
               }
            } else {
               // The queue is empty, so the loop ends.
               m_keepRunning = false; // this will finish execution
            }
         }

         // A cancelled run does not count as a successful one.
         if (m_cancelled) {
            m_tasksFailed = true;
         }
         // Tell client our results...
         if (CnfgActionEngine.this.m_thread.m_tasksFailed) {
            m_action.setStatus(TASK_STATUS_FAILED);
         } else {
            m_action.setStatus(TASK_STATUS_COMPLETED);
         }
         // Cleared so the finished thread holds no reference to the action.
         m_action = null;   // reset the action
         if (CnfgLog.isDebugEnabled()) {
            CnfgLog.debug("CnfgActionThread.run() - m_client.end()");
         }

         // Hide the message window
         m_client.end();
      }
   }
}
