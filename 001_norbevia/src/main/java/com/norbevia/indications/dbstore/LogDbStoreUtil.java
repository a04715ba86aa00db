/*
 * Holds static helpers only; safeCloseStatement lets cleanup code close a statement that may be
 * null without its own try block.
 */
package com.norbevia.indications.dbstore;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Helpers shared by the database store classes.
 */
public class LogDbStoreUtil {

	/**
	 * Closes the statement if there is one; a failure to close is ignored.
	 */
	public static void safeCloseStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				// nothing more can be done with this statement
			}
		}
	}
}
