package com.norbevia.crconfig.data.verification;

import com.norbevia.crconfig.data.CnfgDataUtils;
import com.norbevia.crconfig.data.DataManager;
import com.norbevia.crconfig.data.Parameter;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;

public class VerifyPorts extends VerifyConfigCommons {

	/**
	 * The order of these calls sets the order of messages in errors.
	 */
	public void verifyPortsAvailibility(ArrayList<String> errors) {
		checkLocalURLParameter(errors, "internalDispatcher");
		checkLocalURLParameter(errors, "externalDispatcher");
		// For this port a value of 0 is accepted and skipped without a bind test.
		checkPortParameterWithZero(errors, "datasetServicePort");
		checkPortParameter(errors, "logServerPort");
		checkPortParameter(errors, "configGroupMemberSyncPort");
		checkPortParameter(errors, "configGroupMemberCoordinationPort");
	}

	/**
	 * Checks whether a port is available from passed in Parameter.
	 * 
	 * @param errors
	 * @param paramName
	 */
	protected void checkLocalURLParameter(ArrayList<String> errors, String paramName) {
		verifyPortInLocalURLParameter(errors, DataManager.getInstance().findParam(paramName), paramName);
	}

	/**
	 * Checks whether a port is available from passed in Parameter.
	 * 
	 * @param errors
	 * @param urlParam
	 * @param paramName
	 */
	protected void verifyPortInLocalURLParameter(ArrayList<String> errors, Parameter urlParam, String paramName) {
		if (null != urlParam && !urlParam.getDisabled() && urlParam.getVisibility()) {
			int iPort = CnfgDataUtils.extractPortFromLocalURL(urlParam);
			// A non-positive port taken from the URL is reported as invalid and never bind-tested.
			if (iPort > 0 && !isAvailable(iPort)) {
				addPortInUseErrorMessage(errors, String.valueOf(iPort), paramName, urlParam);
			} else if (iPort <= 0) {
				addPortInvalidErrorMessage(errors, String.valueOf(iPort), paramName, urlParam);
			}
		}
	}

	/**
	 * Checks whether a port is available from passed in Parameter.
	 * 
	 * @param errors
	 * @param paramName
	 */
	protected void checkPortParameter(ArrayList<String> errors, String paramName) {
		verifyPortParameter(errors, DataManager.getInstance().findParam(paramName), paramName, false);
	}

	/**
	 * Checks whether a port is available from passed in Parameter.
	 * 
	 * @param errors
	 * @param paramName
	 */
	protected void checkPortParameterWithZero(ArrayList<String> errors, String paramName) {
		verifyPortParameter(errors, DataManager.getInstance().findParam(paramName), paramName, true);
	}

	/**
	 * Gets the port value, then check whether it is available at local machine.
	 * 
	 * @param errors
	 * @param portParam
	 * @param paramName
	 */
	protected void verifyPortParameter(ArrayList<String> errors, Parameter portParam, String paramName, boolean allowZero) {
		if (null != portParam && !portParam.getDisabled() && portParam.getVisibility()) {
			Object objPort = portParam.getValue();
			if (objPort != null) {
				try {
					// A value that is not a BigInteger throws here, and the catch reports it as
					// invalid using its toString.
					int iPort = ((BigInteger) objPort).intValue();
					// Zero returns before the bind test, so port 0 never reaches isAvailable from
					// this method.
					if (iPort == 0 && allowZero) {
						return;
					}

					// A port above 65535 makes the socket constructor throw
					// IllegalArgumentException, which the catch below reports as invalid.
					if (isValidPort(iPort, allowZero) && !isAvailable(iPort)) {
						addPortInUseErrorMessage(errors, String.valueOf(iPort), paramName, portParam);
						return;
					} else if (!isValidPort(iPort, allowZero)) {
						addPortInvalidErrorMessage(errors, String.valueOf(iPort), paramName, portParam);
					}
				} catch (Exception e) {

					addPortInvalidErrorMessage(errors, objPort.toString(), paramName, portParam);
				}
				return;
			}

			// Reached only when the value is null.
			addPortInvalidErrorMessage(errors, "null", paramName, portParam);
		}
	}

	private boolean isValidPort(int iPort, boolean allowZero) {
		return allowZero ? iPort >= 0 : iPort > 0;
	}

	/**
	 * Adds a Port invalid Error Message.
	 * 
	 * @param errors
	 * @param sPort
	 * @param paramName
	 * @param portParam
	 */
	protected void addPortInvalidErrorMessage(ArrayList<String> errors, String sPort, String paramName, Parameter portParam) {
		// put back the values according to the message format.
		Object[] args = { sPort, paramName, portParam != null && portParam.getParent() != null ? portParam.getParent().getLabel() : "null" };

		String msgFormat = "Message.errorOnVerification.badport.invalid.resolution";
		addErrorMessage(errors, args, msgFormat);
	}

	/**
	 * Adds a Port unavailable Error Message.
	 * 
	 * @param errors
	 * @param sPort
	 * @param paramName
	 * @param portParam
	 */
	protected void addPortInUseErrorMessage(ArrayList<String> errors, String sPort, String paramName, Parameter portParam) {
		// put back the values according to the message format.
		Object[] args = { sPort, paramName, portParam != null && portParam.getParent() != null ? portParam.getParent().getLabel() : "null" };

		String msgFormat = "Message.errorOnVerification.badport.inuse.resolution";
		addErrorMessage(errors, args, msgFormat);
	}

	/**
	 * Checks whether both a TCP and a UDP socket can be bound to the port.
	 * 
	 * @param iPort
	 *            the port we want to use.
	 * @return true if we can bind a socket.
	 */
	protected boolean isAvailable(int iPort) {
		// Negative ports are refused before any bind is attempted.
		if (iPort < 0) {
			return false;
		}
		// The port counts as free only if both the TCP and the UDP bind succeed; both sockets
		// close on exit, so the port is released right after the check.
		try (ServerSocket ss = new ServerSocket(iPort); DatagramSocket ds = new DatagramSocket(iPort)) {
			ss.setReuseAddress(true);
			ds.setReuseAddress(true);
			return true;
		} catch (IOException e) {
			// fall through
		}
		return false;
	}
}
