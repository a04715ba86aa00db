package com.norbevia.logcon.ui.text;

import com.norbevia.logcon.ps.visual.Summary;
import com.norbevia.logcon.sl.AlertMonitor;
import com.norbevia.logcon.sl.AppLogConsole;
import com.norbevia.logcon.sl.LogComponent;
import com.norbevia.logcon.sl.LogElement;
import com.norbevia.logcon.sl.ResourceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <pre>
 * Provide text UI function for CogLogConsole.
 * </pre>
 *
 * @access public
 */
public class CogText
{
    private static final String ZIP_NAME = "../logs/logconsole_logs.zip";

    /**
     * <pre>
     * Identify text user interaction for a given configuration.
     * </pre>
     *
     * @access public
     * @param   oAppLogConsole      The log application wrapper
     * @param   oaArgStrings        The command input
     * @return                      none
     * @throw                       None
     */
    public CogText(AppLogConsole oAppLogConsole, String[] oaArgStrings)
    {
        try
        {
            execute(oAppLogConsole, oaArgStrings);
        }
        catch (Exception oException)
        {
            // Only the message is printed. The exception is not rethrown, so the caller cannot
            // tell that the command failed.
            System.out.println(oException.getLocalizedMessage());
        }
    }

    /**
     * <pre>
     * Identify text user interaction for a given configuration.
     * </pre>
     *
     * @access private
     * @param   oAppLogConsole      The log application wrapper
     * @param   oaArgStrings        The command input
     * @return                      none
     * @throw                       Exception
     */
    private void execute(AppLogConsole oAppLogConsole, String[] oaArgStrings) throws Exception
    {
        // Recover arguments
        boolean bHelp = false;
        boolean bReset = false;
        boolean bEnable = false;
        boolean bList = false;
        boolean bPackage = false;
        boolean bAlert = false;
        String oComponentString = null;
        String oElementString = null;
        String oLevelString = null;
        String oSummaryFilenameString = null;
        String oErrorString = null;
        int iInd = 0;
        // iterate on args
        for (iInd = 0;
            iInd < oaArgStrings.length
            && oErrorString == null;
            iInd++)
        {
            // Options are matched by prefix, so "-helpme" counts as "-help". Branch order decides
            // any overlap between option names.
            if (oaArgStrings[iInd].startsWith("-lang"))
            {
                // This skips the language value. If "-lang" is the last argument, the index moves
                // past the end and the loop simply ends.
                iInd++;
            }
            else if (oaArgStrings[iInd].startsWith("-help"))
            {
                bHelp = true;
            }
            else if (oaArgStrings[iInd].startsWith("-list"))
            {
                bList = true;
            }
            else if (oaArgStrings[iInd].startsWith("-reset"))
            {
                bReset = true;
            }
            else if (oaArgStrings[iInd].startsWith("-enable"))
            {
                bEnable = true;
            }
            else if (oaArgStrings[iInd].startsWith("-disable"))
            {
                // No element is enabled unless "-enable" is given. When "-enable" and "-disable"
                // are both present, the later one wins.
                bEnable = false;
            }
            else if (oaArgStrings[iInd].startsWith("-level"))
            {
                // A value may not start with '-', so "-level -comp" is reported as a missing level
                // rather than taking "-comp" as the level.
                if (oaArgStrings.length > iInd + 1
                    && oaArgStrings[iInd + 1].charAt(0) != '-')
                {
                    oLevelString = oaArgStrings[iInd + 1];
                }
                else
                {
                    // error missing value
                    oErrorString = ResourceUtil.getI18NString(
                            "TextUI.missingValue") + "-level";
                }
                // This skips the consumed value. On error the loop condition stops parsing anyway,
                // so only the first error is reported.
                iInd++;
            }
            else if (oaArgStrings[iInd].startsWith("-comp"))
            {
                if (oaArgStrings.length > iInd + 1
                    && oaArgStrings[iInd + 1].charAt(0) != '-')
                {
                    oComponentString = oaArgStrings[iInd + 1];
                }
                else
                {
                    // error missing value
                    oErrorString = ResourceUtil.getI18NString(
                            "TextUI.missingValue") + "-comp";
                }
                iInd++;
            }
            else if (oaArgStrings[iInd].startsWith("-element"))
            {
                if (oaArgStrings.length > iInd + 1
                    && oaArgStrings[iInd + 1].charAt(0) != '-')
                {
                    oElementString = oaArgStrings[iInd + 1];
                }
                else
                {
                    // error missing value
                    oErrorString = ResourceUtil.getI18NString(
                            "TextUI.missingValue") + "-element";
                }
                iInd++;
            }
            else if (oaArgStrings[iInd].startsWith("-summary"))
            {
                if (oaArgStrings.length > iInd + 1
                    && oaArgStrings[iInd + 1].charAt(0) != '-')
                {
                    oSummaryFilenameString = oaArgStrings[iInd + 1];
                }
                else
                {
                    // error missing value
                    oErrorString = ResourceUtil.getI18NString(
                            "TextUI.missingValue") + "-summary";
                }
                iInd++;
            }
            else if (oaArgStrings[iInd].startsWith("-package"))
            {
                bPackage = true;
            }
            else if (oaArgStrings[iInd].startsWith("-alert"))
            {
                bAlert = true;
            }
            else
            {
                oErrorString = ResourceUtil.getI18NString("TextUI.invalidArg")
                    + oaArgStrings[iInd];
            }
        }

        if (oErrorString != null)
        {
            throw new Exception(oErrorString);
        }

        // Perform requested function
        if (bHelp)
        {
            usage();
        }
        else if (bList)
        {
            list(oAppLogConsole);
        }
        else if (bReset)
        {
            reset(oAppLogConsole);
        }
        else
        {
            // Component and element must be given together; then enable/disable that element
            if ((oComponentString != null && oElementString == null)
                || (oComponentString == null && oElementString != null))
            {
                throw new Exception(ResourceUtil.getI18NString("TextUI.incompleteElement"));
            }
            else if (oComponentString != null && oElementString != null)
            {
                // Without "-enable", bEnable is false here, so naming an element disables it.
                enable(oAppLogConsole, oComponentString, oElementString, bEnable, oLevelString);
            }
            // Show component analysis of log content
            else if (oSummaryFilenameString != null)
            {
                summary(oAppLogConsole, oSummaryFilenameString);
            }
            // Build zip file for known file names
            else if (bPackage)
            {
                packageFiles(oAppLogConsole);
            }
            // Start monitoring log console log files and produce alert messages
            else if (bAlert)
            {
                alertMonitor();
            }
        }
    }


