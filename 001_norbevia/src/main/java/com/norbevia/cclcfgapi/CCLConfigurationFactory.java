/*
 * Reads the startup XML file once, on the first value request or an explicit init, and answers
 * parameter lookups from the parsed document. getValueElement finds an enabled parameter by name,
 * searching through nested opaque values and instances. With decrypt set, it returns a copy of the
 * value whose encrypted parts are decrypted, so the cached document stays as read. The crypto
 * session for this is built lazily and kept for later calls. Path, locale and time zone questions
 * go on to ToolkitResources.
 */
package com.norbevia.cclcfgapi;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.SAXReader;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.crconfig.data.crypto.Creator;
import com.norbevia.crconfig.data.crypto.IEncryptingSession;
import com.norbevia.i18n.ToolkitResources;

/**
 * The startup configuration, read from ../configuration/cogstartup.xml (relative to the bin
 * folder): a crn:parameters root whose crn:parameter elements (attributes name, disabled,
 * opaque) each hold a crn:value; an opaque value nests further crn:parameter and crn:instances
 * elements. getInstance() gives the shared configuration, createConfiguration() a new one.
 * Asked for clear text (decrypt), the values the configuration tool saved encrypted come back
 * decrypted through the crypto library.
 */
public class CCLConfigurationFactory implements ICCLConfiguration {

	private static final String STARTUP_FILE = "../configuration/cogstartup.xml";

	private static final Namespace nsCRN = new Namespace("crn", "http://developer.norbevia.com/schemas/crconfig/1/");

	private static final QName qnParameter = new QName("parameter", nsCRN);

	private static final QName qnValue = new QName("value", nsCRN);

	private static final QName qnInstances = new QName("instances", nsCRN);

	private static final QName qnInstance = new QName("instance", nsCRN);

	private static final String SECURE_SCHEME = "https:";

	/**
	 * Created at class load: getInstance always returns this one object, while createConfiguration
	 * gives a separate one with its own document and crypto session.
	 */
	private static CCLConfigurationFactory m_instance = new CCLConfigurationFactory();

	/**
	 * Null until init succeeds; getValueElement checks it under the object's lock and calls init
	 * while it is still null.
	 */
	private Document m_startupDoc = null;

	/**
	 * Built the first time an encrypted value is met, then reused for later values on this object.
	 */
	private IEncryptingSession m_session = null;

	public static CCLConfigurationFactory getInstance() {
		return m_instance;
	}

	public static ICCLConfiguration createConfiguration() {
		return new CCLConfigurationFactory();
	}

	public synchronized void init() throws CCLConfigurationException {
		File startupFile = new File(resolveEffectivePath(STARTUP_FILE));
		if (!startupFile.isFile()) {
			throw new CCLConfigurationException(CCLConfigurationException.STARTUP_FILE_NOT_FOUND);
		}
		SAXReader reader = new SAXReader();
		try {
			// m_startupDoc is assigned only on success, so a failed re-read leaves any earlier
			// document in place.
			m_startupDoc = reader.read(startupFile);
		} catch (DocumentException e) {
			throw new CCLConfigurationException(CCLConfigurationException.STARTUP_FILE_INVALID);
		}
	}

	public String getValue(String name, boolean decrypt) throws CCLConfigurationException {
		Element value = getValueElement(name, decrypt);
		if (null == value) {
			// A missing or disabled parameter, or one without a value element, gives "" rather
			// than null.
			return "";
		}
		return value.getText();
	}

	public synchronized Element getValueElement(String name, boolean decrypt) throws CCLConfigurationException {
		if (null == m_startupDoc) {
			init();
		}
		Element parameter = findParameter(m_startupDoc.getRootElement(), name);
		if (null == parameter) {
			return null;
		}
		Element value = parameter.element(qnValue);
		if (!decrypt || null == value) {
			return value;
		}
		// Decryption works on a copy so the cached document keeps the encrypted text; every call
		// with decrypt set decrypts again.
		value = value.createCopy();
		decryptValues(value);
		return value;
	}

