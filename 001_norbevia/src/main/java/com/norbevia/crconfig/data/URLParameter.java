package com.norbevia.crconfig.data;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.CnfgResource;

import org.dom4j.Element;

/* A StringParameter specialized in validating for a URL

HTTP URLs are in the form of
    URL             =      hprot "://" host [":" port] ["/" [hpath ["?" query]]]
    hprot         =      "http" | "https"
    host             =       hostname | IPv4address
    hostname      =       *( domainlabel "." ) toplabel [ "." ]
    domainlabel   =       alphanum | alphanum *( alphanum | "-" | "_" ) alphanum
    toplabel      =       alpha | alpha *( alphanum | "-" | "_" ) alphanum
    IPv4address   =       dotteddecimal "." dotteddecimal "." dotteddecimal "." dotteddecimal
    dotteddecimal =         *( digit ) digit
    alpha         =       "a" | "b" | "c" | "d" | "e" | "f" | "g" | "h" |
                      "i" | "j" | "k" | "l" | "m" | "n" | "o" | "p" |
                      "q" | "r" | "s" | "t" | "u" | "v" | "w" | "x" |
                      "y" | "z" |
                      "A" | "B" | "C" | "D" | "E" | "F" | "G" | "H" |
                      "I" | "J" | "K" | "L" | "M" | "N" | "O" | "P" |
                      "Q" | "R" | "S" | "T" | "U" | "V" | "W" | "X" |
                      "Y" | "Z"

    alphanum      =       alpha | digit
    port         =         "0" | "1" | "2" | "3" | "4" | "5" | "6" | "7" | "8" | "9"
---------------------------------------------------------------------------------------
Norbevia format
    NORBEVIA_URL            =  PROTOCOL "://" NORBEVIA_SERVER ":" PORT "/" REST
    PROTOCOL             =  "http" | "https"
    NORBEVIA_SERVER     =  hostname | IPv4address
      PORT                       =  "1" | "2" | … "65535"

           Note:  REST can contain any ASCII chars not including empty and spaces

 */
public class URLParameter extends StringParameter
{    
   protected static final String HTTP = "http";

   protected static final String HTTPS = "https";

   /**
    * Expected path after the context root. It is null when the path attribute is absent, empty, or
    * holds a space or a character outside printable ASCII; validate then accepts any non-empty
    * tail instead.
    */
   String m_sPath;

/*
 * 
 * Constructor
 * 
 */
   public URLParameter(String namespace, String dataType)
   {
      super(namespace, dataType);
   }

   public boolean load(Folder parentFolder, Element elem)
   {
      // The base load runs first; if it fails, nothing of this class is read and the failure is
      // passed up.
      boolean bSuccess = super.load(parentFolder, elem);
      if (!bSuccess)
      {
         return false;
      }

      m_sPath = elem.attributeValue("path");
      // A bad or missing path is not an error: load still returns true and the parameter falls
      // back to the path-free URL check.
      if (!validateRest(m_sPath))
      {
         // it is optional, so we can continue
         m_sPath = null;
      }

      return true;
   }

