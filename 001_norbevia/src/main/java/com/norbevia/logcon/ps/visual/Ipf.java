/*
 * Fills two in-memory Derby tables from log files and reads them back. load and refresh pick the
 * perf or ipf table, while the other load methods use ipf with a component name for plain text
 * lines. All of them go through loadFile, which groups physical lines into records and hands each
 * one to insertIpf or insertText, and both of these end in insert. Each instance owns its own
 * database, connection and SEQ counter, and the constructor must have created the tables before
 * any other call works.
 */
package com.norbevia.logcon.ps.visual;

import com.norbevia.logcon.ps.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ipf loads IPF log files (one TAB-separated record per line, a TAB inside a text doubled,
 * records may span lines) into the SQL tables ipf and perf of an embedded database, and
 * answers queries on them as rows of strings. Records that cannot be read are counted and
 * written to the log console's own log.
 */
public class Ipf
{
    /**
     * Columns of the ipf table after SEQ, in the order insert binds them; a field a record does
     * not carry is stored as null.
     */
    private static final String[] IPF_COLUMNS = {
        "HOST_ID", "PROC_ID", "LOCALTIMESTAMP", "TIMEZONE_OFFSET", "SESSION_ID", "REQUEST_ID",
        "SUBREQUEST_ID", "STEP_ID", "THREAD_ID", "COMPONENT_ID", "BUILD_NUMBER", "LEVEL",
        "LOGGER_NAME", "OPERATION", "OBJECT_TYPE", "OBJECT_PATH", "STATUS", "MESSAGE", "DATA" };

    /**
     * Columns of the perf table after SEQ; unlike ipf it has no OPERATION, OBJECT_TYPE,
     * OBJECT_PATH or MESSAGE column.
     */
    private static final String[] PERF_COLUMNS = {
        "LOCALTIMESTAMP", "PROC_ID", "THREAD_ID", "REQUEST_ID", "SUBREQUEST_ID", "CLASS_ID",
        "METHOD_ID", "SEQUENCE_ID", "EXECUTION_ID", "ELAPSED_TIME", "CPU_TIME", "STATUS",
        "HOST_ID", "TIMEZONE_OFFSET", "SESSION_ID", "STEP_ID", "COMPONENT_ID", "BUILD_NUMBER",
        "LEVEL", "LOGGER_NAME", "RESOURCE_ID", "MEMORY", "DISK_OPS", "DISK_IO", "COMM_OPS",
        "COMM_IO", "DATA" };

    /** The 13 fields every record starts with, in the order they are written. */
    private static final String[] BASE_FIELDS = {
        "HOST_ID", "PROC_ID", "LOCALTIMESTAMP", "TIMEZONE_OFFSET", "SESSION_ID", "REQUEST_ID",
        "SUBREQUEST_ID", "STEP_ID", "THREAD_ID", "COMPONENT_ID", "BUILD_NUMBER", "LEVEL",
        "LOGGER_NAME" };

    /** The fields after the base ones, by the number of fields of the record. */
    private static final String[] TRACE_FIELDS = { "MESSAGE", "OBJECT_PATH", "OPERATION" };
    private static final String[] AUDIT_FIELDS = { "OPERATION", "DATA" };
    private static final String[] ACCESS_FIELDS = {
        "OPERATION", "OBJECT_TYPE", "OBJECT_PATH", "STATUS", "MESSAGE", "DATA" };
    private static final String[] PERF_FIELDS = {
        "RESOURCE_ID", "CPU_TIME", "MEMORY", "DISK_OPS", "DISK_IO", "COMM_OPS", "COMM_IO",
        "ELAPSED_TIME", "CLASS_ID", "METHOD_ID", "SEQUENCE_ID", "EXECUTION_ID", "STATUS", "DATA" };

    /**
     * Widest value of MESSAGE and DATA, used both in the table definition and when insert cuts a
     * value; every other column holds 1024 characters.
     */
    private static final int MAX_TEXT = 32672;