	/**
	 * Puts each value stored encrypted (encrypted="true") in the element or under it back in
	 * clear text, as the configuration tool reads it: the text is decoded and decrypted with the
	 * crypto library's encryption session; a credential (xsi:type cfg:credential) is the XML of
	 * its credential element, any other value its text. A value that cannot be decrypted is an
	 * error (VALUE_ENCRYPTED).
	 */
	private void decryptValues(Element element) throws CCLConfigurationException {
		// For anything but an encrypted value, the method recurses into the children, which
		// reaches encrypted values nested in opaque parameters. An encrypted value's own children
		// are not searched.
		if (!qnValue.equals(element.getQName()) || !"true".equalsIgnoreCase(element.attributeValue("encrypted"))) {
			for (Iterator it = element.elements().iterator(); it.hasNext();) {
				decryptValues((Element) it.next());
			}
			return;
		}
		try {
			if (null == m_session) {
				// named as the logging library names itself to the crypto library (not CAMconfig,
				// which would make a server's crypto library take itself for the configuration tool)
				CAMFactory factory = new CAMFactory();
				factory.initialize("<initializeDocument><serviceID>IPF</serviceID></initializeDocument>".getBytes("UTF-8"));
				m_session = Creator.createEncryptingSession(factory);
			}
			// The text is first decoded, and the resulting bytes are decrypted and then read as
			// UTF-8.
			String clear = new String(m_session.decryptData(m_session.decode(element.getText())), "UTF-8");
			// The encrypted marker and the old text are removed before the clear content goes in,
			// so the result no longer looks encrypted.
			element.remove(element.attribute("encrypted"));
			element.clearContent();
			if ("cfg:credential".equals(element.attributeValue("type"))) {
				// A credential's clear text is parsed as an XML document and its root element is
				// moved under the value; text that is not well formed ends in VALUE_ENCRYPTED like
				// any other failure.
				element.add(DocumentHelper.parseText(clear).getRootElement().detach());
			} else {
				element.setText(clear);
			}
		} catch (Exception e) {
			// Every failure, factory setup and UTF-8 conversion included, maps to this one code.
			// If setup failed, m_session stays null and the next encrypted value tries again.
			throw new CCLConfigurationException(CCLConfigurationException.VALUE_ENCRYPTED);
		}
	}

	/**
	 * Looks for an enabled parameter of the given name among the children of the element first,
	 * then inside their opaque values and instances, in document order.
	 */
	private static Element findParameter(Element parent, String name) {
		if (null == parent) {
			return null;
		}
		for (Iterator it = parent.elements(qnParameter).iterator(); it.hasNext();) {
			Element parameter = (Element) it.next();
			// The first direct child with the name decides: if it is disabled, the search ends
			// with null and deeper parameters of that name are not looked at.
			if (name.equals(parameter.attributeValue("name"))) {
				if ("true".equalsIgnoreCase(parameter.attributeValue("disabled"))) {
					return null;
				}
				return parameter;
			}
		}
		for (Iterator it = parent.elements(qnParameter).iterator(); it.hasNext();) {
			Element parameter = (Element) it.next();
			// A disabled parameter also hides everything nested in its value.
			if ("true".equalsIgnoreCase(parameter.attributeValue("disabled"))) {
				continue;
			}
			// element(qnValue) is null for a parameter without a value; the null check at the top
			// of the method returns null for it.
			Element found = findParameter(parameter.element(qnValue), name);
			if (null != found) {
				return found;
			}
		}
		for (Iterator it = parent.elements(qnInstances).iterator(); it.hasNext();) {
			Element instances = (Element) it.next();
			for (Iterator instIt = instances.elements(qnInstance).iterator(); instIt.hasNext();) {
				// Each instance element is searched like a parameters container, so its
				// crn:parameter children and their nested values are reached.
				Element found = findParameter((Element) instIt.next(), name);
				if (null != found) {
					return found;
				}
			}
		}
		return null;
	}

	public String resolveEffectivePath(String path) {
		return ToolkitResources.convertToAbsolutePath(path);
	}

	/**
	 * Maps a locale to the content locale it stands for, in the normalized form ("en_US" gives
	 * "en-us"). A locale the product does not list is replaced by the default locale of its
	 * language ("de_AT" gives "de-de") when useDefault is set, else it is an error.
	 */
	public String mapContentLocale(String locale, boolean useDefault) throws CCLConfigurationException {
		String normalized = normalizeLocale(locale);
		if (ToolkitResources.validateLocaleId(normalized)) {
			return normalized;
		}
		if (!useDefault) {
			throw new CCLConfigurationException(CCLConfigurationException.UNKNOWN_LOCALE);
		}
		int langEnd = normalized.indexOf('-');
		// With "de-at", langEnd is 2 and the language is "de"; a locale without '-' is taken whole
		// as the language.
		String language = (langEnd < 0) ? normalized : normalized.substring(0, langEnd);
		// The language's default locale name is normalized the same way, so the result has the
		// form of a listed locale.
		return normalizeLocale(ToolkitResources.getDefaultLocaleForCurrentLocale(language).getName());
	}

	public String normalizeLocale(String locale) throws CCLConfigurationException {
		return ToolkitResources.normalizeLocaleIdentifier(locale);
	}

	/**
	 * Internal SSL is on when the internal dispatcher is addressed with https.
	 */
	public boolean isInternalSSL() throws CCLConfigurationException {
		// A missing internalDispatcher parameter gives "", which never starts with "https:", so
		// SSL counts as off; the lowercasing makes the comparison ignore case.
		return getValue("internalDispatcher", false).toLowerCase().startsWith(SECURE_SCHEME);
	}

	public Map getTimeZones(String locale) throws CCLConfigurationException {
		return ToolkitResources.getTimeZoneDescriptions(normalizeLocale(locale));
	}
}
