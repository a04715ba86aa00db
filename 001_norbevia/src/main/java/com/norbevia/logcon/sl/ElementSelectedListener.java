package com.norbevia.logcon.sl;

import java.util.EventListener;

/**
 * Interface for Element selected listeners
 */
public interface ElementSelectedListener extends EventListener {

  /**
   * Called once for each selection, with the event describing the selected element.
   */
  void elementSelected(ElementSelectedEvent oElementSelectedEvent);

}
