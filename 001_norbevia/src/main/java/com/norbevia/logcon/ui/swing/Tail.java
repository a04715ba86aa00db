/*
 * Shows a log file in a JTextArea and follows it as it grows. refresh resolves the file name from
 * a LogElement and reopens the reader when the name changes, loading at most the last 1 MB on
 * opening. It then appends any new lines through invokeLater. run is a polling loop for its own
 * thread: every 500 ms it calls refresh with the last element while continuous mode is on. The
 * reader, stream, file name and new-file flag are shared between that thread and other callers,
 * and most access to them is synchronized on this object. clearContents truncates the file and
 * forces a reopen.
 */
package com.norbevia.logcon.ui.swing;

import com.norbevia.logcon.sl.LogElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

//===================================================================================
public class Tail implements Runnable {
    /**
     * Chunk size for the bulk load when a file is first opened.
     */
    private static final int BUFFER_SIZE = 32768; // 32k
    /**
     * On opening, only the last INITIAL_MAX bytes are read. For a 3 MB file, 2,097,152 bytes are
     * skipped, so the first shown line may be partial.
     */
    private static final int INITIAL_MAX = 1048576; // 1mb

    private boolean bContinuous = false;

    private JTextArea oTextArea = null;
    private String oFilenameString = null;
    private LogElement oLogElement = null;
    /**
     * Set when the file changes or is truncated; refresh then clears the text area and closes the
     * old reader before reopening.
     */
    private boolean bNewFile = false;

    private BufferedReader oBufferedReader = null;
    private FileInputStream oFileInputStream = null;

    //------------------------------------------------------------------------------------------
    public Tail(JTextArea oTextArea) {
        this.oTextArea = oTextArea;
    }

    //------------------------------------------------------------------------------------------
    public void run() {
        // This loop never returns; the thread polls until the process ends.
        while (true) {
            if (bContinuous) {
                refresh(oLogElement);
            }
            try {
                // sleep for a bit
                Thread.sleep(500);
            } catch (Exception oException) {
            }
        }
    }

    //------------------------------------------------------------------------------------------
    public void refresh(LogElement oLogElement) {
        // The element is recorded before the lock is taken; setLogElement locks on its own when
        // the element is not null.
        setLogElement(oLogElement);
        synchronized (this) {
            // if the file name has changed, then null the reader
            if (bNewFile) {
                try {
                    bNewFile = false;
                    if (oTextArea != null) {
                        oTextArea.setText("");
                    }
                    if (oBufferedReader != null) {
                        oBufferedReader.close();
                        oBufferedReader = null;
                        oFileInputStream.close();
                        oFileInputStream = null;
                    }
                } catch (Exception oException) {
                    // Dropping the reader makes the next block try to reopen the file.
                    oBufferedReader = null;
                }
            }

            // if have a file and no reader, create one
            if ((oBufferedReader == null) && (oFilenameString != null)) {
                try {
                    File oFile = new File(oFilenameString);
                    oFileInputStream = new FileInputStream(oFile);
                    if (oFile.length() > INITIAL_MAX) {
                        oFileInputStream.skip(oFile.length() - INITIAL_MAX);
                    }
                    // Reads with the platform default charset.
                    oBufferedReader = new BufferedReader(new InputStreamReader(oFileInputStream));
                    if (oTextArea != null) {
                        try {
                            // The bulk read runs on the calling thread until read returns -1. The
                            // reader then sits at the current end, so later readLine calls pick up
                            // only new data.
                            char[] caBuff = new char[BUFFER_SIZE];
                            int iCount = 0;

                            while ((iCount = oBufferedReader.read(caBuff, 0, caBuff.length)) > 0) {
                                oTextArea.append(new String(caBuff, 0, iCount));
                            }
                            // Moving the caret to the end scrolls the view to the newest text.
                            oTextArea.setCaretPosition(oTextArea.getText().length());
                        } catch (Exception oException) {
                        }
                    }
                } catch (Exception oException) {
                    oBufferedReader = null;
                }
            }

            // if have a reader, read
            String oLineString = null;
            // Reads until readLine returns null, meaning nothing more is available for now; the
            // next refresh resumes from the same position.
            do {
                if ((oFilenameString != null) && (oBufferedReader != null) && (oTextArea != null)) {
                    try {
                        oLineString = oBufferedReader.readLine();
                    } catch (Exception oException) {
                        oLineString = null;
                    }
                }
                if (oLineString != null) {
                    // readLine strips the line terminator, so one is added back; the final copy is
                    // what the anonymous Runnable captures.
                    final String oAppendString = oLineString + "\n";
                    // Appends are posted to the Swing event thread because refresh may run on the
                    // polling thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            oTextArea.append(oAppendString);
                            oTextArea.setCaretPosition(oTextArea.getText().length());
                        }
                    });
                }
            } while (oLineString != null);
        }
    }

    //------------------------------------------------------------------------------------------
    public void setContinuous(boolean bContinuous) {
        this.bContinuous = bContinuous;
    }

    //------------------------------------------------------------------------------------------
    private void setLogElement(LogElement oLogElement) {
        this.oLogElement = oLogElement;
        // A null element forgets the file, empties the text area and closes any open reader right
        // away.
        if (oLogElement == null) {
            oFilenameString = null;
            if (oTextArea != null) {
                oTextArea.setText("");
            }
            if (oBufferedReader != null) {
                try {
                    oBufferedReader.close();
                    oBufferedReader = null;
                    oFileInputStream.close();
                    oFileInputStream = null;
                } catch (Exception oException) {
                }
            }
        } else {
            synchronized (this) {
                String oFormatedFilenameString = oLogElement.getFormatedLogFilename();
                if (oFormatedFilenameString == null) {
                    // An element with no file name sets the new-file flag only if a file was open,
                    // so refresh clears the area once.
                    bNewFile = (oFilenameString != null);
                    oFilenameString = null;
                } else if ((oFilenameString == null) || (!oFilenameString.equals(oFormatedFilenameString))) {
                    oFilenameString = oFormatedFilenameString;
                    bNewFile = true;
                }
            }
        }
    }

    //------------------------------------------------------------------------------------------
    public void clearContents() {
        // With no file open there is nothing to truncate.
        if (oFilenameString == null) {
            return;
        }

        synchronized (this) {
            try {
                // Opening a FileWriter without append mode truncates the file to zero length.
                FileWriter oFileWriter = new FileWriter(oFilenameString);
                oFileWriter.close(); // truncates the file
            } catch (Exception oException) {
                oException.printStackTrace();
            }

            // The old reader's position lies past the new end of the file, so a reopen is forced;
            // refresh then clears the area and reads from the start.
            bNewFile = true;
        }
        // Refreshes at once, so the emptied file shows without waiting for the polling loop.
        refresh(oLogElement);
    }
}