   public boolean validate(String sValue)
   {
      // Validate Mandatory
      if (!super.validate(sValue))
      {
         return false;
      }

      // An empty value for an optional parameter is accepted without any URL check; if the base
      // check lets an empty mandatory value through, it fails below at the missing "://".
      if (!isMandatory() && sValue.length() == 0)
      {
         return true;
      }

      String sContextErrMsg = null;
      // The context message names the expected path when one is set, so the user sees which tail
      // the URL must end with.
      if (m_sPath != null)
      {
         Object[] args = new Object[] { m_sPath };
         sContextErrMsg = CnfgResource.getMessage("Message.errorOnValidation.url2", args);
      }
      else
      {
         sContextErrMsg = CnfgResource.getMessage("Message.errorOnValidation.url");
      }

      // protocol
      // ==============================================================================================
      int nextIdx = sValue.indexOf("://");
      // Only the first "://" counts, and everything before it is taken as the protocol.
      if (nextIdx == -1)
      {
         addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.specifierMissing"));
         addErrorMsg(sContextErrMsg);
         return false;
      }
      String sProtocol = sValue.substring(0, nextIdx);
      // compareTo is exact and case-sensitive, so "HTTP" or "Https" fails here.
      if ((sProtocol.compareTo(HTTP) != 0) && (sProtocol.compareTo(HTTPS) != 0))
      {
         Object[] args = new Object[] { sProtocol };
         addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.protocol", args));
         addErrorMsg(sContextErrMsg);
         return false;
      }

      // server
      // ==============================================================================================
      nextIdx += 3;
      // The server runs up to the first colon after "://", so a URL without ":port" is rejected
      // even for plain http.
      int colonIdx = sValue.indexOf(":", nextIdx);
      if (colonIdx == -1)
      {
         addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.portMissing"));
         addErrorMsg(sContextErrMsg);
         return false;
      }
      String sServer = sValue.substring(nextIdx, colonIdx);
      if (!validateServer(sServer))
      {
         Object[] args = new Object[] { sServer };
         addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.server", args));
         addErrorMsg(sContextErrMsg);
         return false;
      }

      // port
      // ==============================================================================================
      nextIdx += sServer.length() + 1;
      int separatorIdx = sValue.indexOf("/", nextIdx);
      if (separatorIdx == -1)
      {
         addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.path"));
         addErrorMsg(sContextErrMsg);
         return false;
      }
      String sPort = sValue.substring(nextIdx, separatorIdx);
      // In the example above the port is "8080", which is inside 1-65535.
      if (!validatePort(sPort))
      {
         Object[] args = new Object[] { sPort };
         addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.portInvalid", args));
         addErrorMsg(sContextErrMsg);
         return false;
      }

      // context root & path
      // ==============================================================================================
      nextIdx += sPort.length() + 1;
      // nextIdx is now just past the slash after the port. With a path set, the tail must be a
      // context root, a slash, then exactly m_sPath; with path "status", "app/status" passes while
      // "app/status/" and "app/other" fail.
      if (m_sPath != null)
      {
         // context root
         separatorIdx = sValue.indexOf("/", nextIdx);
         // Without a second slash no context root can be split off.
         if (separatorIdx == -1)
         {
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.contextroot"));
            addErrorMsg(sContextErrMsg);
            return false;
         }
         String sContextRoot = sValue.substring(nextIdx, separatorIdx);
         // The context root must be non-empty printable ASCII without spaces, so a double slash
         // right after the port fails here.
         if (!validateRest(sContextRoot))
         {
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.contextroot2"));
            addErrorMsg(sContextErrMsg);
            return false;
         }
         // path
         nextIdx += sContextRoot.length() + 1;
         String sPath = sValue.substring(nextIdx, sValue.length());
         // Exact, case-sensitive compare of everything after the context root, so the configured
         // path may itself contain slashes.
         if (!m_sPath.equals(sPath))
         {
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.path"));
            addErrorMsg(sContextErrMsg);
            return false;
         }
      }
      else
      {
         // path
         String sRest = sValue.substring(nextIdx, sValue.length());
         if (!validateRest(sRest))
         {
            addErrorMsg(CnfgResource.getMessage("Message.errorOnValidation.url.path"));
            addErrorMsg(sContextErrMsg);
            return false;
         }

      }

      return true;
   }

