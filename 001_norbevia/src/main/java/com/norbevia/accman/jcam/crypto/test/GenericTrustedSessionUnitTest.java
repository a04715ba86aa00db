/*
 * Creates a trust token over a fixed capabilities document through a GenericTrustedSession, then
 * checks that the token verifies. It then alters one byte of the token and checks that
 * verification now fails. The method returns -1 when initialization, session creation, token
 * creation or either verification throws, and 0 otherwise. Pass or fail is only printed, not
 * returned.
 */
package com.norbevia.accman.jcam.crypto.test;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.xml.GenericTrustedSession;

public class GenericTrustedSessionUnitTest {

    /**
     * The capabilities XML is converted with getBytes each time, so creation and both
     * verifications use the same default-charset bytes.
     */
    private static final String CAPABILITIES_XML = "<userCapabilities> \n" +
			"<item>canUseNorbeviaViewer</item>\n" +
			"<item>canUseHTML</item>\n" +
			"<item>canUseReportStudio</item>\n" +
			"<item>canUseReportStudioFileManagement</item>\n" +
			"<item>canUseUserDefinedSQL</item>\n" +
    	"</userCapabilities>";
	
    public int testGenericTrustedSession()
    {
        
        CAMFactory cf = new CAMFactory();
        try {
            cf.initialize("<initializeDocument><serviceID>CAM</serviceID></initializeDocument>".getBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
            System.out.println("\n");
            return -1;
        }
        
		GenericTrustedSession gts = null;
		try {
			gts = cf.createGenericTrustedSession();
		} catch (Exception e1) {
            e1.printStackTrace();
            System.out.println("\n");
            return -1;
		} 
		
		byte[] token = null;
		try {
			// The token is created over the capabilities bytes and must later be verified against
			// those same bytes.
			token = gts.createTrustToken(CAPABILITIES_XML.getBytes());
		} catch (CAMCryptoException e) {
            e.printStackTrace();
            System.out.println("\n");
            return -1;
		}
        
		boolean bReturn = false;
		try {
			bReturn = gts.verifyTrustToken(token, CAPABILITIES_XML.getBytes());
		} catch (CAMCryptoException e) {
            e.printStackTrace();
            System.out.println("\n");
            return -1;
		}
		if (bReturn)
		{
			System.out.println("GenericTrustedSessionTest: Postive Token Test: OK");
		} else {
			System.out.println("GenericTrustedSessionTest: Postive Token Test: FAIL");
		}

		// Change the token and test
		token[3] = 'x';
		try {
			bReturn = gts.verifyTrustToken(token, CAPABILITIES_XML.getBytes());
		} catch (CAMCryptoException e) {
            e.printStackTrace();
            System.out.println("\n");
            return -1;
		}
		// This branch passes on !bReturn, the reverse of the first check, even though both print
		// the same "Postive Token Test" label.
		if (!bReturn)
		{
			System.out.println("GenericTrustedSessionTest: Postive Token Test: OK");
		} else {
			System.out.println("GenericTrustedSessionTest: Postive Token Test: FAIL");
		}
    	
    	// The method returns 0 whether either check printed OK or FAIL; only exceptions produce
    	// -1.
    	return 0;
    }
}
