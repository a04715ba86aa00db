/*
 * Turns each three-letter converter name that the inherited parse() cuts out of a layout pattern
 * into a LogIPFPatternConverter holding a fixed index, for the performance layout. The base loop
 * does the scanning and calls finalizeConverter once per name, either when a second '%' closes it
 * or when it reaches three characters. Any converter built here is appended to the shared
 * head/tail chain through addConverter. The fourteen names shared with the trace parsers map to 0
 * through 13, as they do there, and the performance names take 14 through 27.
 */
package com.norbevia.indications;

import org.apache.log4j.helpers.PatternConverter;

public class LogIPFPerfPatternParser extends LogIPFPatternParser {
	
	/**
	 * Indices handed to LogIPFPatternConverter; each name constant below is paired with the index
	 * on the next line. Together with the literal 0 to 13 cases, every index from 0 to 27 is used
	 * exactly once.
	 */
	public static final int IPF_PERFLOGDATA_POS = 27;
	public static final int IPF_PERFSTATUS_POS = 26;
	public static final String IPF_RESOURCEID  = "RES";
	public static final int IPF_RESOURCEID_POS = 14;
	public static final String IPF_CPUTIME  	= "CPU";
	public static final int IPF_CPUTIME_POS   	= 15;
	public static final String IPF_MEM  	    = "MEM";
	public static final int IPF_MEM_POS       	= 16;
	public static final String IPF_DISKOPS	   	= "DOP";
	public static final int IPF_DISKOPS_POS   	= 17;
	public static final String IPF_DISKIO	   	= "DIO";
	public static final int IPF_DISKIO_POS   	= 18;
	public static final String IPF_COMMOPS	   	= "COP";
	public static final int IPF_COMMOPS_POS	  	= 19;	
	public static final String IPF_COMMIO      	= "CIO";
	public static final int IPF_COMMIO_POS		= 20;
	public static final String IPF_ELAPSEDTIME	= "EPT";
	public static final int IPF_ELAPSEDTIME_POS	= 21;
	public static final String IPF_CLASSID	 	= "CLS";
	public static final int IPF_CLASSID_POS		= 22;
	public static final String IPF_MSGID	 	= "MID";
	public static final int IPF_MSGID_POS		= 23;
	public static final String IPF_SEQID	 	= "SEQ";
	public static final int IPF_SEQID_POS		= 24;
	public static final String IPF_EXECID		= "EID";
	public static final int IPF_EXECID_POS		= 25;

	/**
	 * With the empty pattern the inherited parse() never enters its loop and returns the head of
	 * an empty chain, which is null.
	 */
	public LogIPFPerfPatternParser() {
		super("");
	}

	public LogIPFPerfPatternParser(String pattern) {
		super(pattern);
	}

	/**
	 * Matching is exact and case-sensitive, so "lvl" matches no branch, and neither does a
	 * two-letter name closed early, as in "%LV%".
	 */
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
		} else if (con.equals(IPF_RESOURCEID)) {            
			 pc = new LogIPFPatternConverter(IPF_RESOURCEID_POS);
		} else if (con.equals(IPF_CPUTIME)) {              
			 pc = new LogIPFPatternConverter(IPF_CPUTIME_POS);
		} else if (con.equals(IPF_MEM)) {
			pc = new LogIPFPatternConverter(IPF_MEM_POS);
		} else if (con.equals(IPF_DISKOPS)) {             
			 pc = new LogIPFPatternConverter(IPF_DISKOPS_POS);
		} else if (con.equals(IPF_DISKIO)) {
			 pc = new LogIPFPatternConverter(IPF_DISKIO_POS);
		} else if (con.equals(IPF_COMMOPS)) {              
			 pc = new LogIPFPatternConverter(IPF_COMMOPS_POS);
		} else if (con.equals(IPF_COMMIO)) {              
			 pc = new LogIPFPatternConverter(IPF_COMMIO_POS);
		} else if (con.equals(IPF_ELAPSEDTIME)) {
			 pc = new LogIPFPatternConverter(IPF_ELAPSEDTIME_POS);
		} else if (con.equals(IPF_CLASSID)) {              
			 pc = new LogIPFPatternConverter(IPF_CLASSID_POS);
		} else if (con.equals(IPF_MSGID)) {
			 pc = new LogIPFPatternConverter(IPF_MSGID_POS);
		} else if (con.equals(IPF_SEQID)) {              
			 pc = new LogIPFPatternConverter(IPF_SEQID_POS);
		} else if (con.equals(IPF_EXECID)) {
			 pc = new LogIPFPatternConverter(IPF_EXECID_POS);
		} else if (con.equals("STA")) {            	     
			 pc = new LogIPFPatternConverter(IPF_PERFSTATUS_POS);
		} else if (con.equals("LDA")) {
			 pc = new LogIPFPatternConverter(IPF_PERFLOGDATA_POS);
		}
		
		// An unmatched name adds nothing, and parse() clears the buffered text right after this
		// call, so "%XYZ%" leaves no trace in the output.
		if (null != pc) {
			addConverter(pc);
		}
	}

}
