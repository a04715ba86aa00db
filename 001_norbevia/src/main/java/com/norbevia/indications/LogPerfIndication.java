package com.norbevia.indications;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
* The class LogPerfIndication.java defines application performance audit indication.
*
*/
public class LogPerfIndication extends LogIndication
{ 
  /**
   * Keep this value fixed while sender and receiver must exchange serialized instances.
   */
  private static final long serialVersionUID = 6595467847869210720L;

  /** Maximum characters per written chunk; at most 3 bytes each keeps each UTF string within 65535 bytes */
  private static final int CHUNK_SIZE = 21845;
  // The default logging level of Perf Indication.
  public static final int LogPerfComponentLevel       = 50000;
  public static final int LogPerfSubComponentLevel    = 40000;
  public static final int LogPerfMethodLevel  = 10000;

  protected LogResourceCounterSet  m_rcs      = null;

  protected String          m_logData;
  protected String          m_classId;
  protected String          m_methodId;
  protected String          m_sequenceId;
  protected String          m_executionId;
  protected String          m_status;

  public static final String      LogPerfIndication_START               = "START";
  public static final String      LogPerfIndication_FINISH              = "FINISH";
  public static final String      LogPerfIndication_EXIT                = "EXIT";
  public static final String      LogPerfIndication_ENTER               = "ENTER";
  public static final String      LogPerfIndication_CALL                = "CALL";
  public static final String      LogPerfIndication_RETURN              = "RETURN";
  public static final String      LogPerfIndication_BEGIN               = "BEGIN";
  public static final String      LogPerfIndication_LOG                 = "LOG";

  /**
  * Get the resource counter set.
  * @return the resource counter set.
  */
  public LogResourceCounterSet getRCS( )
  {
    return m_rcs;
  }

  /**
  * Set log data string.
  * @param lgdata input log data string.
  */
  public void setLogData(String lgdata)
  {
    // Each setter turns null into "", so the field can be passed to writeUTF in writeExternal,
    // which throws on null.
    if(null == lgdata)
      lgdata = "";
    m_logData = lgdata;
  }


  /**
  * Get log data string.
  * @return log data string
  */
  public String getLogData()
  {
    return m_logData;
  }
 
  /**
  * Set the class ID. 
  * @param clsId class ID.
  */
  public void setClassId(String clsId)
  {
    if(null == clsId)
      clsId = "";
    m_classId = clsId;
  }

  /**
  * Get the class ID. 
  * @return class ID.
  */
  public String getClassId()
  {
    return m_classId;
  }

  /**
  * Set the method ID. 
  * @param mthdId method ID.
  */
  public void setMethodId(String mthdId)
  {
    if(null == mthdId)
      mthdId = "";
    m_methodId = mthdId;
  }

  /**
  * Get the method ID. 
  * @return method ID.
  */
  public String getMethodId()
  {
    return m_methodId;
  }

  /**
  * Set the step ID. 
  * @param stpId step ID.
  */
  public void setSequenceId(String stpId)
  {
    if(null == stpId)
      stpId = "";
    m_sequenceId = stpId;
  }

  /**
  * Get the step ID. 
  * @return step ID.
  */
  public String getSequenceId()
  {
    return m_sequenceId;
  }

  /**
  * Get the execution ID. 
  * @return execution ID.
  */
  public String getExecutionId()
  {
    return m_executionId;
  }

  /**
  * Set the status. 
  * @param sts status of the class or method execution status.
  */
  public void setStatus(String sts)
  {
    if(null == sts)
      sts = "";
    m_status = sts;
  }

  /**
  * Get the status. 
  * @return status of the class or method execution status.
  */
  public String getStatus()
  {
    return m_status;
  }

