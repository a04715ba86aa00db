/*
 * A plain holder filled field by field. The empty-string and zero defaults mean an unset field is
 * never null.
 */
package com.norbevia.logging;

/**
 * The request a message belongs to: the component writing it, its build number and the IDs of
 * the session, request, step and sub-request. Messages copy these fields when they are built.
 */
public class LogExecutionContext
{
	public String	m_compID		= "";
	public int		m_buildNo		= 0;
	public String	m_sessionID		= "";
	public String	m_requestID		= "";
	public String	m_stepID		= "";
	public String	m_subRequestID	= "";
}
