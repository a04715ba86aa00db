/*
 * Gathers in one place the fixed strings for element names, action values, display types, object
 * classes, search path delimiters and query property names. Code that reads or writes these
 * documents compares against these spellings, so changing a value changes what is accepted on the
 * wire. Several constants hold the same text under different names: ObjectClass and
 * Property_objectClass, Ancestors and Property_ancestors, SearchPath and Property_searchPath, Name
 * and Property_name, and Namespace and CAMCredential_Namespace.
 */
package com.norbevia.CAM_AAA.authentication.proxy;

/**
 * Element, attribute, action and property names of the documents the proxy reads and writes.
 */
class XmlTag
{
	// Documents and their parts
	public static final String AuthenticateDocument = "authenticateDocument";
	public static final String BiBusHeader = "biBusHeader";
	public static final String AdditionalInfo = "additionalInfo";
	public static final String TypedLogger = "typedLogger";
	public static final String Ancestors = "ancestors";
	public static final String Value = "value";
	public static final String Item = "item";
	public static final String ObjectClass = "objectClass";
	public static final String SearchPath = "searchPath";
	public static final String Title = "title";
	public static final String ProductLocale = "productLocale";
	public static final String ContentLocale = "contentLocale";
	public static final String Tracking = "tracking";
	public static final String HopCount = "hopCount";
	public static final String RequestContext = "requestContext";
	public static final String SessionContext = "sessionContext";
	public static final String StepContext = "stepContext";
	public static final String Visa = "visa";
	public static final String ProviderSpecificData = "providerSpecificData";
	public static final String HashCode = "hashCode";
	public static final String PassportID = "passportID";
	/**
	 * CAMCredential holds "credential", not the constant's own name; CAMCredentials holds the
	 * plural.
	 */
	public static final String CAMCredential = "credential";
	public static final String CAMCredentials = "credentials";
	public static final String Empty = "";
	/**
	 * Spelled the way Boolean.toString prints true, so a string comparison with a flag's text form
	 * matches.
	 */
	public static final String True = "true";

	// Namespace configuration
	public static final String ID = "id";
	/**
	 * Name holds the same text as Property_name, so the two cannot be told apart by value.
	 */
	public static final String Name = "name";
	public static final String AuthModule = "authModule";
	public static final String Version = "version";

	// Startup configuration
	public static final String ServerLocale = "serverLocale";

	// Credential, form field and hidden field names
	public static final String CAMCredential_Namespace = "namespace";
	public static final String CAMNamespace = "CAMNamespace";
	public static final String CAMCheckGateway = "CAMCheckGateway";
	/**
	 * The value ends in lower-case "action" while the constant name has a capital A; the value is
	 * what gets matched.
	 */
	public static final String h_CAM_Action = "h_CAM_action";

	// Actions
	public static final String Logon = "logon";
	public static final String LogonAs = "logonAs";
	public static final String Logoff = "logoff";
	public static final String LogonExpired = "logonExpired";
	public static final String GenerateCredential = "generateCredential";
	/**
	 * The short constant name stands for the full action string "generateTrustedCredential".
	 */
	public static final String GenerateTC = "generateTrustedCredential";

	// Display object types
	public static final String DisplayType_text = "text";
	public static final String DisplayType_textnoecho = "textnoecho";
	public static final String DisplayType_verifytextnoecho = "verifytextnoecho";
	public static final String DisplayType_display = "display";
	public static final String DisplayType_singleselect = "singleselect";
	public static final String DisplayType_multiselect = "multiselect";
	public static final String DisplayType_hidden = "hidden";

	// Object classes
	public static final String Namespace = "namespace";
	/**
	 * Namespace, the object class, holds the same "namespace" text as CAMCredential_Namespace.
	 */
	public static final String NamespaceFolder = "namespaceFolder";
	public static final String Account = "account";
	public static final String Group = "group";
	public static final String Role = "role";
	public static final String BaseClass = "baseClass";

	// Search paths: CAMID("...") or CAMID('...'); a delimiter inside the ID is doubled
	public static final String CAMID_SearchPathStart = "CAMID(\"";
	/**
	 * The start and end strings must be used as matching pairs: a path opened with CAMID(" closes
	 * with "), and one opened with CAMID(' closes with ').
	 */
	public static final String CAMID_SearchPathEnd = "\")";
	public static final String CAMID_SearchPathStart2 = "CAMID('";
	public static final String CAMID_SearchPathEnd2 = "')";
	/**
	 * Each delimiter pairs with its doubled form. For example, an ID a"b in the double-quoted form
	 * is written CAMID("a""b"), and an ID a'b in the single-quoted form is written CAMID('a''b').
	 */
	public static final String CAMID_CharacterQuote = "\"";
	public static final String CAMID_CharacterQuoteEncoded = "\"\"";
	public static final String CAMID_CharacterApostrophe = "'";
	public static final String CAMID_CharacterApostropheEncoded = "''";

	// Query properties; Property_ALL stands for all of them
	public static final String Property_ALL = "ALL";
	/**
	 * Property names match the property spellings exactly; contentLocale and productLocale also
	 * repeat the document tags ContentLocale and ProductLocale.
	 */
	public static final String Property_hasChildren = "hasChildren";
	public static final String Property_defaultName = "defaultName";
	public static final String Property_name = "name";
	public static final String Property_objectClass = "objectClass";
	public static final String Property_ancestors = "ancestors";
	public static final String Property_searchPath = "searchPath";
	public static final String Property_defaultDescription = "defaultDescription";
	public static final String Property_description = "description";
	public static final String Property_businessPhone = "businessPhone";
	public static final String Property_contentLocale = "contentLocale";
	public static final String Property_email = "email";
	public static final String Property_faxPhone = "faxPhone";
	public static final String Property_givenName = "givenName";
	public static final String Property_homePhone = "homePhone";
	public static final String Property_mobilePhone = "mobilePhone";
	public static final String Property_pagerPhone = "pagerPhone";
	public static final String Property_postalAddress = "postalAddress";
	public static final String Property_productLocale = "productLocale";
	public static final String Property_surname = "surname";
	public static final String Property_userName = "userName";
	public static final String Property_userPassword = "userPassword";
	public static final String Property_capabilities = "capabilities";
	public static final String Property_members = "members";
	public static final String Property_securityMembers = "securityMembers";
	public static final String Property_distributionMembers = "distributionMembers";
	public static final String Property_parameters = "parameters";
}
