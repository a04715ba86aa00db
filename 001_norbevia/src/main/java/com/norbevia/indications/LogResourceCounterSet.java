package com.norbevia.indications;

import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;

/**
 *
 * The LogResourceCounterSet class defines the resource counters that will be measured during performance logging.
 *
 */

public class LogResourceCounterSet implements Externalizable
{
    /**
     * Counters are active from construction, so updates count even before enableResourceCounter is
     * called.
     */
    protected boolean               rcs_isActive = true;
    protected String                resourceID   = null;
    protected LogResourceCounterSet parent       = null;
    /**
     * depth is 0 for a set without a parent and the parent's depth plus one otherwise.
     */
    protected int                   depth        = 0;

    /**
     * CPU time is divided by this value when rendered. With the default of 1, a raw value of 2500
     * renders as "2500.0".
     */
    protected long          CCLRESOURCECPUTIMER_TICKS = 1;

    protected long          m_cpuTime        = 0;
    protected long          m_elapsedTime    = 0;
    protected long          m_startTime      = 0;
    protected int           m_memory         = 0;
    protected int           m_diskOps        = 0;
    protected long          m_diskIO         = 0;
    protected int           m_commOps        = 0;
    protected long          m_commIO         = 0;

    /**
     * The following are static entities that report type of resource
     */

    /**
     * CPU time.
     */
    public static final byte CPUTIME = 1;
    /**
     * The number of bytes in memory used.
     */
    public static final byte MEMORY  = 2;
    /**
     * The count of disk operations.
     */
    public static final byte DISKOPS = 3;
    /**
     * The amount of data in bytes transferred to / from disk
     */
    public static final byte DISKIO  = 4;
    /**
     * The count of communication operations with another machine
     */
    public static final byte COMMOPS = 5;
    /**
     * The amount of data in bytes transferred to / from another machine
     */
    public static final byte COMMIO  = 6;

    /** Elapsed time */
    public static final byte ELAPSEDTIME = 7;

    /**
     * Elapsed time measured by the high resolution timer.
     */
    protected double                    m_elapsedTimeHighResolution;
    private Object                      m_hTimer;
    private static Method               m_methodNewTimer = null;
    private static Class                m_classHighResolutionITimer = null;
    private static Method               m_methodITimerStart = null;
    private static Method               m_methodITimerStop = null;
    private static Method               m_methodITimerGetDuration = null;
    /* This flag indicates whether the high resolution timer exists in the environment.
    * Default is false but will be set to true in the static block if the
    * com.vladium.utils timer classes are on the class path.
    */
    private static boolean              m_bIsHighResolutionTimerPresent = false;

    /**
     * The timer library is optional and resolved by reflection. If a class or method is missing,
     * the exception leaves the millisecond timer in use.
     */
    static
    {
      /**
      * If the high resolution timers exsits in the class path, assign them to the class variables
      * and set the m_bIsHighResolutionTimerPresent to true.
      */
      try
      {
        Class classHighResolutionTimerFactory = Class.forName("com.vladium.utils.timing.TimerFactory");
        if(classHighResolutionTimerFactory != null)
        {
          m_methodNewTimer = classHighResolutionTimerFactory.getMethod("newTimer", null);
        }

        m_classHighResolutionITimer = Class.forName("com.vladium.utils.timing.ITimer");
        if(m_classHighResolutionITimer != null)
        {
          m_methodITimerStart = m_classHighResolutionITimer.getMethod("start", null);
          m_methodITimerStop = m_classHighResolutionITimer.getMethod("stop", null);
          m_methodITimerGetDuration = m_classHighResolutionITimer.getMethod("getDuration", null);
        }
         
        // The high resolution timer is used only when all five reflective handles were found.
        if(m_methodNewTimer != null && m_classHighResolutionITimer != null && m_methodITimerStart != null && m_methodITimerStop != null && m_methodITimerGetDuration != null) 
        {
          LogIPFLog.debug("The high resolution timer is present, use it. ");
          m_bIsHighResolutionTimerPresent = true;
        }
      }
      catch(Exception e1)
      {
        LogIPFLog.debug("The high resolution timer is not present, use the millisecond timer. ", e1);
        m_bIsHighResolutionTimerPresent = false;
      }
    }
 
    /**
     * Creates an empty resource counter set object.
     */
    public LogResourceCounterSet()
    {
      parent = null;
      m_hTimer = null;
      // We do not start the timer here. instead we start the timer when enableResourceCounter() is called.
    }

    /**
     * Creates a resource counter set object.
     * 
     * @param resourceID the ID of the resource counter set that is provided by the various Norbevia
     *                   component destination will use the ID and resource type to uniquely
     *                   identify a resource counter
     * @param parent     the parent resource counter client is bound to. The resource client
     *                   bubbles all counter changes up to the parent.
     */
    public LogResourceCounterSet(String resourceID, LogResourceCounterSet parent)
    {
      this.resourceID = resourceID;
      this.parent = parent;
      if (parent != null) depth = parent.getDepth()+1;
      m_hTimer = null;
      // We do not start the timer here. instead we start the timer when enableResourceCounter() is called.
    }
  
