-- Creates the logging database (derby) with its owner's password, so that a connection needs
-- the user name and password that the IPF folder's database settings give (NATIVE
-- authentication). The administrator runs it once with derby's ij, from the bin folder:
--   java -cp '<lib>/*' -Dij.user=app org.apache.derby.tools.ij ../configuration/schemas/logging/derby/LS_createDb_derby.sql
-- The logging tables come from LS_dbInit_derby.sql when the log server first writes to it.
CONNECT 'jdbc:derby:../data/logdb;create=true';
CALL SYSCS_UTIL.SYSCS_CREATE_USER('APP', 'app');
DISCONNECT;
