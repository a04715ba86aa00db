/*
 * Fetches "/bi/health" from each URL returned by getURIListOfCM through
 * VerifyHTTPClient.getResource. Each URL and its JSON reply go to info; a null reply adds two
 * lines to errors.
 */
package com.norbevia.crconfig.data.verification;

import com.norbevia.crconfig.data.CnfgDataUtils;
import com.ibm.bi.json.JsonObject;

import java.net.URL;
import java.util.ArrayList;

/**
 * This class provides URL connection verification
 */
public class VerifyURLConnection {
	private String BI_HEALTH_PATH = "/bi/health";

	public void checkCMURLs(ArrayList<String> errors, ArrayList<String> info) {
		ArrayList<URL> cmURLs = CnfgDataUtils.getURIListOfCM();

		info.add("Check CMs health.");
		// checking health of listed CM
		for (URL url : cmURLs) {
			// Plain string concatenation, so a URL that ends in "/" produces a double slash before
			// "bi/health".
			String curl = url + BI_HEALTH_PATH;
			JsonObject jsonResp = VerifyHTTPClient.getResource(curl);
			if (jsonResp != null) {
				info.add("Checking url: " + curl);
				info.add("Result: " + jsonResp.toString());
			} else {
				errors.add("Checking url: " + curl);
				errors.add("Result: The url is not accessible.");
			}
		}
	}
}