    /** A record starts with host:port, a TAB and the process id. */
    private static final Pattern RECORD_START = Pattern.compile("^[^\\t\\s]+:\\d+\\t");

    /** A plain text log line starts with a date and time. */
    private static final Pattern TEXT_START = Pattern.compile(
        "^\\[?(\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}:\\d{2}(?:[.,]\\d{1,3})?)\\]?\\s*(.*)$");

    /**
     * Shared by all instances and raised under the class lock, so each instance names a new
     * database: the first gets logconsoleipf1, the next logconsoleipf2.
     */
    private static int iDatabaseCount = 0;

    private Connection oConnection = null;
    /**
     * Last SEQ value given out; it is shared by both tables, so SEQ orders rows by insertion
     * across ipf and perf together.
     */
    private int iSeq = 0;
    /**
     * Maps a file name to its lastModified value at the last load call, for refresh to compare.
     */
    private HashMap oModifiedTimeMap = new HashMap();

    public Ipf()
    {
        try {
            // Sets Derby's error log file only when the JVM has none yet; the path is relative to
            // the working directory.
            if (System.getProperty("derby.stream.error.file") == null) {
                System.setProperty("derby.stream.error.file", "../logs/derby.log");
            }
            synchronized (Ipf.class) {
                iDatabaseCount++;
                // memory: keeps the database inside the JVM and create=true makes it on first use,
                // so nothing is written to disk.
                oConnection = DriverManager.getConnection("jdbc:derby:memory:logconsoleipf"
                    + iDatabaseCount + ";create=true");
            }
            Statement oStatement = oConnection.createStatement();
            oStatement.execute(createTable("ipf", IPF_COLUMNS));
            oStatement.execute(createTable("perf", PERF_COLUMNS));
            oStatement.close();
        } catch (SQLException oException) {
            oException.printStackTrace();
        }
    }

    private static String createTable(String oTableString, String[] oaColumns)
    {
        // Builds the DDL: createTable("t", {"A", "MESSAGE"}) gives CREATE TABLE t (SEQ INT, A
        // VARCHAR(1024), MESSAGE VARCHAR(32672)).
        StringBuffer oBuffer = new StringBuffer("CREATE TABLE " + oTableString + " (SEQ INT");
        for (int i = 0; i < oaColumns.length; i++) {
            oBuffer.append(", ").append(oaColumns[i]).append(" VARCHAR(").append(
                oaColumns[i].equals("MESSAGE") || oaColumns[i].equals("DATA") ? MAX_TEXT : 1024)
                .append(")");
        }
        return oBuffer.append(")").toString();
    }

    /**
     * Loads an IPF file into the perf table (bPerf) or the ipf table, emptying it first when
     * bClear is set. Returns the number of malformed records skipped.
     */
    public int load(String oFilenameString, boolean bPerf, boolean bClear) throws Exception
    {
        if (bClear) {
            clearSQLTable(bPerf);
        }
        File oFile = new File(oFilenameString);
        // The time is stored before the file is read; a missing file stores 0.
        oModifiedTimeMap.put(oFilenameString, new Long(oFile.lastModified()));
        return loadFile(oFilenameString, bPerf, null);
    }

    /**
     * Reloads the file if it changed since it was last loaded. Returns true if it was reloaded.
     */
    public boolean refresh(String oFilenameString, boolean bPerf, boolean bClear)
    {
        // Without an entry, as for a file never given to load, the file is always loaded; with
        // bClear false a reload inserts the file's records again beside the earlier rows.
        long lModified = new File(oFilenameString).lastModified();
        Long oLoaded = (Long) oModifiedTimeMap.get(oFilenameString);
        if (oLoaded != null && oLoaded.longValue() == lModified) {
            return false;
        }
        try {
            load(oFilenameString, bPerf, bClear);
        } catch (Exception oException) {
            oException.printStackTrace();
            return false;
        }
        return true;
    }

