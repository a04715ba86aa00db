/*
 * One call per script line: execute receives the open connection and that line's arguments, and
 * any exception it throws is passed on.
 */
package com.norbevia.indications.dbstore;

import java.sql.Connection;

/**
 * A step of a database upgrade script that runs as code: the script line names a nested class of
 * the upgrade code base and the arguments handed to it.
 */
public interface LogDbStoreExecutor {

	public void execute(Connection con, String[] args) throws Exception;
}
