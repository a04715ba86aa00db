/*
 * Performance indication for one component, with a resource counter set created for that
 * component. The context constructor takes the component id and build number from the context,
 * then copies its session, request, step and sub-request ids.
 */
package com.norbevia.logging;

import com.norbevia.indications.LogPerfIndication;
import com.norbevia.indications.LogResourceCounterSet;

public class LogPerfMessage extends LogPerfIndication
{

    public LogPerfMessage(String component, int buildnum)
    {
		super(component, buildnum, new LogResourceCounterSet(component, null));
	}

    public LogPerfMessage()
    {
    }

    public LogPerfMessage(LogExecutionContext context)
    {
        // A null context yields component "" and build 0. setExecutionContext then returns without
        // setting any ids.
        this(context == null ? "" : context.m_compID, context != null ? context.m_buildNo : 0);
        setExecutionContext(context);
    }

    public void setExecutionContext(LogExecutionContext context)
    {
        if(null == context)
            return;
        setSessionID(context.m_sessionID);
        setRequestID(context.m_requestID);
        setStepID(context.m_stepID);
        setSubRequestID(context.m_subRequestID);
    }
}