    public void clearSQLTable(boolean bPerf)
    {
        try {
            Statement oStatement = oConnection.createStatement();
            oStatement.execute("DELETE FROM " + (bPerf ? "perf" : "ipf"));
            oStatement.close();
        } catch (SQLException oException) {
            oException.printStackTrace();
        }
    }

    /**
     * Runs a query. Row 0 of the result holds the column names; each later row the values as
     * strings, an SQL null as "".
     */
    public Vector select(String oSqlString) throws SQLException
    {
        // An empty result still has the header row, so the Vector has size 1; the statement is
        // closed even when the query fails.
        Vector oRowVector = new Vector();
        Statement oStatement = oConnection.createStatement();
        try {
            ResultSet oResultSet = oStatement.executeQuery(oSqlString);
            ResultSetMetaData oMetaData = oResultSet.getMetaData();
            int iColumns = oMetaData.getColumnCount();
            Vector oNameVector = new Vector();
            for (int i = 1; i <= iColumns; i++) {
                oNameVector.add(oMetaData.getColumnName(i));
            }
            oRowVector.add(oNameVector);
            while (oResultSet.next()) {
                Vector oDataVector = new Vector();
                for (int i = 1; i <= iColumns; i++) {
                    String oValue = oResultSet.getString(i);
                    oDataVector.add(oValue == null ? "" : oValue);
                }
                oRowVector.add(oDataVector);
            }
            oResultSet.close();
        } finally {
            oStatement.close();
        }
        return oRowVector;
    }

    /**
     * These loaders always use the ipf table, never clear it first and drop the count of malformed
     * records.
     */
    public void loadLocalHostFile(String oFilenameString) throws Exception
    {
        loadFile(oFilenameString, false, "LOCALHOST");
    }

    public void loadPogoOrCatalinaLogFile(String oFilenameString) throws Exception
    {
        // The component is POGO for a file whose name part starts with pogo_, and CATALINA
        // otherwise.
        loadFile(oFilenameString, false, new File(oFilenameString).getName().startsWith("pogo_")
            ? "POGO" : "CATALINA");
    }

    public void loadNorbeviaServerLogFile(String oFilenameString) throws Exception
    {
        loadFile(oFilenameString, false, "SERVER");
    }

    public void loadTomcatLogFile(String oFilenameString) throws Exception
    {
        loadFile(oFilenameString, false, "TOMCAT");
    }

    public void loadCBSLogFile(String oFilenameString) throws Exception
    {
        loadFile(oFilenameString, false, "CBS");
    }

    /**
     * Reads the file record by record. With oTextComponentString null only IPF records are
     * taken; otherwise lines starting with a date and time are also taken, as records of that
     * component holding the rest of the line as message.
     */
    private int loadFile(String oFilenameString, boolean bPerf, String oTextComponentString)
        throws Exception
    {
        BufferedReader oReader = new BufferedReader(new FileReader(oFilenameString));
        Logger oLogger = null;
        int iMalformed = 0;
        try {
            // The record being built and the flags of its first line; a record is only written
            // once the next record's first line, or the end of the file, is seen, and the final
            // null from readLine triggers that last write.
            StringBuffer oRecord = null;
            boolean bIpfRecord = false;
            int iRecordLine = 0;
            int iLine = 0;
            String oLine;
            while (true) {
                oLine = oReader.readLine();
                iLine++;
                // An IPF start wins over a text start, and text starts are only looked for when a
                // component name was given.
                boolean bIpfStart = oLine != null && RECORD_START.matcher(oLine).find();
                boolean bTextStart = oLine != null && !bIpfStart && oTextComponentString != null
                    && TEXT_START.matcher(oLine).matches();
                // The first line of the file always opens a record, even without a start: it is
                // then taken as IPF and, not matching RECORD_START, counted as malformed.
                if (oLine == null || bIpfStart || bTextStart || oRecord == null) {
                    if (oRecord != null) {
                        String oError = bIpfRecord
                            ? insertIpf(oRecord.toString(), bPerf)
                            : insertText(oRecord.toString(), oTextComponentString);
                        if (oError != null) {
                            iMalformed++;
                            // The log console's log is only opened on the first malformed record,
                            // and the finally block closes it.
                            if (oLogger == null) {
                                oLogger = new Logger(true);
                            }
                            // The entry names the file and the line the record began on, followed
                            // by the reason and the record text.
                            oLogger.log(oFilenameString + " line " + iRecordLine + ": " + oError
                                + ": " + oRecord + System.getProperty("line.separator"));
                        }
                    }
                    if (oLine == null) {
                        break;
                    }
                    oRecord = new StringBuffer(oLine);
                    bIpfRecord = !bTextStart;
                    iRecordLine = iLine;
                } else {
                    // readLine drops line ends, so continuation lines are joined back with '\n'.
                    oRecord.append('\n').append(oLine);
                }
            }
        } finally {
            oReader.close();
            if (oLogger != null) {
                oLogger.close();
            }
        }
        return iMalformed;
    }

