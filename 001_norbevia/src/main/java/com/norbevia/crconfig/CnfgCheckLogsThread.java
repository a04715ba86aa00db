package com.norbevia.crconfig;

import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogAuditIndication;
import com.norbevia.indications.LogIndication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * This class listens for feedback messages on a UDP socket and shows them
 *  in the GUI level log.
 *
 *
 */
public class CnfgCheckLogsThread extends Thread
{
	//this variable is set to signal that the thread should exit now.  It is set to false in interrupt().
    private boolean m_bKeepRunning = true;

    //After this many milliseconds the socket read will timeout.  This is important to enable this thread
    //to exit every so often so that it can be checked to see if it was interrupted.
    protected final int TIMEOUT = 2000;

    //this refers back to the one ICnfgFeedback object created by the Norbevia Configuration GUI
    private ICnfgFeedback m_fb;

    //the UDP socket that packets are received on
    private DatagramSocket m_ds;

    /**
	 * This constructor creates the thread
	 */
	public CnfgCheckLogsThread(ICnfgFeedback fb, String sActionName, DatagramSocket ds)
	{
        if (CnfgLog.isDebugEnabled()){
            CnfgLog.debug("CheckLogsThread.ctor()");
        }

        m_fb = fb;
        m_ds = ds;
	}

	/**
	 * This method sets the signal to stop the thread and interrupts it
	 */
	public void interrupt()
	{
        if (CnfgLog.isDebugEnabled()){
            CnfgLog.debug("CheckLogsThread.interrupt()");
        }
        m_bKeepRunning = false;
        super.interrupt();
	}

