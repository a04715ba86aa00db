package com.norbevia.indications;

import java.util.Observable;

/**
 * The <code>LogConfigurationObservable</code> class provides to the developers
 * an <code>Observable</code> object that they can register in order to listen for 
 * changes to the logging configuration<p>
 */
public class LogConfigurationObservable extends Observable {

	/**
	 * Overridden so classes in this package can mark a change before notifying observers.
	 */
	protected void setChanged() {
		super.setChanged();
	}
}