    /**
     * Splits a record on TABs. With bDoubled a doubled TAB is a TAB inside the text; without it
     * each TAB ends a field (so a doubled one leaves an empty field).
     */
    private static Vector split(String oRecordString, boolean bDoubled)
    {
        Vector oFieldVector = new Vector();
        StringBuffer oField = new StringBuffer();
        // With bDoubled, "a\t\tb\tc" gives ["a\tb", "c"], and without it ["a", "", "b", "c"]; a
        // trailing TAB leaves an empty last field, and an empty string gives one empty field.
        for (int i = 0; i < oRecordString.length(); i++) {
            char c = oRecordString.charAt(i);
            if (c == '\t') {
                // Only a TAB followed by another TAB counts as doubled; the pair is consumed, so a
                // third TAB ends the field.
                if (bDoubled && i + 1 < oRecordString.length() && oRecordString.charAt(i + 1) == '\t') {
                    oField.append('\t');
                    i++;
                } else {
                    oFieldVector.add(oField.toString());
                    oField = new StringBuffer();
                }
            } else {
                oField.append(c);
            }
        }
        oFieldVector.add(oField.toString());
        return oFieldVector;
    }

    /**
     * Inserts one IPF record; returns why it is malformed, or null.
     */
    private String insertIpf(String oRecordString, boolean bPerf) throws SQLException
    {
        // Only the start of the record's first line is checked; later lines of the record are free
        // text.
        if (!RECORD_START.matcher(oRecordString).find()) {
            return "not an IPF record";
        }
        // Empty fields also show as doubled TABs: when reading them as TABs in the text gives no
        // known record, they are read as empty fields.
        Vector oFieldVector = split(oRecordString, true);
        // Known counts are 15 audit, 16 trace, 19 access and 27 performance. The doubled reading
        // is tried first and kept whenever its count is one of these, so a record of 18 fields
        // that way and 19 split plainly is read as access.
        String[] oaNames = getFieldNames(oFieldVector.size());
        if (oaNames == null) {
            oFieldVector = split(oRecordString, false);
            oaNames = getFieldNames(oFieldVector.size());
        }
        if (oaNames == null) {
            return "wrong number of fields (" + split(oRecordString, true).size() + ")";
        }
        if (bPerf && oaNames != PERF_FIELDS) {
            return null; // not a performance record: nothing to load into perf
        }
        // Fields are taken by position: 0 to 12 are the base fields and the rest follow the chosen
        // name list, so field 13 of an access record is OPERATION.
        HashMap oValueMap = new HashMap();
        for (int i = 0; i < BASE_FIELDS.length; i++) {
            oValueMap.put(BASE_FIELDS[i], oFieldVector.get(i));
        }
        for (int i = 0; i < oaNames.length; i++) {
            oValueMap.put(oaNames[i], oFieldVector.get(BASE_FIELDS.length + i));
        }
        // A performance record loaded into ipf gets OPERATION as CLASS_ID::METHOD_ID, e.g.
        // "Cls::run"; its performance fields that ipf has no column for are dropped, while STATUS
        // and DATA are kept.
        if (!bPerf && oaNames == PERF_FIELDS) {
            oValueMap.put("OPERATION", oValueMap.get("CLASS_ID") + "::" + oValueMap.get("METHOD_ID"));
        }
        insert(bPerf ? "perf" : "ipf", bPerf ? PERF_COLUMNS : IPF_COLUMNS, oValueMap);
        return null;
    }