    /**
     * <pre>
     * Display the usage help.
     * </pre>
     *
     * @access private
     * @return                      none
     */
    private void usage()
    {
        System.out.println(ResourceUtil.getI18NString("TextUI.usage"));
    }

    /**
     * <pre>
     * Display the current log settings.
     * </pre>
     *
     * @access private
     * @param   oAppLogConsole      The log application wrapper
     * @return                      none
     */
    private void list(AppLogConsole oAppLogConsole)
    {
        System.out.println(oAppLogConsole.summary());
    }

    /**
     * <pre>
     * Analyze the content of a given log and display a message code summary report.
     * </pre>
     *
     * @access private
     * @param   oAppLogConsole      The log application wrapper
     * @param   oSummaryFilenameString      The name of the file to analyze
     * @return                      none
     */
    private void summary(AppLogConsole oAppLogConsole, String oSummaryFilenameString)
    {
        Summary oSummary = new Summary(
                oAppLogConsole.getXmlAppConfig().getRegularExpressionsMap());
        try
        {
            // Any failure while analyzing the file is printed as an error, and no report is shown.
            oSummary.analyzeLog(oSummaryFilenameString, "ipf", null, true);
            System.out.println(oSummary.getMsgCodeSummaryReport());
        }
        catch (Exception oException)
        {
            System.out.println("Error: " + oException.getMessage());
        }
    }

    /**
     * <pre>
     * Start monitoring log console log files and produce alert messages
     * </pre>
     *
     * @access private
     * @return                      none
     */
    private void alertMonitor()
    {
        new AlertMonitor().monitor();
    }