   static public boolean validateServer(String sServer)
   {
      // host = hostname | IPv4address
      // hostname = *( domainlabel "." ) toplabel [ "." ]
      // domainlabel = alphanum | alphanum *( alphanum | "-" | "_" ) alphanum
      // toplabel = alpha | alpha *( alphanum | "-" | "_" ) alphanum
      // alphanum = alpha | digit
      // alpha = "a"|...|"z"|"A"|...|"Z"
      // IPv4address = dotteddecimal "." dotteddecimal "." dotteddecimal "."
      // dotteddecimal
      // dotteddecimal = 0-255
      if (sServer == null || sServer.length() == 0)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validateServer(").append(sServer).append("), length is invalid.").toString());
         return false;
      }
      // True only while the most recent section was a non-numeric last label that passed the
      // top-label check; any numeric section resets it.
      boolean bIsLastValid = false;
      int iNumOfSection = 0;
      int iNumOfDigSection = 0;
      int startIdx = 0;
      int endIdx = sServer.indexOf(".", startIdx);
      // The sum is read only when there are exactly four sections, so it is at most 4 × 255 = 1020
      // and fits in a short.
      short ipTotal = 0;
      // With no dot, or only a trailing one, the name is a single label checked as a domain label,
      // so a digit may lead: "localhost", "host." and "42" all pass.
      if (endIdx == -1 || endIdx == sServer.length() - 1)
      {
         // no dot
         if (endIdx == -1)
            endIdx = sServer.length();
         return validateDomainLabel(sServer.substring(startIdx, endIdx));
      }
      while (true)
      {
         // Each section is first tried as a number; -1 means it is not a number from 0 to 255,
         // which includes an empty section between two dots.
         short dottedValue = validateDottedDecimal(sServer.substring(startIdx, endIdx));
         if (dottedValue == -1)
         {
            if (CnfgLog.isDebugEnabled())
               CnfgLog.debug(new StringBuffer().append(sServer.substring(startIdx, endIdx)).append(" is not a valid IP dotted pair (0-255).  Continue processing.").toString());
            // The last section must be a top label starting with a letter, whether it ends the
            // string or sits right before a trailing dot. Earlier sections need only be domain
            // labels, so "a..b" fails on its empty middle section.
            if (endIdx == sServer.length() || endIdx == sServer.length() - 1)
            {
               // validat lable
               if (!validateLabel(sServer.substring(startIdx, endIdx)))
                  return false;
               bIsLastValid = true;
            }
            else
            {
               // validate domain lbl
               if (!validateDomainLabel(sServer.substring(startIdx, endIdx)))
                  return false;
            }
         }
         else
         {
            iNumOfDigSection++;
            // Numeric sections are also allowed inside a hostname, as in "srv.10.lan"; only the
            // kind of the last section decides.
            ipTotal += dottedValue;
            bIsLastValid = false;
         }
         iNumOfSection++;
         if (endIdx == sServer.length())
            break;
         // A trailing dot ends the scan and counts as one more section, so "10.0.0.1." has five
         // sections and is not taken as an address.
         if (endIdx + 1 == sServer.length())
         {
            iNumOfSection++;
            break;
         }
         // Moves past the dot; when no further dot exists, the last section runs to the end of the
         // string.
         startIdx = endIdx + 1;
         endIdx = sServer.indexOf(".", startIdx);
         if (endIdx == -1)
            endIdx = sServer.length();
      }
      // Address case: exactly four sections, all numeric, with a non-zero sum.
      if (iNumOfSection == 4 && iNumOfSection == iNumOfDigSection && ipTotal > 0)
         return true;
      if (!bIsLastValid)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug("this is a hostname, but the last section is not a <toplabel>, i.e. start with letter");
         return false;
      }
      return true;
   }

   /**
    * Checks a label that is not the last one: 1 to 255 characters, first and last a letter or
    * digit, inner ones may also be '-' or '_'. A one-character label only has to be alphanumeric.
    */
   private static boolean validateDomainLabel(String sValue)
   {
      // domainlabel = alphanum | alphanum *( alphanum | "-" | "_" ) alphanum
      // alphanum = alpha | digit
      // alpha = "a"|...|"z"|"A"|...|"Z"
      if (sValue == null || sValue.length() < 1 || sValue.length() > 255)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validateDomainLabel(").append(sValue).append("), a label's length must be between 1 - 255").toString());
         return false;
      }
      int iLength = sValue.length();
      for (int i = 0; i < iLength; i++)
      {
         char c = sValue.charAt(i);
         if (i == 0 || i == iLength - 1)
         {
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'))
            {
               if (CnfgLog.isDebugEnabled())
                  CnfgLog.debug(new StringBuffer().append("URLParameter::validateDomainLabel(").append(sValue).append("), '").append(c).append("' is not a <let-dig>.").toString());
               return false;
            }
         }
         else if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_'))
         {
            if (CnfgLog.isDebugEnabled())
               CnfgLog.debug(new StringBuffer().append("URLParameter::validateDomainLabel(").append(sValue).append("), '").append(c).append("' is not a <let-dig-hyp-und>.").toString());
            return false;
         }
      }

      return true;
   }

   /**
    * Stricter check for the last hostname label. The first character must be a letter, so "9lan"
    * fails, and the last must be a letter or digit. A single-character label must be a letter.
    */
   private static boolean validateLabel(String sValue)
   {
      // toplabel = alpha | alpha *( alphanum | "-" | "_" ) alphanum
      // alphanum = alpha | digit
      // alpha = "a"|...|"z"|"A"|...|"Z"
      if (sValue == null || sValue.length() < 1 || sValue.length() > 255)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validateLabel(").append(sValue).append("), a label's length must be between 1 - 255").toString());
         return false;
      }
      int iLength = sValue.length();
      for (int i = 0; i < iLength; i++)
      {
         char c = sValue.charAt(i);
         if (i == 0)
         {
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z'))
            {
               if (CnfgLog.isDebugEnabled())
                  CnfgLog.debug(new StringBuffer().append("URLParameter::validateLabel(").append(sValue).append("), '").append(c).append("' is not a <letter>.").toString());
               return false;
            }
         }
         else if (i == iLength - 1)
         {
            if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9'))
            {
               if (CnfgLog.isDebugEnabled())
                  CnfgLog.debug(new StringBuffer().append("URLParameter::validateLabel(").append(sValue).append("), '").append(c).append("' is not a <let-dig>.").toString());
               return false;
            }
         }
         else if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' || c == '-' || c == '_'))
         {
            if (CnfgLog.isDebugEnabled())
               CnfgLog.debug(new StringBuffer().append("URLParameter::validateLabel(").append(sValue).append("), '").append(c).append("' is not a <let-dig>.").toString());
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the section's value, or -1 when it is empty, not a number or outside 0-255; -1 can
    * serve as the marker because valid values are never negative. Text too large for a short also
    * ends in the NumberFormatException branch.
    */
   private static short validateDottedDecimal(String sValue)
   {
      // dotteddecimal = 0-255
      if (sValue == null || sValue.length() < 1)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validateDottedDecimal(").append(sValue).append("), length is invalid.").toString());
         return -1;
      }
      Short nValue = null;
      try
      {
         nValue = new Short(sValue);
      }
      catch (NumberFormatException e)
      {
         if (CnfgLog.isDebugEnabled())
         {
            CnfgLog.debug(new StringBuffer().append("URLParameter::validateDottedDecimal(").append(sValue).append("), '").append(sValue).append("' is not a numerical value").toString());
            CnfgLog.debug(e);
         }
         return -1;
      }
      if (nValue.shortValue() < 0 || nValue.shortValue() > 255)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validateDottedDecimal(").append(sValue).append("), '").append(nValue).append("' is not a <0-255>.").toString());
         return -1;
      }
      return nValue.shortValue();
   }

   /**
    * Accepts decimal text for 1 to 65535, so "0" and "65536" fail; text beyond the int range is
    * caught as a NumberFormatException and also fails.
    */
   public static boolean validatePort(String sPort)
   {
      // port = any of
      // "1"|...|"65535"
      if (sPort == null || sPort.length() < 1)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validatePort(").append(sPort).append("), length is invalid.").toString());
         return false;
      }
      Integer iPort = null;
      try
      {
         iPort = new Integer(sPort);
      }
      catch (NumberFormatException e)
      {
         if (CnfgLog.isDebugEnabled())
         {
            CnfgLog.debug(new StringBuffer().append("URLParameter::validatePort(").append(sPort).append("), '").append(sPort).append("' is not a numerical value").toString());
            CnfgLog.debug(e);
         }
         return false;
      }
      if (iPort.intValue() < 1 || iPort.intValue() > 65535)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validatePort(").append(sPort).append("), '").append(iPort).append("' is not a <1-65535>.").toString());
         return false;
      }
      return true;
   }

   /**
    * Passes only non-empty text whose characters all lie between code 33 ('!') and 126 ('~').
    * Space, tab, control characters, DEL and non-ASCII characters all fail.
    */
   static public boolean validateRest(String sValue)
   {
      if (sValue == null || sValue.length() < 1)
      {
         if (CnfgLog.isDebugEnabled())
            CnfgLog.debug(new StringBuffer().append("URLParameter::validateRest(").append(sValue).append("), length is invalid.").toString());
         return false;
      }
      int iLength = sValue.length();
      for (int i = 0; i < iLength; i++)
      {
         char c = sValue.charAt(i);
         if (c < 33 || c > 126)
         {
            if (CnfgLog.isDebugEnabled())
               CnfgLog.debug(new StringBuffer().append("URLParameter::validateRest(").append(sValue).append("), '").append(c).append("', empty, spaces and non-ascii chars is invalid.").toString());
            return false;
         }
      }
      return true;
   }

}