	/**
	 * Reads feedback messages from the UDP socket and shows them in the GUI level log, formatted
	 * unless the LeaveFeedbackUnformatted preference is set.
	 */
    public void run()
    {
        if (CnfgLog.isDebugEnabled()){
            CnfgLog.debug("CheckLogsThread.run()");
        }

        if (m_ds == null){
            if (CnfgLog.isDebugEnabled()){
                CnfgLog.debug("CheckLogsThread.run() - Feedback UDP Socket is null.");
            }
            return;
        }

        //Allocate a byte buffer to receive incoming packets.
        byte buffer[] = new byte[65536];

        DatagramPacket dp = null;
        try {
            //Wait this many millisecs for a socket read to return.  If the read times out,
            //it throws an InterruptedIOException.
            m_ds.setSoTimeout(TIMEOUT);
            m_ds.setReceiveBufferSize(65536);
            m_ds.setSendBufferSize(65536);

        } catch (SocketException e1) {
            if (CnfgLog.isDebugEnabled()){
                CnfgLog.debug("CheckLogsThread.SocketException, e " + e1.getMessage());
            }
            m_bKeepRunning = false;
        }

        ObjectInputStream ois = null;
		while (m_bKeepRunning)
		{
			//Give other threads a chance to run on each pass of this loop
			yield();
            
            if (isInterrupted()){
                if (CnfgLog.isDebugEnabled()){
                    CnfgLog.debug("CheckLogsThread.isInterrupted()");
                }
                return;
            }
			try
			{
			    //reset the length for the next read.  It gets messed up after a read.
			    dp = new DatagramPacket(buffer, buffer.length);

				m_ds.receive(dp);

				//copy the incomng bytes out of the pulic buffer
				byte[] indication = new byte[dp.getLength()];
				System.arraycopy(buffer, 0, indication, 0, dp.getLength());
                
				//Serializable objects are passed as byte streams using the serialized form of the
				//object.  So now just deserialize these bytes to get the object back again.
				ByteArrayInputStream bis = new ByteArrayInputStream(indication, 0, indication.length);

				//Only indications are built from the bytes. Any other class is refused as the wrong
				//type before an object of it is made.
				ois = new ObjectInputStream(bis) {
					protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						Class c = super.resolveClass(desc);
						if (!LogIndication.class.isAssignableFrom(c))
							throw new ClassCastException(desc.getName());
						return c;
					}
				};

	            String sLoggerName = ois.readUTF();

				LogAuditIndication ind = (LogAuditIndication) ois.readObject();

                //Only access indications are shown, threshold violations are ignored.
                if (ind instanceof LogAuditAccessIndication && 
                    !ind.getOperation().equalsIgnoreCase("ThresholdViolation"))
                {
                    StringBuffer sb = new StringBuffer();
                    LogAuditAccessIndication newInd = (LogAuditAccessIndication) ind;
    
                    //When this preference is set, the raw feedback is shown unformatted.
                    Integer iRawOutput;
                    iRawOutput = (Integer) CnfgPreferences.getInstance().
                    getProperty("LeaveFeedbackUnformatted", integerClass==null?(integerClass=classForName("java.lang.Integer")):integerClass);
                    if(iRawOutput != null) 
                    {
                        sb.append("\nLOGGER\t" + sLoggerName);
                        sb.append("\nCMP ID\t" + ind.getComponentID());
                        sb.append("\nTIME\t" + ind.getTime());
                        sb.append("\nTZOFF\t" + ind.getTimeZoneOffset());
                        sb.append("\n"+"OBJTYPE\t" + newInd.getObjectType());
                        sb.append("\n"+"OPERATION\t" + ind.getOperation());
                        sb.append("\n"+"STATUS\t" + newInd.getStatus());
                        sb.append("\nOBJPATH\t" + newInd.getObjectPath());
                        sb.append("\nERROR\t" + newInd.getErrorMessage());
                        sb.append("\nLOGDATA\t" + ind.getLogData());
                        m_fb.showInformational(sb.toString());
                    } 
                    else 
                    {
                        String timeStamp = new SimpleDateFormat("kk:mm:ss").format(new Date(ind.getTime()));
                        sb.append(timeStamp + ", " );
                    
                        String sStatus = newInd.getStatus();
                        String sOp = ind.getOperation();
                        if (sStatus.equalsIgnoreCase("info") || sStatus.equalsIgnoreCase("warning"))
                        {
                            //Data includes: "LogSeverity, Message" 
                            sb.append(ind.getLogData());
                        }
                        else if(sStatus.equalsIgnoreCase("success"))
                        {
                            //Data includes: "ObjectType, Operation, Status"
                            sb.append("'" + newInd.getObjectType() + "', '" + sOp + "', '" + sStatus + "'.");
                        }
                        else if(sStatus.equalsIgnoreCase("failure"))
                        {
                            //Data includes: "ObjectType, Operation, Status"
                            sb.append("'" + newInd.getObjectType() + "', '" + sOp + "', '" + sStatus + "'.");
                    
                            //*******  create MESSAGE data **************
                            //data contains <messages> element or the error message
                            String messageString = newInd.getErrorMessage().trim();

                            if(messageString.startsWith("<messages"))
                            {
                                try {
                                    StringReader stringInput = new StringReader(messageString);

                                    SAXReader reader = new SAXReader();
                                    //do not resolve external entities or DTDs
                                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                    reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                                    Document doc = reader.read(stringInput);

                                    Element elem = doc.getRootElement();
                                    List eList = elem.elements();
                                    for(int i = 0; i < eList.size(); i++)
                                    {
                                        Element eMessage = (Element)eList.get(i);
                                        Element eStringMessage = eMessage.element("messageString");
                                        //a formatted message always starts on a new line
                                        sb.append("\n" + eStringMessage.getTextTrim());
                                    }
                                }
                                catch (Exception e)
                                {
                                    if (CnfgLog.isDebugEnabled())
                                    {
                                        CnfgLog.debug(e);
                                    }
                                }
                            }
                            else
                            {
                                //a formatted message always starts on a new line
                               sb.append("\n" + messageString);
                            }
                        }
                        else
                        {
                            //Data includes: "ObjectType, Operation, Status"
                            sb.append("'" + newInd.getObjectType() + "', '" + sOp + "', '" + sStatus + "'.");
                        }
                        
                        m_fb.showInformational(sb.toString());
                    }//end else format data (!iRawOutput)
                }//end if LogAuditAccessIndication

                //Close the object stream.
                ois.close();
            }

            catch (ClassCastException e){
                if (CnfgLog.isDebugEnabled()){
                    CnfgLog.debug("CheckLogsThread.ClassCastException, e is " + e.getMessage());
                    CnfgLog.debug("The sender's port is " + dp.getPort());
                }
            }

            catch(InterruptedIOException iioe){
                if (CnfgLog.isDebugEnabled()){
                    CnfgLog.debug("CnfgCheckLogsThread.InterruptedIOException, e is " + iioe.getMessage());
                }
            }

            catch (Exception e)	{
                if (CnfgLog.isDebugEnabled()){
                    CnfgLog.debug("CheckLogsThread.Exception, e is " + e.getMessage());
                }
                m_bKeepRunning = false;
            }

            catch (Error e)	{
                if (CnfgLog.isDebugEnabled()){
                    CnfgLog.debug("CheckLogsThread.Error, e is " + e.getMessage());
                }
                m_bKeepRunning = false;
            }
        }

		//Close the socket to free it for use by some other process.
		if (m_ds != null){
		    if (CnfgLog.isDebugEnabled()){
		        CnfgLog.debug("CheckLogsThread.m_ds.close() - freeing up the socket.");
		    }
	       m_ds.close();
		}
    }

    //a cache so that the Class objects are only retrieved once
    static Class integerClass;
    /**
     * A utility method that throws a NoClassDefFoundError error if a class isn't found--something
     * is fatally wrong.
     * @param className
     * @return Class
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
