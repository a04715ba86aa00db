/*
 * Turns a perf indication into one tab-separated line: the base renderer's text, the resource ID,
 * the seven counters from CPU time to elapsed time, then class, method, sequence and execution
 * IDs, status and log data. Any other object, null included, renders as the empty string.
 */
package com.norbevia.indications;

public class LogPerfRenderer extends LogIndicationRenderer
{

  public String doRender(Object o)
  {
    if(o instanceof LogPerfIndication)
    {
      LogPerfIndication ind = (LogPerfIndication) o;
      LogResourceCounterSet rcs = ind.getRCS();
      String tmpIndStr = super.doRender(ind);
      // The capacity is only an estimate: 256 characters for the resource ID and counters, plus
      // the string lengths. Each string getter must return non-null here, because its length is
      // taken.
      StringBuffer msg = new StringBuffer(256+tmpIndStr.length()+
                                          ind.getClassId().length()+
                                          ind.getMethodId().length()+
                                          ind.getSequenceId().length()+
                                          ind.getExecutionId().length()+
                                          ind.getStatus().length()+
                                          ind.getLogData().length());
      msg.append(tmpIndStr);
      msg.append('\t').append(rcs.getResourceID());
      // Each counter is formatted by resourceToString, so elapsed time appears as a whole
      // millisecond count or as a double from the high-resolution timer.
      msg.append('\t').append(rcs.resourceToString(LogResourceCounterSet.CPUTIME));
      msg.append('\t').append(rcs.resourceToString(LogResourceCounterSet.MEMORY));
      msg.append('\t').append(rcs.resourceToString(LogResourceCounterSet.DISKOPS));
      msg.append('\t').append(rcs.resourceToString(LogResourceCounterSet.DISKIO));
      msg.append('\t').append(rcs.resourceToString(LogResourceCounterSet.COMMOPS));
      msg.append('\t').append(rcs.resourceToString(LogResourceCounterSet.COMMIO));
      msg.append('\t').append(rcs.resourceToString(LogResourceCounterSet.ELAPSEDTIME));
      msg.append('\t').append(ind.getClassId());
      msg.append('\t').append(ind.getMethodId());
      msg.append('\t').append(ind.getSequenceId());
      msg.append('\t').append(ind.getExecutionId());
      msg.append('\t').append(ind.getStatus());
      msg.append('\t').append(ind.getLogData());
      return msg.toString();
    }
    // Non-perf objects get an empty string, not the base rendering.
    return "";
  }

}