    /**
     * The names of the fields after the base ones of a record with this many fields (trace,
     * audit or value trace, audit access, performance), or null.
     */
    private static String[] getFieldNames(int iFields)
    {
        switch (iFields - BASE_FIELDS.length) {
            case 2: return AUDIT_FIELDS;
            case 3: return TRACE_FIELDS;
            case 6: return ACCESS_FIELDS;
            case 14: return PERF_FIELDS;
            default: return null;
        }
    }

    /**
     * Inserts one plain text record of the given component.
     */
    private String insertText(String oRecordString, String oComponentString) throws SQLException
    {
        // Only the first line must match TEXT_START; the continuation lines are kept in MESSAGE
        // from their leading '\n' on.
        int iEnd = oRecordString.indexOf('\n');
        Matcher oMatcher = TEXT_START.matcher(iEnd < 0 ? oRecordString : oRecordString.substring(0, iEnd));
        // A record whose first line does not match, or that has no component, is reported the same
        // way as a non-IPF record.
        if (oComponentString == null || !oMatcher.matches()) {
            return "not an IPF record";
        }
        HashMap oValueMap = new HashMap();
        // The timestamp is normalised: a 'T' between date and time becomes a space and a ','
        // before the fraction a '.'; brackets around it are not part of the group.
        oValueMap.put("LOCALTIMESTAMP", oMatcher.group(1).replace('T', ' ').replace(',', '.'));
        // Only LOCALTIMESTAMP, COMPONENT_ID and MESSAGE are set; every other ipf column is stored
        // as null.
        oValueMap.put("COMPONENT_ID", oComponentString);
        oValueMap.put("MESSAGE", oMatcher.group(2) + (iEnd < 0 ? "" : oRecordString.substring(iEnd)));
        insert("ipf", IPF_COLUMNS, oValueMap);
        return null;
    }

    private void insert(String oTableString, String[] oaColumns, HashMap oValueMap)
        throws SQLException
    {
        // Has one placeholder for SEQ plus one per column, so ipf gets 20 and perf 28; binding by
        // position works because createTable built the table from the same column array.
        StringBuffer oSql = new StringBuffer("INSERT INTO " + oTableString + " VALUES (?");
        for (int i = 0; i < oaColumns.length; i++) {
            oSql.append(", ?");
        }
        oSql.append(")");
        PreparedStatement oStatement = oConnection.prepareStatement(oSql.toString());
        try {
            oStatement.setInt(1, ++iSeq);
            for (int i = 0; i < oaColumns.length; i++) {
                String oValue = (String) oValueMap.get(oaColumns[i]);
                int iMax = oaColumns[i].equals("MESSAGE") || oaColumns[i].equals("DATA") ? MAX_TEXT : 1024;
                // Values are cut rather than rejected: a 40000-character MESSAGE is stored as its
                // first 32672 characters.
                if (oValue != null && oValue.length() > iMax) {
                    oValue = oValue.substring(0, iMax);
                }
                // Parameter 1 is SEQ, so column i binds at i + 2; a missing value is bound as
                // null.
                oStatement.setString(i + 2, oValue);
            }
            oStatement.executeUpdate();
        } finally {
            oStatement.close();
        }
    }
}