    /**
     * <pre>
     * Create a zip file for the log files of all enabled elements
     * </pre>
     *
     * @access private
     * @param   oAppLogConsole      The log application wrapper
     * @return                      none
     */
    private void packageFiles(AppLogConsole oAppLogConsole)
    {
        try
        {
            BufferedInputStream oBufferedInputStream = null;
            File oExistsFile = null;
            // The zip name is relative, so it is resolved against the working directory. An
            // existing file of that name is overwritten.
            FileOutputStream oFileOutputStream = new FileOutputStream(ZIP_NAME);
            ZipOutputStream oZipOutputStream =
                new ZipOutputStream(
                    new BufferedOutputStream(
                        oFileOutputStream));
            oZipOutputStream.setMethod(ZipOutputStream.DEFLATED);
            LogComponent oLogComponent = null;
            Vector oComponentVector = oAppLogConsole.getLogComponents();
            // The 262144-byte (256 KiB) array sets both the input buffer size and the size of each
            // read chunk copied into the zip.
            byte[] yaData = new byte[262144];
            // Iterate components/elements
            for (int iCompInd = 0; iCompInd < oComponentVector.size(); iCompInd++)
            {
                oLogComponent = ((LogComponent)(oComponentVector.get(iCompInd)));
                LogElement oLogElement = null;
                int iElementInd;
                // iterate through the elements
                Vector oElementVector = oLogComponent.getElements();
                for (iElementInd = 0; iElementInd < oElementVector.size(); iElementInd++)
                {
                    oLogElement = ((LogElement)(oElementVector.get(iElementInd)));
                    if (oLogElement.isEnabled())
                    {
                        String oFilenameString = oLogElement.getFormatedLogFilename();
                        // check if the file exists and is readable
                        oExistsFile = new File(oFilenameString);
                        // Missing or unreadable files are skipped without any message, so the zip
                        // may hold fewer files than there are enabled elements.
                        if (oExistsFile.canRead())
                        {
                            FileInputStream oFileInputStream = new FileInputStream(oFilenameString);
                            oBufferedInputStream = new BufferedInputStream(oFileInputStream, yaData.length);
                            try
                            {
                                // The entry is named with the formatted log file name exactly as
                                // returned, directory part included. A second element with the
                                // same name makes putNextEntry throw a ZipException, and the catch
                                // below drops that file.
                                ZipEntry oZipEntry = new ZipEntry(oFilenameString);
                                oZipOutputStream.putNextEntry(oZipEntry);
                                // Transfer
                                int iCount;
                                while ((iCount = oBufferedInputStream.read(yaData, 0, yaData.length)) != -1)
                                {
                                    oZipOutputStream.write(yaData, 0, iCount);
                                }
                            }
                            catch (Exception oException)
                            {
                                // errors on a single entry are ignored
                            }
                            oBufferedInputStream.close();
                        }
                    }
                }
            }
            // Closing the zip stream writes the central directory. Without it the archive cannot
            // be read.
            oZipOutputStream.close();
            // This message is printed only when every step above succeeded. Otherwise the outer
            // catch prints the error instead.
            System.out.println(ResourceUtil.getI18NString("Zip.info") + ZIP_NAME);

        }
        catch (Exception oException)
        {
            System.out.println("Error: " + oException.getMessage());
        }
    }

    /**
     * <pre>
     * Reset log settings to system default.
     * </pre>
     *
     * @access private
     * @param   oAppLogConsole      The log application wrapper
     * @return                      none
     */
    private void reset(AppLogConsole oAppLogConsole)
    {
        // The empty default means an IOException on input leaves the settings untouched.
        String oResponseString = "";
        // Ask for confirmation
        try
        {
            // read input key
            BufferedReader oBufferedReader = new BufferedReader(new InputStreamReader(System.in));
            System.out.print(ResourceUtil.getI18NString("TextUI.resetPrompt"));
            oResponseString = oBufferedReader.readLine();
        }
        catch (IOException oIOException)
        {
        }
        // Reset values to default
        if (oResponseString != null
            && oResponseString
                .equalsIgnoreCase(ResourceUtil.getI18NString("TextUI.yesResponse")))
        {
            try
            {
                // Defaults are applied in memory first and then persisted. If saving fails, the
                // trace is printed and the listing still shows the reset values.
                oAppLogConsole.resetComponents();
                oAppLogConsole.saveComponents();
            }
            catch (Exception oException)
            {
                oException.printStackTrace();
            }
            list(oAppLogConsole);
        }
    }

