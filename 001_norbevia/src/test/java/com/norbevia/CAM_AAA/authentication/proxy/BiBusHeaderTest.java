/*
 * Round-trip tests of BiBusHeader. A header is filled through its fields and add methods, written
 * with toString() and read back with readFromXML() into a new header, whose getters must return
 * the same values.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class BiBusHeaderTest {

	/**
	 * A header written by toString reads back the same; trusted environment variables travel only
	 * inside the security blob.
	 */
	@Test
	void headerReadsBackWhatItWrites() {
		BiBusHeader header = new BiBusHeader();
		header.m_action = "logon";
		header.m_passportID = "p9";
		header.addCredential("username", "alice");
		header.addTrustedEnvVar("REMOTE_USER", "alice");
		header.addFormFieldVar("CAMNamespace", "Example", null);
		// The ampersand checks that cookie values are escaped when written and unescaped when
		// read.
		header.addCookieVar("session", "a&b");
		String text = header.toString();
		// The trusted variable's name must not appear as plain text anywhere in the written
		// header.
		assertEquals(-1, text.indexOf("REMOTE_USER"));

		BiBusHeader read = new BiBusHeader();
		read.readFromXML(text);
		assertEquals("logon", read.getAction());
		assertEquals("p9", read.getPassportID());
		assertArrayEquals(new String[] { "alice" }, read.getCredentialValue("username"));
		assertArrayEquals(new String[] { "alice" }, read.getTrustedEnvVarValue("REMOTE_USER"));
		assertArrayEquals(new String[] { "Example" }, read.getFormFieldValue("CAMNamespace"));
		assertArrayEquals(new String[] { "a&b" }, read.getCookieValue("session"));
		// When read back, the trusted variable is found only among the trusted variables, not
		// among the ordinary environment variables.
		assertNull(read.getEnvVarValue("REMOTE_USER"));
	}

	/** A trusted signon's reply carries the trusted credentials, also when there are no others. */
	@Test
	void trustedCredentialsAreWrittenWithoutOtherCredentials() {
		BiBusHeader header = new BiBusHeader();
		// No ordinary credential is added, so only the trusted one can supply the username read
		// back.
		header.addTrustedCredential("username", "bob");

		BiBusHeader read = new BiBusHeader();
		read.readFromXML(header.toString());
		assertArrayEquals(new String[] { "bob" }, read.getCredentialValue("username"));
	}
}
