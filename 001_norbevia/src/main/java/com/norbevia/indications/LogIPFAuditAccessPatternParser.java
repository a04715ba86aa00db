package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;

/**
 * The <code>LogIPFAuditAccessPatternParser</code> class is the extension of 
 * <code>LogIPFPatternParser</code> class that is the derivation of 
 * <code>PatternParser</code> class. <p /> 
 *
 * Represents an instance of a parser for a log pattern that contains 
 * the elements for the audit access information fields.
 */
public class LogIPFAuditAccessPatternParser extends LogIPFPatternParser
{

	/**
	 * Positions 15 to 19 follow the order in which LogAuditAccessRenderer appends its fields after
	 * the operation: object type, path, status, error message, log data. LDA therefore maps to 19
	 * here but to 15 in LogIPFAuditPatternParser.
	 */
	public static final int IPF_AUDITACCESSLOGDATA_POS	= 19;
	public static final int IPF_AUDITACCESSSTATUS_POS	= 17;
	public static final int IPF_AUDITACCESSSOBJECTTYPE_POS	= 15;
	
	public static final String IPF_OBJECTPATH = "OBP";
	public static final int IPF_OBJECTPATH_POS	= 16;

	public static final String IPF_ERRMSG = "ERR";
	public static final int IPF_ERRMSG_POS		= 18;

	/**
	 *  Constructs a new instance of <CODE>LogIPFAuditAccessPatternParser</CODE>
	 * class with an empty pattern.
	 */
	public LogIPFAuditAccessPatternParser()
	{
		// Starts with an empty pattern string.
		super("");
	}


	/**
	 *  Constructs a new instance of <CODE>LogIPFAuditAccessPatternParser</CODE>class. 
	 * This constructor creates new instance of parser by accepting a pattern.
	 * @param pattern the pattern to parse.
	 */

	public LogIPFAuditAccessPatternParser(String pattern)
	{
		super(pattern);
	}


	/**
	 * Finalize the converter element by mapping its name to a field position.
	 * @param converterName name of the converter.
	 */

	protected void finalizeConverter(String converterName)
	{ 
		// A name matching none of the branches leaves this null, so that pattern element gets no
		// converter.
		PatternConverter patternConverter = null;

		// Positions 0 to 14 must stay the same as in LogIPFAuditPatternParser.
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
		else if(converterName.equals("OBT"))
		{
			// The object type follows the operation at 14.
			patternConverter = new LogIPFPatternConverter(IPF_AUDITACCESSSOBJECTTYPE_POS);
		}
		else if(converterName.equals(IPF_OBJECTPATH))
		{
			patternConverter = new LogIPFPatternConverter(IPF_OBJECTPATH_POS);
		}
		else if(converterName.equals("STA"))
		{
			patternConverter = new LogIPFPatternConverter(IPF_AUDITACCESSSTATUS_POS);
		}
		else if(converterName.equals(LogIPFAuditAccessPatternParser.IPF_ERRMSG))
		{
			patternConverter = new LogIPFPatternConverter(LogIPFAuditAccessPatternParser.IPF_ERRMSG_POS);
		}
		else if(converterName.equals("LDA"))
		{
			// Log data comes last in the access layout.
			patternConverter = new LogIPFPatternConverter(LogIPFAuditAccessPatternParser.IPF_AUDITACCESSLOGDATA_POS);
		}

		// Only recognised names add a converter; unknown ones are skipped without an error.
		if (null != patternConverter)
		{
			addConverter(patternConverter);
		}
	}
}