    /**
     * Enables the resource counters and starts the elapse timer.
     * 
     */
    public synchronized void enableResourceCounter()
    {
      // Start the elapse timer.
      rcs_isActive = true;
      // Each call restarts the timer, so enabling twice discards the time measured so far.
      startElapsedTimer();
    }//enableResourceCounter()

    /**
     * Disables the resource counters and stops the elapse timer.
     * 
     */
    public synchronized void disableResourceCounter()
    {
      // Stop the elapse timer.
      rcs_isActive = false;
      stopElapsedTimer();
    }//disableResourceCounter()

    /**
    * This method starts the IPF elapse timer.
    * If the optional high resolution timer exists, the high resolution timer is started.
    * Otherwise, the millisecond timer is started.
    */
    private void startElapsedTimer()
    {
      if(m_bIsHighResolutionTimerPresent)
      {
        //start the high resolution timer:
        m_elapsedTimeHighResolution = 0;
        try
        {
          // newTimer is a static factory, so it is invoked without a target object.
          m_hTimer = m_methodNewTimer.invoke(null, null);
          if((m_hTimer != null) && m_classHighResolutionITimer.isInstance(m_hTimer))
          {
            m_methodITimerStart.invoke(m_hTimer, null);
          }
          else
          {
            LogIPFLog.debug("startElapsedTimer() - could not create the new high resolution timer, set it to null.");
            m_hTimer = null;
          }
        }
        catch(Exception e)
        {
          LogIPFLog.warn("could not start high resolution timer. - ", e);
          m_hTimer = null;
        }
      }//if(m_bIsHighResolutionTimerPresent)
      else
      {
        // Start the millisecond timer:
        m_elapsedTime = 0;
        m_startTime = System.currentTimeMillis();
      }
    }//startElapsedTimer()

    /**
    * This method stops the IPF elapse timer.
    * If the high resolution timer exists, the high resolution timer stops and 
    * get the duration time.
    * If the millisecond timer exists, the millisecond timer stops and get the elapse time 
    * in milli seconds.
    */
    private void stopElapsedTimer()
    {
      if(m_bIsHighResolutionTimerPresent)
      {
        // Stop the high resolution timer:
        try
        {
          if(m_hTimer != null)
          {
            m_methodITimerStop.invoke(m_hTimer, null);
            // The cast assumes getDuration returns a boxed double. Any failure sets the elapsed
            // time to 0.
            Double duration = (Double)m_methodITimerGetDuration.invoke(m_hTimer, null);
            m_elapsedTimeHighResolution = (duration != null) ? duration.doubleValue() : 0;
          }
          else
          {
            LogIPFLog.debug("stopElapsedTimer() - The high resolution timer is null, set the elspse time to 0D.");
            m_elapsedTimeHighResolution = 0;
          }
        }
        catch (Exception e)
        {
            LogIPFLog.warn("could not stop high resolution timer to get duration. - ", e);
            m_elapsedTimeHighResolution = 0;
        }
        // The handle is dropped after each stop, so a new timer is created by the next start.
        m_hTimer = null;
      }
      else
      {
        //Stop the millisecond timer and compute the elapse time.
        m_elapsedTime = System.currentTimeMillis()-m_startTime;
        m_startTime = 0;
      }
    }

    /**
    * Increment resource counter.
    * @param type type of resource counter.
    * @param delta delta value that increment the counter.
    */

    public void incrementResource(byte type, long delta)
    {
      updateResource(type, delta);
    }

    /**
    * Decrement resource counter.
    * @param type type of resource counter.
    * @param delta delta value that decrement the counter.
    */
    public void decrementResource(byte type, long delta)
    {
      // Decrementing is updating by the negated delta, and that negated delta also reaches the
      // parent.
      updateResource(type, -delta);
    }