    /**
     * <pre>
     * Change the enable value of a given element.
     * </pre>
     *
     * @access private
     * @param   oAppLogConsole      The log application wrapper
     * @param   oComponentString    The component name
     * @param   oElementString      The element to set enable value of
     * @param   bEnable             The enable state value to set element
     * @param   oLevelString    The level state value to set element
     * @return                      none
     */
    private void enable(AppLogConsole oAppLogConsole, String oComponentString, String oElementString, boolean bEnable, String oLevelString)
    {
        LogComponent oLogComponent = null;
        // Iterate components/elements
        Vector oComponentVector = oAppLogConsole.getLogComponents();
        for (int iCompInd = 0; iCompInd < oComponentVector.size(); iCompInd++)
        {
            oLogComponent = ((LogComponent)(oComponentVector.get(iCompInd)));
            // if this component ?
            if (oLogComponent.getName().equalsIgnoreCase(oComponentString))
            {
                LogElement oLogElement = null;
                // iterate through the elements
                Vector oElementVector = oLogComponent.getElements();
                for (int iElementInd = 0; iElementInd < oElementVector.size(); iElementInd++)
                {
                    oLogElement = ((LogElement)(oElementVector.get(iElementInd)));
                    if (oLogElement.getName().equalsIgnoreCase(oElementString))
                    {
                        // enable
                        oLogElement.setEnabled(bEnable);
                        // assign log level
                        Vector oLevelsVector = oLogComponent.getLevels();
                        // A level is set only when enabling and when the component defines levels.
                        // It defaults to the component's first level when "-level" is absent, and
                        // disabling leaves the stored level unchanged.
                        if (bEnable
                            && oLevelsVector != null
                            && oLevelsVector.size() > 0)
                        {
                            oLogElement.setLevel(
                                oLevelString != null
                                ? oLevelString
                                : (String)oLevelsVector.get(0));
                        }
                        try
                        {
                            // Settings are saved right after each change. A save failure is
                            // printed, but the report below still shows the in-memory values.
                            oAppLogConsole.saveComponents();
                        }
                        catch (Exception oException)
                        {
                            oException.printStackTrace();
                        }
                        // Report enable/disable
                        System.out.println(
                            pad(oLogComponent.getName(), 20)
                            + pad(oLogElement.getName(), 20)
                            + pad(oLogElement.isEnabled() ? "yes" : "no", 8)
                            + pad(oLogElement.getLevel(), 6)
                            + pad(oLogElement.isRestart() ? "yes" : "no", 8)
                            + oLogElement.getLogFilename());
                        return;
                    }
                }
            }
        }
        // This is reached only when no component/element pair matched.
        System.out.println(
            ResourceUtil.getI18NString("TextUI.invalidElement")
            + "["
            + oComponentString
            + " : "
            + oElementString
            + "]");
    }

    /**
     * <pre>
     * Pad a string to ensure it is the length specified by the second argument.
     * A blank char is used as default padding.
     * </pre>
     *
     * @access private
     * @param   oOrigString         The string on which to add padding
     * @param   iLen                The desired resulting length
     * @return  String              The padded string
     */
    private static String pad(String oOrigString, int iLen)
    {
        return pad(oOrigString, iLen, ' ');
    }

    /**
     * <pre>
     * Pad a string to ensure it is the length specified by the second argument.
     * The char is also accepted as a parameter in order to specify padding char.
     * </pre>
     *
     * @access private
     * @param   oOrigString         The string on which to add padding
     * @param   iLen                The desired resulting length
     * @param   cChar               The char to use for padding
     * @return  String              The padded string
     */
    private static String pad(String oOrigString, int iLen, char cChar)
    {
        // return immediately if already long enough
        if (oOrigString != null
            && oOrigString.length() >= iLen)
        {
            return oOrigString;
        }
        // fill an array of the missing length with the padding char
        char[] caSpaceArray =
            new char[iLen
                - (oOrigString == null ? 0 : oOrigString.length())];
        Arrays.fill(caSpaceArray, cChar);
        // put in a string
        String oResultString =
            (oOrigString == null ? "" : oOrigString) + new String(caSpaceArray);
        return oResultString;
    }

}
