/*
 * Runs one task off the event dispatch thread and hands its result back. The constructor only
 * builds the worker thread and start() launches it. That thread stores the result of construct(),
 * drops its own reference and then queues finished(). The thread reference and the value are
 * shared between threads and are touched only through synchronized accessors. get() waits on that
 * reference, and interrupt() clears it.
 */
package com.norbevia.logcon.ui.swing;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on its own thread, then finished() on the event dispatch thread.
 * get() waits for and returns the value construct() gave; interrupt() stops the thread.
 */
public abstract class SwingWorker
{
    private Object oValue = null;
    private Thread oThread = null;

    /**
     * Does the work; runs on the worker thread.
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread once construct() has returned.
     */
    public void finished()
    {
    }

    public SwingWorker()
    {
        final Runnable oDoFinished = new Runnable() {
            public void run() { finished(); }
        };

        Runnable oDoConstruct = new Runnable() {
            public void run()
            {
                try {
                    // If construct() throws, the finally block still clears the thread and the
                    // exception then leaves run(), so finished() is never queued and get() returns
                    // the old value, null.
                    setValue(construct());
                }
                finally {
                    // The reference is cleared before finished() is queued, so a get() called from
                    // finished() sees no thread and returns without joining.
                    clearThread();
                }
                SwingUtilities.invokeLater(oDoFinished);
            }
        };

        oThread = new Thread(oDoConstruct);
    }

    private synchronized void setValue(Object oValue)
    {
        this.oValue = oValue;
    }

    private synchronized Object getValue()
    {
        return oValue;
    }

    private synchronized Thread getThread()
    {
        return oThread;
    }

    private synchronized void clearThread()
    {
        oThread = null;
    }

    public void start()
    {
        Thread oStartThread = getThread();
        if (oStartThread != null) {
            // The thread is made only once, so a second start() while it runs makes Thread.start
            // throw IllegalThreadStateException. After the thread has finished, start() does
            // nothing.
            oStartThread.start();
        }
    }

    public void interrupt()
    {
        Thread oRunThread = getThread();
        if (oRunThread != null) {
            oRunThread.interrupt();
        }
        // The reference is cleared at once, so a later get() returns the value stored so far (null
        // if construct() has not returned) without waiting for the thread to stop.
        clearThread();
    }

    public Object get()
    {
        // join() returns once the thread has died, and by then it has cleared the reference, so
        // the next pass returns the value.
        while (true) {
            Thread oRunThread = getThread();
            if (oRunThread == null) {
                return getValue();
            }
            try {
                oRunThread.join();
            }
            catch (InterruptedException oException) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
