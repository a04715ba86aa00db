/*
 * Builds the XML text of an authenticateResponse from the visa and exception set through the
 * setters. toString wraps the visa part and the exception part in the root element, which declares
 * the namespace prefixes those parts use. The exception element is written on every call with
 * severity error, and its error code string is chosen by the class of the stored exception.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import com.norbevia.CAM_AAA.authentication.IVisa;
import com.norbevia.CAM_AAA.authentication.SystemRecoverableException;
import com.norbevia.CAM_AAA.authentication.UserRecoverableException;

class AuthResponse
{
  private IVisa m_visa = null;

  private Exception m_exception = null;

  public void setVisa( IVisa theVisa )
  {
    m_visa = theVisa;
  }

  public void setException( Exception theException )
  {
    m_exception = theException;
  }

  public String toString()
  {
    // The xsi and bus prefixes declared here are what the xsi:type attributes in the child elements rely on.
    String aResult = "<authenticateResponse xmlns=\"http://developer.norbevia.com/schemas/CAM/AAA/1/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">";

    aResult = aResult + toStringVisa();
    aResult = aResult + toStringException();
    aResult = aResult + "</authenticateResponse>";
    return aResult;
  }

  private String toStringVisa()
  {
    String aResult = "";
    if ( m_visa != null)
    {

    }
    return aResult;
  }

  private String toStringException()
  {
    String aResult = "";

    aResult = aResult
        + "<exception xsi:type=\"bus:CAMException\"><severity xsi:type=\"bus:severityEnum\">error</severity>";

    // With no exception stored, the element holds only the severity.
    if ( m_exception != null)
    {
      // Any exception that is neither user- nor system-recoverable falls through to the
      // unrecoverable error code.
      if ( m_exception instanceof UserRecoverableException )
        aResult = aResult + toStringUserRecoverableException();

      else if ( m_exception instanceof SystemRecoverableException )
        aResult = aResult + toStringSystemRecoverableException();

      else
        aResult = aResult + toStringUnrecoverableException();
    }

    aResult = aResult + "</exception>";
    return aResult;
  }

  /**
   * Writes only a fixed error code, so no text from the exception object reaches the output and
   * nothing here needs escaping.
   */
  private String toStringSystemRecoverableException()
  {
    String aResult = "";
    SystemRecoverableException e = (SystemRecoverableException)m_exception;

    aResult = aResult
        + "<errorCodeString xsi:type=\"xsd:string\" xml:space=\"preserve\">camAuthSystemRecoverable</errorCodeString>";

    return aResult;
  }

  private String toStringUserRecoverableException()
  {
    String aResult = "";
    UserRecoverableException e = (UserRecoverableException)m_exception;

    aResult = aResult
        + "<errorCodeString xsi:type=\"xsd:string\" xml:space=\"preserve\">camAuthUserRecoverable</errorCodeString>";

    return aResult;
  }

  private String toStringUnrecoverableException()
  {
    String aResult = "";

    aResult = aResult
        + "<errorCodeString xsi:type=\"xsd:string\" xml:space=\"preserve\">camAuthUnrecoverable</errorCodeString>";

    return aResult;
  }

}
