/*
 * Maps converter names for the trace layout through the same inherited parse() scanning and
 * chaining. The fourteen shared names get 0 through 13, "LDA" and "OBT" get 14 and 15, and any
 * other name is dropped without a converter.
 */
package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;

public class LogIPFTracePatternParser extends LogIPFPatternParser {

	
	/**
	 * These indices are the same numbers the performance parser gives RES and CPU, so which name
	 * reaches an index depends on the parser that built the chain.
	 */
	public static final int IPF_TRACELOGDATA_POS = 14;
	public static final int IPF_TRACEOBJECTTYPE_POS = 15;

	public LogIPFTracePatternParser() {
		super("");
	}

	public LogIPFTracePatternParser(String pattern) {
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
			pc = new LogIPFPatternConverter(IPF_TRACEOBJECTTYPE_POS);
		} else if (con.equals("LDA")) {
			pc = new LogIPFPatternConverter(IPF_TRACELOGDATA_POS);
		}
		
		// As in the other parsers, parse() clears the buffer after this call, so an unknown name
		// vanishes.
		if (null != pc) {
			addConverter(pc);
		}
	}

}
