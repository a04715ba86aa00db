/*
 * Calls the proxy's static entry points as the host would and checks the codes and XML they
 * return. The class setup initializes and configures the proxy once for all tests, and terminate()
 * runs after them all. Each test builds an authenticate document with logon(). A return code of 0
 * means success. The expected texts depend on the example provider's users, groups and messages.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The host's calls on the proxy, with the install tree's AAA.properties and namespace
 * configuration (the example namespace and listener).
 */
class CustomProviderProxyTest {

	/**
	 * Initialize must come before Configure, and every test relies on this shared, configured
	 * state. The namespace file is read relative to the working directory.
	 */
	@BeforeAll
	static void initializeAndConfigure() throws Exception {
		// the startup configuration and AAA.properties are read relative to the install tree's bin folder
		System.setProperty("COG_EXEC_PATH", "../install/bin");
		StringBuffer error = new StringBuffer();
		assertEquals(0, CustomProviderProxy.pCAM_AAA_Initialize("", error));
		String configuration = new String(Files.readAllBytes(Paths.get("../install/configuration/AAA_namespace.xml")), "UTF-8");
		StringBuffer attributes = new StringBuffer();
		// The configuration error text becomes the assertion message, and the returned attributes
		// must include a namespace item.
		assertEquals(0, CustomProviderProxy.pCAM_AAA_Configure(configuration, null, attributes, error), error.toString());
		assertTrue(attributes.toString().contains("<item xsi:type=\"cm:namespace\">"));
	}

	@AfterAll
	static void terminate() {
		assertEquals(0, CustomProviderProxy.pCAM_AAA_Terminate("", new StringBuffer()));
	}

	/**
	 * Builds a logon request under passport p1 whose form fields always name the Example
	 * namespace. A null userID leaves out both the username and password fields. The values are
	 * pasted into the XML unescaped, so they must contain no markup characters.
	 */
	private static String logon(String userID, String password) {
		String fields = "<item><name>CAMNamespace</name><value>Example</value></item>";
		if (userID != null)
			fields += "<item><name>CAMUsername</name><value>" + userID + "</value></item>"
				+ "<item><name>CAMPassword</name><value>" + password + "</value></item>";
		return "<authenticateDocument passportID=\"p1\">"
			+ "<bus:biBusHeader xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">"
			+ "<CAM><CAMPassport><id>p1</id></CAMPassport><action>logon</action></CAM>"
			+ "<bus:hdrSession><bus:formFieldVars>" + fields + "</bus:formFieldVars></bus:hdrSession>"
			+ "</bus:biBusHeader></authenticateDocument>";
	}

	@Test
	void rightCredentialsGiveAVisa() {
		StringBuffer response = new StringBuffer();
		assertEquals(0, CustomProviderProxy.pCAM_AAA_Authenticate(logon("alice", "wonderland"), response));
		String visa = response.toString();
		// Because contains() checks one unbroken string, the user object must directly follow the
		// visa object, and Authors must come right before Readers.
		assertTrue(visa.contains("<object id=\"p1\" class=\"visa\"><object id=\"Example:u:alice\" class=\"user\"/>"), visa);
		assertTrue(visa.contains("<object id=\"Example:g:Authors\" class=\"group\"/><object id=\"Example:g:Readers\" class=\"group\"/>"), visa);
	}

	@Test
	void wrongCredentialsAskAgain() {
		StringBuffer response = new StringBuffer();
		// A wrong password gives -36 with a recoverable error, the invalid-credentials message and
		// a CAMPassword field to fill in again, but no visa.
		assertEquals(-36, CustomProviderProxy.pCAM_AAA_Authenticate(logon("alice", "guess"), response));
		String answer = response.toString();
		assertTrue(answer.contains(">camAuthUserRecoverable<"), answer);
		assertTrue(answer.contains("The user ID or password is not valid."), answer);
		assertTrue(answer.contains(">CAMPassword</name>"), answer);
		assertTrue(!answer.contains("<visa"), answer);
	}