  /**
  * LogPerfIndication constructor
  * @param component component name.
  * @param buildnum   control version information.
  * @param rcs   resource counter set.
  */
  public LogPerfIndication(String component, int buildnum, LogResourceCounterSet rcs)
  {
    super(component, buildnum);
    m_group = 2;
    m_rcs = rcs;
    m_level = LogPerfComponentLevel;
    m_logData = "";
    m_classId = "";
    m_methodId = "";
    m_sequenceId = "";
    // The execution ID is the creation time in milliseconds, "_", and the hex hash code, for
    // example "12345_1a2b". It has no setter and is carried only through serialization.
    m_executionId = (new StringBuffer()).append(System.currentTimeMillis())
                                        .append("_")
                                        .append(Integer.toHexString(this.hashCode()))
                                        .toString();
    // A new indication starts in the START status.
    m_status = LogPerfIndication.LogPerfIndication_START;
  }

  public LogPerfIndication()
  {
    // Externalizable needs this public no-argument constructor. It creates an empty counter set
    // for readExternal to fill. The string fields stay unset until readExternal runs.
    m_rcs = new LogResourceCounterSet();
  }

  public void writeExternal(ObjectOutput out)
  {
    try
    {
      out.writeUTF(m_classId);
      out.writeUTF(m_methodId);
      out.writeUTF(m_sequenceId);
      out.writeUTF(m_executionId);
      out.writeUTF(m_status);

      // 65535 is the largest encoded length DataOutput.writeUTF accepts.
      int logDataUTF8ByteSize = getUTF8ByteSize(m_logData);
      // Determine if the encoded log data fits into a single UTF string.
      if(65535 >= logDataUTF8ByteSize)
      {
        // A leading count of 1 tells readExternal that one string follows.
        out.writeInt(1);
        out.writeUTF(m_logData);
      }
      else// to write the whole log data out by splitting it into an array of strings
      {
        // writeUTF cannot write a string whose UTF-8 encoding is larger than 64K,
        // so the log data is written in chunks of 21845 characters, at most 3 bytes each.
        int logDataChunks = m_logData.length()/CHUNK_SIZE + 1;
        // Chunks are counted by characters. For example, 50000 characters gives 50000/21845 + 1 =
        // 3 chunks: [0,21845), [21845,43690) and [43690,50000). A length of exactly 43690 also
        // gives 3 chunks, and the last one is empty.
        out.writeInt(logDataChunks);
        int ii = 0;
        for(ii=0;ii < logDataChunks-1;++ii)
        {
          out.writeUTF(m_logData.substring(ii*CHUNK_SIZE, (ii+1)*CHUNK_SIZE));
        }//for
        out.writeUTF(m_logData.substring(ii*CHUNK_SIZE));
      }

      // Field order is class, method, sequence, execution, status, log data, counter set, then the
      // parent's fields. readExternal must read them in the same order.
      m_rcs.writeExternal(out);
      super.writeExternal(out);
    }//try
    catch(Exception e)
    {
      // Exceptions are logged and not rethrown, so the stream may already hold part of this
      // indication.
      LogIPFLog.warn("Indication could not be sent to the log server.",e);
    }//catch
  }//writeExternal

  public void readExternal(ObjectInput in)
  {
    try
    {
      m_classId = in.readUTF();
      m_methodId = in.readUTF();
      m_sequenceId = in.readUTF();
      m_executionId = in.readUTF();
      m_status = in.readUTF();

      int logDataChunks = in.readInt();
      // Any other count concatenates that many strings. A count of zero or less yields empty log
      // data.
      if(1 == logDataChunks)
      {
        m_logData = in.readUTF();
      }
      else
      {
        // 65535 is only the starting capacity. The buffer grows as chunks are appended.
        StringBuffer tmpLogData = new StringBuffer(65535);
        for(int ii = 0; ii < logDataChunks; ++ii)
        {
          tmpLogData.append(in.readUTF());
        }
        m_logData = tmpLogData.toString();
      }
      m_rcs.readExternal(in);
      super.readExternal(in);
    }//try
    catch(Exception e)
    {
      LogIPFLog.warn("Received a corrupted indication.", e);
    }//catch
  }//readExternal
}
