/*
 * Sends JSON requests through a REST client: getResource fetches a JSON object from a URL and
 * createResource sends one. Neither throws; failures come back as null or HTTP 500. Both get a
 * client from getRESTClient, call makeTrusted with the config-service name, and set no-cache plus
 * JSON Accept and Content-Type headers before the request. Try-with-resources closes the client
 * after each call.
 */
package com.norbevia.crconfig.data.verification;

import com.norbevia.crconfig.CnfgLog;
import com.norbevia.crconfig.data.DataManager;
import com.ibm.bi.json.JsonObject;
import com.ibm.bi.rest.RESTClient;
import com.ibm.bi.rest.RESTClientConfig;
import com.ibm.bi.rest.RESTClientFactory;

import java.net.HttpURLConnection;

/**
 * This class handles basic RESTful connection
 */
public class VerifyHTTPClient {
	public static final String HTTPHEADER_CACHE_CONTROL = "Cache-Control";
	public static final String HTTPHEADER_VALUE_NO_CACHE = "no-cache";
	public static final String HTTPHEADER_ACCEPT = "Accept";
	public static final String HTTPHEADER_CONTENT_TYPE = "Content-Type";
	public static final String HTTPHEADER_VALUE_APPJSON = "application/json";
	public static final String CONFIG_SERVICE_NAME = "config-service";

	/**
	 * Returns null both when the client returns null and when any exception is thrown; checkCMURLs
	 * treats null as an unreachable URL.
	 */
	public static JsonObject getResource(String resurl) {
		JsonObject respobj = null;
		try (RESTClient rest = getRESTClient()) {
			// The makeTrusted result is only logged, and the request goes ahead whether it is true
			// or false.
			boolean res = rest.makeTrusted(CONFIG_SERVICE_NAME);
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("rest.makeTrusted return: " + res);

			rest.setRequestHeader(HTTPHEADER_CACHE_CONTROL, HTTPHEADER_VALUE_NO_CACHE);
			rest.setRequestHeader(HTTPHEADER_ACCEPT, HTTPHEADER_VALUE_APPJSON);
			rest.setRequestHeader(HTTPHEADER_CONTENT_TYPE, HTTPHEADER_VALUE_APPJSON);

			respobj = rest.getResource(resurl, HTTPHEADER_VALUE_APPJSON);
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("getResource(" + resurl + ")" + " - result = " + (respobj != null ? respobj.toString() : "null"));
		} catch (Exception e) {
			respobj = null;
			CnfgLog.error("getResource() - failed resurl=" + resurl + " with Exception: " + e.getMessage());
		}

		return respobj;
	}

	/**
	 * Calls DataManager's initRESTClient on every call, then builds a new client from a default
	 * RESTClientConfig, so each request uses its own client that the caller closes.
	 */
	public static RESTClient getRESTClient() {
		DataManager.getInstance().initRESTClient();
		RESTClientConfig config = new RESTClientConfig();
		return RESTClientFactory.getInstance().getClient(config);
	}

	/**
	 * Returns the status code reported by the client, or 500 (HTTP_INTERNAL_ERROR) when any
	 * exception is thrown, so a thrown failure looks the same as a real server 500.
	 */
	public static int createResource(String resurl, JsonObject objectIn) {
		int response_code;
		try (RESTClient rest = getRESTClient()) {
			boolean res = rest.makeTrusted(CONFIG_SERVICE_NAME);
			if (CnfgLog.isDebugEnabled())
				CnfgLog.debug("createResource() - rest.makeTrusted return: " + res);

			rest.setRequestHeader(HTTPHEADER_CACHE_CONTROL, HTTPHEADER_VALUE_NO_CACHE);
			rest.setRequestHeader(HTTPHEADER_ACCEPT, HTTPHEADER_VALUE_APPJSON);
			rest.setRequestHeader(HTTPHEADER_CONTENT_TYPE, HTTPHEADER_VALUE_APPJSON);

			response_code = rest.createResource(resurl, HTTPHEADER_VALUE_APPJSON, objectIn);

			CnfgLog.error("createResource(" + resurl + ")" + " - response code = " + response_code);
		} catch (Exception e) {
			response_code = HttpURLConnection.HTTP_INTERNAL_ERROR;

			CnfgLog.error("createResource() - failed resurl=" + resurl + " with Exception: " + e.getMessage());
		}

		return response_code;
	}

}