    /**
    * Update the resource counter.
    * @param type type of resource value that increase of decrease of the counter.
    * @param delta delta value that increament/decreament the counter.
    */
    public synchronized void updateResource(byte type, long delta)
    {
      // CPUTIME and ELAPSEDTIME return before parent propagation. A type not listed here changes
      // nothing locally but is still passed to an active parent.
      switch(type)
      {
        case CPUTIME:
          // CPUTIME can't be increased or decrease by user.
          // It needs to be calculated before the update happens
          return;
        case MEMORY:
          if(rcs_isActive)
          {
            // Compound assignment narrows the long delta to int, so results outside the int range
            // wrap.
            m_memory += delta;
          }
          break;
        case DISKOPS:
          if(rcs_isActive)
          {
            m_diskOps+= delta;
          }
          break;
        case DISKIO:
          if(rcs_isActive)
          {
            // Each DISKIO update also counts one disk operation. For example,
            // updateResource(DISKIO, 4096) adds 4096 to m_diskIO and 1 to m_diskOps. The parent
            // receives the same call and counts its own operation.
            m_diskIO += delta;
            //For IO actions, we will increase number of disk operations by 1 whenever
            //we update resource
            m_diskOps++;
          }
          break;
        case COMMOPS:
          if(rcs_isActive)
          {
            m_commOps+= delta;
          }
          break;
        case COMMIO:
          if(rcs_isActive)
          {
            m_commIO += delta;
            //For IO actions, we will increase number of comm operations by 1 whenever
            //we update resource
            m_commOps++;
          }
          break;
        case ELAPSEDTIME:
          // ELAPSEDTIME can't be increased or decrease by user.
          // It needs to be calculated before the update happens
          return;
      }//switch

      // When a sub operation's RCS is updated, the parent RCS need to be updated at the same time so we get the real-time data for upper level RCS.
      // Passing the real delta instead the real amount can make the logic so much more simpler.
      if(rcs_isActive && parent != null)
      {
        // The parent gets the same delta and passes it on up the chain. Each ancestor applies it
        // only while that ancestor is active. An inactive child passes nothing upward.
        parent.updateResource(type, delta);
      }
    }//updateResource

    /**
    * get resource ID.
    * @return resource ID.
    */
    public String getResourceID()
    {
      return resourceID;
    }

    /**
    * get resource counter depth.
    * @return depth of the resource counter.
    */
    public int getDepth()
    {
      return depth;
    }
    
    /**
    * format resource counter value to String.
    * @param type type of resource counter.
    * @return resource value in String format.
    */
    public String resourceToString(byte type)
    {
      String value = null ;

      switch(type)
      {
        case CPUTIME:
          value = Double.toString((double)m_cpuTime / CCLRESOURCECPUTIMER_TICKS);
          break;
        case MEMORY:
          value = Integer.toString(m_memory);
          break;
        case DISKOPS:
          value = Integer.toString(m_diskOps);
          break;
        case DISKIO:
          value = Long.toString(m_diskIO);
          break;
        case COMMOPS:
          value = Integer.toString(m_commOps);
          break;
        case COMMIO:
          value = Long.toString(m_commIO);
          break;
        case ELAPSEDTIME:
          // The elapsed time is a double from the high resolution timer or whole milliseconds
          // otherwise, depending on which timer this JVM has.
          if(m_bIsHighResolutionTimerPresent)
          {
            value = Double.toString(m_elapsedTimeHighResolution);
          }
          else
          {
            value = Long.toString(m_elapsedTime);
          }
          break;
        // An unknown type renders as "" and logs a warning.
        default:
          value = "";
          LogIPFLog.warn("Invalid Resource Type");
      }

      return value;
    }//resourceToString
    
    /**
    * write resource counter set externally
    * @param out object ouput 
    */
    public void writeExternal(ObjectOutput out)
    {
      // resourceID must be non-null. writeUTF throws on null, and any write failure is rethrown
      // unchecked because this method declares no exceptions.
      try
      {
        out.writeUTF(resourceID);
        out.writeLong(m_cpuTime);
        out.writeInt(m_memory);
        out.writeInt(m_diskOps);
        out.writeLong(m_diskIO);
        out.writeInt(m_commOps);
        out.writeLong(m_commIO);
        out.writeLong(m_startTime);
        // The receiver picks double or long using its own timer flag. Both take 8 bytes, so the
        // stream stays aligned, but the value is only read correctly when both JVMs agree on timer
        // presence.
        if(m_bIsHighResolutionTimerPresent)
        {
          out.writeDouble(m_elapsedTimeHighResolution);
        }
        else
        {
          out.writeLong(m_elapsedTime);
        }
        out.writeLong(CCLRESOURCECPUTIMER_TICKS);
      }
      catch(Exception e)
      {
        throw new IllegalStateException("could not write resource counter set", e);
      }
    }//writeExternal

    /**
    * read resource counter set from an input.
    * @param in object input
    */
    public void readExternal(ObjectInput in)
    {
      try
      {
        // Reads mirror writeExternal's order. parent, depth and the active flag are not serialized
        // and keep whatever this instance already had.
        resourceID = in.readUTF();
        m_cpuTime = in.readLong();
        m_memory = in.readInt();
        m_diskOps = in.readInt();
        m_diskIO = in.readLong();
        m_commOps = in.readInt();
        m_commIO = in.readLong();
        m_startTime = in.readLong();
        if(m_bIsHighResolutionTimerPresent)
        {
          m_elapsedTimeHighResolution = in.readDouble();
        }
        else
        {
          m_elapsedTime = in.readLong();
        }
        CCLRESOURCECPUTIMER_TICKS = in.readLong();
      }
      catch(Exception e)
      {
        throw new IllegalStateException("could not read resource counter set", e);
      }
    }//readExternal

}//class LogResourceCounterSet
