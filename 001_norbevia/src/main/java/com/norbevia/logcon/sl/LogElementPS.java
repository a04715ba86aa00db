package com.norbevia.logcon.sl;

/**
 * The Persistence Store (PS) object that is responsible for loading the
 * state of a LogElement from a file and persisting the state of a LogElement to the file
 */
public abstract class LogElementPS
{
  /**
   * Fills the given element from its store.
   */
  public abstract void load(LogElement oLogElement)
    throws Exception;

  public abstract void save(LogElement oLogElement)
    throws Exception;

  public abstract void reset(LogElement oLogElement)
    throws Exception;

  /**
   * Defaults to true. Subclasses may override this to report that the store is unavailable.
   */
  public boolean isSupported()
  {
    return true;
  }
}
