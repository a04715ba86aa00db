package com.norbevia.indications;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.helpers.PatternParser;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Implementation wrapping a parser that parses an IPF indication log entry.
 */

public class LogIPFIndLayout extends PatternLayout
{

  /**
   * The default IPF conversion pattern
   */
  public static final String DEFAULT_IPF_CONVERSION_PATTERN = "%LDA\n";

  /**
   * A StringBuffer varaible that represents the string for the format
   */
  private StringBuffer sbuf = new StringBuffer(256);

  /**
   * The audit logger pattern
   */
  private String auditPattern;
  /**
   * The first pattern converted from pattern part
   */
  private PatternConverter auditHead;
  /**
   * The audit access logger pattern
   */
  private String auditAccessPattern;
  /**
   * The first pattern converted from pattern part
   */
  private PatternConverter auditAccessHead;
  /**
   * The perf logger pattern
   */
  private String perfPattern;
  /**
   * The first pattern converted from pattern part
   */
  private PatternConverter perfHead;
  /**
   * The trace logger pattern
   */
  private String tracePattern;
  /**
   * The first pattern converted from pattern part
   */
  private PatternConverter traceHead;
  /**
   * The valuetrace logger pattern
   */
  private String valueTracePattern;
  /**
   * The first pattern converted from pattern part
   */
  private PatternConverter valueTraceHead;

  /**
   * Initialize an instance which use the default conversion pattern
   * DEFAULT_IPF_CONVERSION_PATTERN.
   *
   */
  public LogIPFIndLayout()
  {
    this( DEFAULT_IPF_CONVERSION_PATTERN );
  }

  /**
   *  Initialize an instance with the given layout pattern.
   */
  public LogIPFIndLayout( final String pattern )
  {
    super( pattern );
  }

  /**
   * Set the ConversionPattern option.<br>
   *
   * Accept a String as a parameter, which is the format of LogAuditIndication
   * and parse it into a chain of converters.
   *
   * @param conversionPattern Property that acts as the conversion pattern to be set.
   */
  public void setAuditConversionPattern( final String conversionPattern )
  {
    auditPattern = conversionPattern;
    // The pattern is parsed once, here, and format() only walks the stored chain. Setting it again
    // replaces the chain.
    auditHead = createAuditPatternParser( conversionPattern ).parse();
  }

  /**
   * Set the ConversionPattern option.<br>
   *
   * Accept a String as a parameter, which is the format of LogAuditAccessIndication
   * and parse it into a chain of converters.
   *
   * @param conversionPattern Property that acts as the conversion pattern to be set.
   */
  public void setAuditAccessConversionPattern( final String conversionPattern )
  {
    auditAccessPattern = conversionPattern;
    auditAccessHead = createAuditAccessPatternParser( conversionPattern ).parse();
  }


  /**
   * Set the ConversionPattern option.<br>
   *
   * Accept a String as a parameter, which is the format of LogPerfIndication
   * and parse it into a chain of converters.
   *
   * @param conversionPattern Property that acts as the conversion pattern to be set.
   */
  public void setPerfConversionPattern( final String conversionPattern )
  {
    perfPattern = conversionPattern;
    perfHead = createPerfPatternParser( conversionPattern ).parse();
  }

  /**
   * Set the ConversionPattern option.<br>
   *
   * Accept a String as a parameter, which is the format of LogTraceIndication
   * and parse it into a chain of converters.
   *
   * @param conversionPattern Property that acts as the conversion pattern to be set.
   */
  public void setTraceConversionPattern( final String conversionPattern )
  {
    tracePattern = conversionPattern;
    traceHead = createTracePatternParser( conversionPattern ).parse();
  }

  /**
   * Set the ConversionPattern option.<br>
   *
   * Accept a String as a parameter, which is the format of LogValueTraceIndication
   * and parse it into a chain of converters.
   *
   * @param conversionPattern Property that acts as the conversion pattern to be set.
   */
  public void setValueTraceConversionPattern( final String conversionPattern )
  {
    valueTracePattern = conversionPattern;
    valueTraceHead = createValueTracePatternParser( conversionPattern ).parse();
  }


  /**
   * Returns PatternParser used to parse the conversion string. Subclasses
   * may override this to return a subclass of PatternParser which recognize
   * custom conversion characters.
   */
  protected PatternParser createAuditPatternParser( final String pattern )
  {
    // Each setter calls its own factory, so overriding one changes parsing for that indication
    // type only.
    return new LogIPFAuditPatternParser( pattern  );
  }

  protected PatternParser createAuditAccessPatternParser( final String pattern )
  {
    return new LogIPFAuditAccessPatternParser( pattern  );
  }

  protected PatternParser createPerfPatternParser( final String pattern )
  {
    return new LogIPFPerfPatternParser( pattern  );
  }

  protected PatternParser createTracePatternParser( final String pattern )
  {
    return new LogIPFTracePatternParser( pattern  );
  }

  protected PatternParser createValueTracePatternParser( final String pattern )
  {
    return new LogIPFValueTracePatternParser( pattern  );
  }

  /**
   * Format the indication object of the event according to the pattern for its type.
   */
   public String format( LoggingEvent event )
   {
     // The buffer is reused across calls but replaced once a large event has grown it past 1024
     // characters, so that memory is not kept. Only the per-type chains built by the setters are
     // walked here, never the base PatternLayout chain.
     if( sbuf.capacity() > 1024 )
       sbuf = new StringBuffer(256 );
     else
       sbuf.setLength( 0 );

     // -- Get the message from the event.
     // -- The actual message will be of type LogXXXXIndication; the converter
     // -- chain is picked by that type.
     PatternConverter c = null;
     // A message of none of these types, or a type whose pattern was never set, gives an empty
     // string.
     Object o = event.getMessage();
     // The checks are not exclusive and later matches win. A message that is an instance of
     // several types uses the first of ValueTrace, Trace, AuditAccess, Audit, Perf.
     if( o instanceof LogPerfIndication )
       c = perfHead;
     if( o instanceof LogAuditIndication )
       c = auditHead;
     if( o instanceof LogAuditAccessIndication )
       c = auditAccessHead;
     if( o instanceof LogTraceIndication )
       c = traceHead;
     if( o instanceof LogValueTraceIndication )
       c = valueTraceHead;
     // -- if none of these objects set the converter, nothing is formatted.

     while(c!= null)
     {
       c.format(sbuf, event);
       // next is the link PatternParser sets between successive converters.
       c = c.next;
     }

     return sbuf.toString();
   }

}
