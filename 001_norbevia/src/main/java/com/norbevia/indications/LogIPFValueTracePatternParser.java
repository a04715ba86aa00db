/*
 * Maps converter names for a trace layout that also carries a name and a value, with the inherited
 * parse() doing all scanning and chaining. The fourteen shared names map to 0 through 13, "LDA"
 * and "OBT" keep the trace parser's 14 and 15, and "NAM" and "VAL" take 16 and 17. Any other name
 * is dropped without adding a converter.
 */
package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;

public class LogIPFValueTracePatternParser extends LogIPFPatternParser {

	
	/**
	 * The branches compare against the literals "NAM" and "VAL", so changing these strings alone
	 * does not change what the parser accepts.
	 */
	public static final String IPF_TRACENAME   	 = "NAM";
	public static final int IPF_TRACENAME_POS 	 = 16;
	public static final String IPF_TRACEVALUE	 = "VAL";
	public static final int IPF_TRACEVALUE_POS   = 17;

	public LogIPFValueTracePatternParser() {
		super("");
	}

	public LogIPFValueTracePatternParser(String pattern) {
		super(pattern);
	}

	protected void finalizeConverter(String con) {
		PatternConverter pc = null;
		if (con.equals("IPA")) {
			pc = new LogIPFPatternConverter(0);
		} else if (con.equals("PRT")) {
			pc = new LogIPFPatternConverter(1);
		} else if (con.equals("PID")) {
			pc = new LogIPFPatternConverter(2);
		} else if (con.equals("TST")) {
			pc = new LogIPFPatternConverter(3);
		} else if (con.equals("TZN")) {
			pc = new LogIPFPatternConverter(4);
		} else if (con.equals("SID")) {
			pc = new LogIPFPatternConverter(5);
		} else if (con.equals("RID")) {
			pc = new LogIPFPatternConverter(6);
		} else if (con.equals("SUD")) {
			pc = new LogIPFPatternConverter(7);
		} else if (con.equals("STD")) {
			pc = new LogIPFPatternConverter(8);
		} else if (con.equals("TID")) {
			pc = new LogIPFPatternConverter(9);
		} else if (con.equals("CID")) {
			pc = new LogIPFPatternConverter(10);
		} else if (con.equals("BNM")) {
			pc = new LogIPFPatternConverter(11);
		} else if (con.equals("LVL")) {
			pc = new LogIPFPatternConverter(12);
		} else if (con.equals("LOG")) {
			pc = new LogIPFPatternConverter(13);
		} else if (con.equals("OBT")) {
			// This 15, and the 14 used for LDA, are written as literals but equal
			// LogIPFTracePatternParser's IPF_TRACEOBJECTTYPE_POS and IPF_TRACELOGDATA_POS.
			pc = new LogIPFPatternConverter(15);
		} else if (con.equals("NAM")) {
			pc = new LogIPFPatternConverter(IPF_TRACENAME_POS);
		} else if (con.equals("VAL")) {
			pc = new LogIPFPatternConverter(IPF_TRACEVALUE_POS);
		} else if (con.equals("LDA")) {
			pc = new LogIPFPatternConverter(14);
		}
		
		if (null != pc) {
			addConverter(pc);
		}
	}

}