	@Test
	void missingCredentialsGiveThePrompt() {
		StringBuffer response = new StringBuffer();
		// Missing credentials give the same -36 code, but the response is a prompt, and each type
		// element must sit directly before its name element.
		assertEquals(-36, CustomProviderProxy.pCAM_AAA_Authenticate(logon(null, null), response));
		String prompt = response.toString();
		assertTrue(prompt.contains("<type xsi:type=\"xsd:string\" xml:space=\"preserve\">text</type>"
			+ "<name xsi:type=\"xsd:string\" xml:space=\"preserve\">CAMUsername</name>"), prompt);
		assertTrue(prompt.contains("<type xsi:type=\"xsd:string\" xml:space=\"preserve\">textnoecho</type>"
			+ "<name xsi:type=\"xsd:string\" xml:space=\"preserve\">CAMPassword</name>"), prompt);
		// the proxy adds the namespace and the action as hidden fields for the answer
		assertTrue(prompt.contains("<type xsi:type=\"xsd:string\" xml:space=\"preserve\">hidden</type>"
			+ "<name xsi:type=\"xsd:string\" xml:space=\"preserve\">CAMNamespace</name>"), prompt);
	}

	@Test
	void searchUnderTheNamespaceReturnsTheProvidersObjects() {
		StringBuffer visa = new StringBuffer();
		// The whole visa response is passed on as the caller's identity for the search.
		assertEquals(0, CustomProviderProxy.pCAM_AAA_Authenticate(logon("bob", "builder"), visa));
		StringBuffer results = new StringBuffer();
		StringBuffer error = new StringBuffer();
		String query = "<query><searchPath>CAMID(\"Example\")//*</searchPath>"
			+ "<properties><item>searchPath</item><item>defaultName</item></properties></query>";
		assertEquals(0, CustomProviderProxy.pCAM_AAA_Search(visa.toString(), query, results, error), error.toString());
		String found = results.toString();
		// Four objects are expected, and quotes inside search paths come back escaped as &quot;.
		assertTrue(found.contains("SOAP-ENC:arrayType=\"cm:baseClass[4]\""), found);
		assertTrue(found.contains("<item xsi:type=\"cm:account\"><searchPath xsi:type=\"cm:stringProp\">"
			+ "<value xsi:type=\"xsd:string\" xml:space=\"preserve\">CAMID(&quot;Example:u:bob&quot;)</value></searchPath>"
			+ "<defaultName xsi:type=\"cm:tokenProp\"><value xsi:type=\"xsd:string\" xml:space=\"preserve\">Bob Mason</value></defaultName></item>"), found);
		assertTrue(found.contains("CAMID(&quot;Example:g:Readers&quot;)"), found);
	}

	@Test
	void searchOfANamespaceNotConfiguredIsAnError() {
		StringBuffer visa = new StringBuffer();
		assertEquals(0, CustomProviderProxy.pCAM_AAA_Authenticate(logon("alice", "wonderland"), visa));
		StringBuffer results = new StringBuffer();
		StringBuffer error = new StringBuffer();
		String query = "<query><searchPath>CAMID(\"Other\")//*</searchPath></query>";
		// A namespace that is not configured gives -38, nothing is written to the results, and the
		// error text escapes its apostrophes.
		assertEquals(-38, CustomProviderProxy.pCAM_AAA_Search(visa.toString(), query, results, error));
		assertEquals(0, results.length());
		assertTrue(error.toString().contains("CAM-AAA-0102 The namespace &apos;Other&apos; is not available."), error.toString());
	}

	@Test
	void theConfiguredListenerHearsTheLogon() throws Throwable {
		String event = "<authenticateDocument>"
			+ "<bus:biBusHeader xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\">"
			+ "<CAM><CAMPassport><id>p2</id></CAMPassport><action>logon</action></CAM></bus:biBusHeader>"
			+ "<credential><namespace>Example</namespace><username>alice</username></credential>"
			+ "</authenticateDocument>";
		PrintStream out = System.out;
		ByteArrayOutputStream heard = new ByteArrayOutputStream();
		// The listener reports on standard output, so the output is captured here. The finally
		// block restores System.out even if the call throws, so later tests print normally.
		System.setOut(new PrintStream(heard, true));
		try {
			// This event carries passport p2 and a credential element instead of form fields.
			CustomProviderProxy.AuthenticationEvent(event);
		} finally {
			System.setOut(out);
		}
		assertTrue(heard.toString().contains("ExampleListener: logon of 'alice' in namespace 'Example', passport p2"), heard.toString());
	}
}
