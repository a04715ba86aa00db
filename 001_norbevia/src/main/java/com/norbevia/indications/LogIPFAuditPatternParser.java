package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;

/**
 * Parses pattern strings that use named elements to direct the behavior of 
 * the layout class to look up relevant data. <p /> 
 *
 * The <code>LogIPFAuditPatternParser</code> is the extension of 
 * <code>LogIPFPatternParser</code> class. This class parses the pattern 
 * string and returns pattern converters. <p />
 *
 * Each named element found in the pattern gets a corresponding 
 * <code>PatternConverter</code> instance that does the substitution 
 * of the relevant data.
 *
 */
public class LogIPFAuditPatternParser extends LogIPFPatternParser
{

	/**
	 * Log data sits directly after the operation at 14, matching the order LogAuditRenderer
	 * appends them. The access parser uses 19 for the same LDA name.
	 */
	public static final int IPF_AUDITLOGDATA_POS	= 15;

	/**
     *  Constructs a new instance of <CODE>LogIPFAuditPatternParser</CODE>
     * class with an empty pattern.
     */
	public LogIPFAuditPatternParser()
	{
		// Starts with an empty pattern string.
		super("");
	}


	/**
	 *  Constructs a new instance of <CODE>LogIPFAuditPatternParser</CODE>
     * class. This constructor creates new instance of parser by accepting a pattern.
	 * @param pattern the pattern to parse.
	 */

	public LogIPFAuditPatternParser(String pattern)
	{
		super(pattern);
	}


	/**
     * After finding a known named element, LogIPFAuditPatternParser
     * decodes the name and instantiates corresponding converters. The actual 
     * pattern substitution logic resides in the logic of the converter.
     * @param converterName name of the converter
     */

	protected void finalizeConverter(String converterName)
	{ 
		// A name matching none of the branches leaves this null, so that pattern element gets no
		// converter.
		PatternConverter patternConverter = null;

		// Positions 0 to 14 must stay the same as in LogIPFAuditAccessPatternParser.
		if (converterName.equals("IPA"))
		{
			patternConverter = new LogIPFPatternConverter(0);
		}
		else if(converterName.equals("PRT"))
		{
			patternConverter = new LogIPFPatternConverter(1);
		}
		else if(converterName.equals("PID"))
		{
			patternConverter = new LogIPFPatternConverter(2);
		}
		else if(converterName.equals("TST"))
		{
			patternConverter = new LogIPFPatternConverter(3);
		}
		else if(converterName.equals("TZN"))
		{
			patternConverter = new LogIPFPatternConverter(4);
		}
		else if(converterName.equals("SID"))
		{
			patternConverter = new LogIPFPatternConverter(5);
		}
		else if(converterName.equals("RID"))
		{
			patternConverter = new LogIPFPatternConverter(6);
		}
		else if(converterName.equals("SUD"))
		{
			patternConverter = new LogIPFPatternConverter(7);
		}
		else if(converterName.equals("STD"))
		{
			patternConverter = new LogIPFPatternConverter(8);
		}
		else if(converterName.equals("TID"))
		{
			patternConverter = new LogIPFPatternConverter(9);
		}
		else if(converterName.equals("CID"))
		{
			patternConverter = new LogIPFPatternConverter(10);
		}
		else if(converterName.equals("BNM"))
		{
			patternConverter = new LogIPFPatternConverter(11);
		}
		else if(converterName.equals("LVL"))
		{
			patternConverter = new LogIPFPatternConverter(12);
		}
		else if(converterName.equals("LOG"))
		{
			patternConverter = new LogIPFPatternConverter(13);
		}
		else if(converterName.equals("OPP"))
		{
			patternConverter = new LogIPFPatternConverter(14);
		}
		else if(converterName.equals("LDA"))
		{
			// Log data comes last in the audit layout.
			patternConverter = new LogIPFPatternConverter(LogIPFAuditPatternParser.IPF_AUDITLOGDATA_POS);
		}

		// Only recognised names add a converter; unknown ones are skipped without an error.
		if (null != patternConverter)
		{
			addConverter(patternConverter);
		}
	}
}
