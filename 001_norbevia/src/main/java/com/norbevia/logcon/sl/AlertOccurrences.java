/*
 * Keeps the minute of each match for one message code and decides whether the latest matches
 * satisfy a count-within-window rule. AlertMonitor adds a match, asks isTrigger, and resets after
 * firing.
 */
package com.norbevia.logcon.sl;

import java.util.LinkedList;

//===========================================================
// Norbevia Logging Console
//
// Alert Occurrences
//===========================================================
public class AlertOccurrences
{
   private LinkedList oLinkedList = new LinkedList();

   //-------------------------------------------------------------
   // add
   //-------------------------------------------------------------
   public void add()
   {
      // Whole minutes since the epoch, truncated by integer division, so only minute boundaries
      // matter.
      long lCurrTimeMinutes = System.currentTimeMillis() / 1000 / 60;

      oLinkedList.add(new Integer((int) lCurrTimeMinutes));
   }

   //-------------------------------------------------------------
   // isTrigger
   //-------------------------------------------------------------
   public boolean isTrigger(int iConditionCount, int iConditionWindowMinutes)
   {
      boolean bTrigger = false;

      if (iConditionCount <= oLinkedList.size() && oLinkedList.size() > 0)
      {
         // Drops the oldest entries so that exactly the required count remains. Example: with
         // count 3 and window 5, minutes 10,12,14,15 trim to 12,14,15, and 15 minus 12 is 3,
         // within 5, so it fires; minutes 10,17,18 would give 8 and not fire.
         int iExtra = oLinkedList.size() - iConditionCount;

         for (int iInd = 0; iInd < iExtra; iInd++)
         {
            oLinkedList.removeFirst();
         }

         // if iConditionCount is 1 or iConditionWindowMinutes is 0, we don't check the time window

         if (iConditionCount > 1 && iConditionWindowMinutes > 0)
         {
            int iFirstTimeMinutes = ((Integer) oLinkedList.getFirst()).intValue();
            int iLastTimeMinutes = ((Integer) oLinkedList.getLast()).intValue();

            // The comparison is inclusive and uses whole minutes, so the real span can reach
            // almost one minute more than the window.
            bTrigger = (iLastTimeMinutes - iFirstTimeMinutes <= iConditionWindowMinutes);
         }
         else
         {
            // we have a count match

            bTrigger = true;
         }
      }

      return bTrigger;
   }

   //-------------------------------------------------------------
   // reset
   //-------------------------------------------------------------
   public void reset()
   {
      oLinkedList.clear();
   }
}
