package com.norbevia.crconfig.data;

/**
 * Abstract with no abstract methods, so nothing creates a bare instance. A subclass can name the
 * protected constants without the class prefix, and classes in the same package reach them too;
 * public ones are visible everywhere.
 */
public abstract class Constants {

	// identifier names used to find the messages files
	public static final String CNFG_ID = "cogconfig";
	// messages id names used to identify keys of the properties file
	public static final String CNFG_MSG_BASE_NAME = "cogconfig";
	/**
	 * CNFG_ID and CNFG_MSG_BASE_NAME above hold the same text, so changing one without the other
	 * splits the identifier from the messages base name.
	 */
	public static final String MCF_MSG_BASE_NAME = "config";
	public static final String WIZARD_MSG_BASE_NAME = "config_wizard";
	
	// locations of required files
	protected static final String UI_DOC_FILENAME = "/config/config_su_ui.xml";
	/**
	 * The two backup paths use the same file names as STARTUP_DOC_FILENAME and LOCALE_DOC_FILENAME
	 * below but a different directory, so renaming a file means editing both constants.
	 */
	protected static final String BACKUP_STARTUP_DOC_FILENAME = "/config/cogstartup.xml";
	protected static final String BACKUP_LOCALE_DOC_FILENAME = "/config/coglocale.xml";
	/**
	 * Paths starting with ../ are relative, so where they point depends on the directory they are
	 * resolved against, not on this class.
	 */
	protected static final String STARTUP_DOC_FILENAME = "../configuration/cogstartup.xml";
	protected static final String LOCALE_DOC_FILENAME = "../configuration/coglocale.xml";
	protected static final String TOMCAT_CONF_FILENAME = "../tomcat/conf/server.xml";
	/**
	 * Sits one level above the working directory rather than inside ../configuration like the
	 * startup and locale documents.
	 */
	protected static final String CMPLST_FILENAME = "../cmplst.txt";
	protected static final String WIZARD_UI_DOC_FILENAME = "/config/wizard_ui_doc.xml";
	/**
	 * Unlike the other locations this is a bare file name with no directory part, so whatever uses
	 * it must supply the directory.
	 */
	protected static final String CONFIG_SCHEMA_FILENAME = "cogstartup.xsd";
	public static final String HELP_DOCS_DIRECTORY = "../webcontent/documentation";
	/**
	 * The lock file, CONFIGURATION_DIRECTORY and STARTUP_DOC_FILENAME all spell out
	 * ../configuration as separate literals. Moving that directory means changing all three, or
	 * the lock would sit beside a different startup file.
	 */
	public static final String STARTUP_LOCK_FILENAME = "../configuration/cogstartup.lock";
	public static final String CONFIGURATION_DIRECTORY = "../configuration";

	protected static final String CRN_GLOBALCONFIG_LOCAL_PARM = "local";

	protected static final int BUFFERSIZE = 4096;

	// schema global info
	public static final String W3C_SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";
	/**
	 * A prefix is only a label; namespace-aware XML matching compares the namespace URI it is
	 * bound to, so xsd here pairs with W3C_SCHEMA_NS above.
	 */
	public static final String W3C_SCHEMA_NS_PREFIX = "xsd";
	// schema global info
	public static final String CONFIG_SCHEMA_NS = "http://developer.norbevia.com/schemas/configparams/XMLSchema/1/";
	/**
	 * Bound to CONFIG_SCHEMA_NS; like xsd, the prefix text can change without affecting a
	 * namespace-aware match as long as the binding moves with it.
	 */
	protected static final String CONFIG_SCHEMA_NS_PREFIX = "cfg";

	protected static final String W3C_SCHEMA_INST_NS = "http://www.w3.org/2001/XMLSchema-instance";
	/**
	 * The schema-instance namespace with its usual xsi prefix; schemaLocation in
	 * CNFG_SCHEMA_LOC_TAG below is an attribute defined in this namespace by the XML Schema
	 * standard.
	 */
	protected static final String W3C_SCHEMA_INST_NS_PREFIX = "xsi";

	public static final String CNFG_VERSION_NS = "http://developer.norbevia.com/schemas/crconfig/1/";
	/**
	 * Pairs with CNFG_VERSION_NS above, which is a different URI from CONFIG_SCHEMA_NS, so
	 * elements in the two namespaces do not match each other.
	 */
	public static final String CNFG_VERSION_NS_PREFIX = "crn";

	public static final String CREDENTIAL_NS = "";

	protected static final String CNFG_VERSION_TAG = "version";
	protected static final String CNFG_SCHEMA_LOC_TAG = "schemaLocation";
	protected static final String CNFG_ITEM_TYPE = "arrayType";
	/**
	 * Same text as ATTRIB_ORDER further down, so either constant matches an order attribute.
	 */
	protected static final String CNFG_ITEM_ORDER = "order";

	// 'None' value for the services attribute
	protected static final String CNFG_SERVICES_NONE = "NONE";

	// Tomcat constants
	protected static final int TOMCAT_SHUTDOWN_PORT_DEFAULT = 9399;
	/**
	 * Two separate default shutdown ports; both lie inside the valid TCP range of 0 to 65535 and
	 * differ, so picking the wrong one points at a different port.
	 */
	protected static final int TOMCAT5_SHUTDOWN_PORT_DEFAULT = 9489;
	// Tomcat attribute names, spelled as in server.xml
	protected static final String TOMCAT_PORT_ATTR = "port";
	/**
	 * XML attribute names are case-sensitive, so mixed-case values such as SSLEnabled and
	 * SSLImplementation must keep their exact case to match the attributes in server.xml.
	 */
	protected static final String TOMCAT_REDIRECT_ATTR = "redirectPort";
	protected static final String TOMCAT_CLASSNAME_ATTR = "className";
	protected static final String TOMCAT_SHUTDOWN_ATTR = "shutdown";
	protected static final String TOMCAT_PROTOCOL_ATTR = "protocol";
	protected static final String TOMCAT_SECURE_ATTR = "secure";
	protected static final String TOMCAT_SSLENABLED_ATTR = "SSLEnabled";
	protected static final String TOMCAT_SSLIMPLEMENTATION_ATTR = "SSLImplementation";
	protected static final String TOMCAT_SCHEME_ATTR = "scheme";
	protected static final String TOMCAT_ADDRESS_ATTR = "address";

	protected static final String TOMCAT_MINPROCESSOR_ATTR = "minProcessors";
	protected static final String TOMCAT_MAXPROCESSOR_ATTR = "maxProcessors";
	protected static final String TOMCAT_ENABLELOOCKUPS_ATTR = "enableLookups";
	protected static final String TOMCAT_ACCEPTCOUNT_ATTR = "acceptCount";
	protected static final String TOMCAT_DEBUG_ATTR = "debug";
	protected static final String TOMCAT_CONNECTIONTIMEOUT_ATTR = "connectionTimeout";
	protected static final String TOMCAT_USEURIVALIDATIONHACK_ATTR = "useURIValidationHack";
	protected static final String TOMCAT_DISABLEUPLOADTIMEOUT_ATTR = "disableUploadTimeout";

	/**
	 * Capitalised, and XML element names are case-sensitive, so a lowercase connector element
	 * would not match.
	 */
	protected static final String TOMCAT_CONNECTOR_ELEM = "Connector";

	// check SSL
	public static final String CHECKSSL_URI_SCHEME_SECURE = "https://";
	public static final String CHECKSSL_URI_SCHEME_NONSECURE = "http://";

	// host names
	public static final String HOSTNAME_LOCALHOST = "localhost";

	// defined dtd attribute list
	public static final String ATTRIB_NAME = "name";
	/**
	 * Same text as SU_ATT_TYPE and ELEM_TYPE, so a type attribute and a type element share this
	 * value.
	 */
	protected static final String ATTRIB_TYPE = "type";
	protected static final String ATTRIB_DEFAULT_VALUE = "default";
	protected static final String ATTRIB_MANDATORY = "mandatory";
	protected static final String ATTRIB_ENCRYPTED = "encrypted";
	protected static final String ATTRIB_LABEL = "label";
	protected static final String ATTRIB_DESC = "description";
	protected static final String ATTRIB_HELP = "help";
	protected static final String ATTRIB_DOCLINK = "doclink";
	protected static final String ATTRIB_GROUPLABEL = "groupLabel";
	protected static final String ATTRIB_VALUE = "value";
	protected static final String ATTRIB_ORDER = "order";
	protected static final String ATTRIB_DEPENDENCY = "dependency";
	protected static final String ATTRIB_INVOKEMETHOD = "invokeMethod";
	protected static final String ATTRIB_INVOKEDEFAULTMETHOD = "invokeDefaultMethod";
	protected static final String ATTRIB_USELABEL = "useLabel";
	protected static final String ATTRIB_UNITS = "units";
	protected static final String ATTRIB_MODE = "mode";
	/**
	 * The value is pathExists; documents are matched on this text, not on the constant's name.
	 */
	protected static final String ATTRIB_FILEEXISTS = "pathExists";
	protected static final String ATTRIB_PATHREQUIRED = "pathRequired";
	protected static final String ATTRIB_PATH = "path";
	protected static final String ATTRIB_RESTARTONCHANGE = "restartOnChange";
	protected static final String ATTRIB_SERVICE = "service";
	protected static final String ATTRIB_SERVICETYPE = "serviceType";
	protected static final String ATTRIB_UNREGISTERONDELETE = "unregisterOnDelete";
	protected static final String ATTRIB_LENGTH = "length";
	protected static final String ATTRIB_MINLENGTH = "minLength";
	protected static final String ATTRIB_MAXLENGTH = "maxLength";
	/**
	 * These four are XML Schema facet names. For example minInclusive 1 with maxExclusive 10
	 * admits the integers 1 through 9, while minExclusive 1 would drop 1.
	 */
	protected static final String ATTRIB_MININCL = "minInclusive";
	protected static final String ATTRIB_MAXINCL = "maxInclusive";
	protected static final String ATTRIB_MINEXCL = "minExclusive";
	protected static final String ATTRIB_MAXEXCL = "maxExclusive";
	/**
	 * With MOCCURS_UNB below, the text unbounded for maxOccurs maps to -1. Since a real occurrence
	 * count is never negative, -1 cannot clash with a finite limit.
	 */
	protected static final String ATTRIB_MINOCCURS = "minOccurs";
	protected static final String ATTRIB_MAXOCCURS = "maxOccurs";
	protected static final String ATTRIB_VALIDATE = "needValidate";
	protected static final String ATTRIB_OCCURS_UNB = "unbounded";
	protected static final int MOCCURS_UNB = -1;
	protected static final String ATTRIB_OPAQUE = "opaque";
	protected static final String ATTRIB_VIEWLIST = "viewList";
	protected static final String ATTRIB_MSGBASE = "msgBase";
	protected static final String ATTRIB_ADDBLANKLINE = "addBlankLine";
	protected static final String ATTRIB_OPTION_GROUPNAME = "groupName";
	protected static final String ATTRIB_OPTION_GROUPVISIBLEON = "groupVisibleOn";
	protected static final String ATTRIB_EXTERNAL = "external";
	
	protected static final String ELEM_SECTION = "section";
	protected static final String ELEM_OPTION = "option";
	protected static final String ELEM_GROUP = "group";
	protected static final String ELEM_ENUM = "enum";
	protected static final String ELEM_ACTION = "action";
	protected static final String ELEM_PARAGRAPH = "paragraph";
	protected static final String ELEM_CONFIRMATION = "confirmation";
	/**
	 * Same text as ATTRIB_DEFAULT_VALUE and INVALID_INST_NAME_DEFAULT, so default can appear as an
	 * element name, an attribute name and an instance name.
	 */
	protected static final String ELEM_DEFAULT = "default";
	protected static final String ELEM_TYPE = "type";
	
	protected static final String ELEM_CAPTION = "caption";
	protected static final String ELEM_DIALOGTYPE = "dialogType";

	//wizard documenent information
	protected static final String WIZ_ATTRIB_COMPLEXPAGE = "complexPage";
	/**
	 * Shares its text with ELEM_GROUP and WIZ_ELEM_GROUP, and the section, option and mode wizard
	 * attributes below share theirs with the matching ELEM_ and ATTRIB_ constants.
	 */
	protected static final String WIZ_ATTRIB_GROUP = "group";
	protected static final String WIZ_ATTRIB_STYLE = "style";
	protected static final String WIZ_ATTRIB_LAYOUT = "layout";
	protected static final String WIZ_ATTRIB_PAGE = "page";
	protected static final String WIZ_ATTRIB_ISLAST = "isLast";
	protected static final String WIZ_ATTRIB_PARAMNAME = "paramName";
	protected static final String WIZ_ATTRIB_PARAMVALUE = "paramValue";
	protected static final String WIZ_ATTRIB_MAXPARAMPERPAGE = "maxParamPerPage";
	protected static final String WIZ_ATTRIB_TEMPLPARAM = "templParam";
	protected static final String WIZ_ATTRIB_OPTION = "option";
	protected static final String WIZ_ATTRIB_SECTION  = "section";
	protected static final String WIZ_ATTRIB_MODE = "mode";
	protected static final String WIZ_ATTRIB_REFID = "refID";
	protected static final String WIZ_ATTRIB_HELPFILE = "helpFile";
	protected static final String WIZ_ATTRIB_REFERENCE = "reference";
	protected static final String WIZ_ATTRIB_TRANSITWIZNAME = "transitWizName";
	protected static final String WIZ_ATTRIB_PANELCLASS = "panelClass";

	/**
	 * Same text as SU_ELEM_PARAM, so the wizard parameter element and the startup document
	 * parameter element carry one name.
	 */
	protected static final String WIZ_ELEM_PARAM = "parameter";
	protected static final String WIZ_ELEM_GROUP = "group";
	protected static final String WIZ_ELEM_WIZARD = "wizard";
	protected static final String WIZ_ELEM_PARAMREF = "paramRef";
	protected static final String WIX_ELEM_WIZARD_PAGE = "wizardPage";
	protected static final String WIZ_ELEM_COMPLEX_WIZARD_PAGE = "complexWizardPage";
	protected static final String WIZ_ELEM_OVERVIEW = "overView";
	
	protected static final String WIZ_ELEM_DEPENDENCY = "dependency";
	protected static final String WIZ_ELEM_CONDITION = "condition";
	protected static final String WIZ_ELEM_CASE = "wizCase";
	protected static final String WIZ_ELEM_OPTION = "wizOption";
	protected static final String WIZ_ELEM_ACTIONS = "actions";
	protected static final String WIZ_ELEM_TARGET = "target";
	
	/**
	 * The four page element names are distinct camel-case strings; matching with equals is
	 * case-sensitive, so entrypage would match none of them.
	 */
	protected static final String WIZ_ELEM_WIZARD_ENTRY_PAGE = "entryPage";
	protected static final String WIZ_ELEM_WIZARD_ACTION_PAGE = "actionPage";
	protected static final String WIZ_ELEM_WIZARD_SUMMARY_PAGE = "summaryPage";
	protected static final String WIZ_ELEM_WIZARD_PROPERTY_PAGE = "propertyPage";

	//wizard name
	public static final String WIZARD_TITLE = "title";
	/**
	 * WIZARD_DESC and WIZARD_HELP hold the same text as ATTRIB_DESC and ATTRIB_HELP.
	 */
	public static final String WIZARD_DESC = "description";
	public static final String WIZARD_BOTTOM = "bottom";
	public static final String WIZARD_ABOUT = "about";
	public static final String WIZARD_HELP = "help";
	//ui styles
	public static final String WIZARD_RADIOBUTTON = "radiobutton";
	public static final String WIZARD_CHECKBOX = "checkbox";
	public static final String WIZARD_COMBOBOX = "combobox";
	//parameter type for wizard
	public static final String WIZARD_PARAM_OP = "operation";
	/**
	 * The five operation values are lowercase and distinct; equals is case-sensitive, so Edit
	 * would match none of them.
	 */
	public static final String WIZARD_PARAM_EDIT = "edit";
	public static final String WIZARD_PARAM_CREATE = "create";
	public static final String WIZARD_PARAM_DELETE = "delete";
	public static final String WIZARD_PARAM_EXIT = "exit";
	public static final String WIZARD_PARAM_SWITCH = "switch";
	public static final String WIZARD_PARAM_NEWNAME = "newName";
	public static final String WIZARD_PARAM_NEWTYPE = "newType";
	public static final String WIZARD_PARAM_DELNAME = "delName";
	public static final String WIZARD_PARAM_EDITNAME = "editName";
	
	/**
	 * config is a prefix of config_context, so startsWith(WIZARD_MODE_CONFIG) is true for both
	 * modes; equals keeps them apart.
	 */
	public static final String WIZARD_MODE_CONFIG = "config";
	public static final String WIZARD_MODE_CONFIG_CONTEXT = "config_context";
	public static final String WIZARD_TYPE_CNFG = "cnfg";
	
	// XML schema types
	public static final String W3C_STRING = "string";
	/**
	 * Local names of XML Schema built-in datatypes, without a prefix. An xsd:boolean accepts the
	 * lexical forms true, false, 1 and 0.
	 */
	protected static final String W3C_BOOLEAN = "boolean";
	public static final String W3C_LONG = "long";
	/**
	 * The XML Schema int, short and byte ranges match Java's: byte is -128 to 127, short -32768 to
	 * 32767, and int a signed 32-bit value.
	 */
	protected static final String W3C_INT = "int";
	protected static final String W3C_SHORT = "short";
	protected static final String W3C_BYTE = "byte";

	/**
	 * Unsigned ranges: unsignedByte 0 to 255, unsignedShort 0 to 65535, unsignedInt 0 to
	 * 4294967295, which overflows a Java int. unsignedLong exceeds a Java long.
	 */
	protected static final String W3C_UL = "unsignedLong";
	protected static final String W3C_UI = "unsignedInt";
	protected static final String W3C_US = "unsignedShort";
	protected static final String W3C_UB = "unsignedByte";

	/**
	 * float and double are binary floating-point types; decimal holds exact decimal values of
	 * arbitrary precision.
	 */
	protected static final String W3C_FLOAT = "float";
	protected static final String W3C_DOUBLE = "double";
	protected static final String W3C_DECIMAL = "decimal";

	protected static final String W3C_INTEGER = "integer";
	/**
	 * nonPositiveInteger allows values of 0 or less and negativeInteger values below 0.
	 * nonNegativeInteger allows 0 or more and positiveInteger values above 0, so 0 passes only the
	 * two non- forms.
	 */
	protected static final String W3C_NPI = "nonPositiveInteger";
	protected static final String W3C_NI = "negativeInteger";
	protected static final String W3C_NNI = "nonNegativeInteger";
	protected static final String W3C_PI = "positiveInteger";
	public static final String W3C_URI = "anyURI";
	/**
	 * anyType is the XML Schema root type that places no restriction on content.
	 */
	protected static final String W3C_ANYTYPE = "anyType";
	protected static final String W3C_LANGUAGE = "language";

	// simple types supported by CR product
	protected static final String CFG_CRED = "credential";
	/**
	 * CFG_FONTSMAP and CFG_ALIASROOTS in this group share their text with CRN_FONTSMAP_PARM and
	 * CRN_ALIASROOTS_PARM further down.
	 */
	protected static final String CFG_FILEPATH = "filePath";
	protected static final String CFG_FOLDERPATH = "folderPath";
	public static final String CFG_LOCAL_URI = "localURI";
	protected static final String CFG_SYSTEMPWD = "systemPassword";
	protected static final String CFG_TIMEZONE = "timeZone";
	protected static final String CFG_HOSTONLY = "hostOnly";
	protected static final String CFG_LOCALHOSTONLY = "localHostOnly";
	protected static final String CFG_HOSTPORT = "hostPort";
	protected static final String CFG_HOSTPORT_URI = "hostportURI";
	protected static final String CFG_ANYPATH_URI = "anyPathURI";
	protected static final String CFG_HOSTPORTINSTANCE = "hostPortInstance";
	protected static final String CFG_FILEURI = "fileURI";
	protected static final String CFG_RELATIVEORABSOLUTEURI = "relativeOrAbsoluteURI";
	protected static final String CFG_FONTSMAP = "fontsMap";
	protected static final String CFG_FONTSEMBED = "fontsEmbed";
	public static final String CFG_COMPLEXFILEURI = "complexFileURI";
	public static final String CFG_TENANCYINFO = "tenancyInfo";
	public static final String CFG_ARRAY       = "array";
	public static final String CFG_ALIASROOTS    = "aliasRoots";
	public static final String CFG_CBSENVVAR    = "cbsEnvVar";
	protected static final String CFG_SORTEDARRAY = "sortedArray";
	public static final String CFG_PARAMETERTYPE = "parameterType";

	// Flipper names and parameters
	public static final String CNFG_FLIPPER_GRP_NAME_PARM = "configGroupName";
	/**
	 * The four flipper parameter names share the configGroup prefix with the group member names
	 * near the end.
	 */
	public static final String CNFG_FLIPPER_GRP_PSW_PARM = "configGroupPassword";
	public static final String CNFG_FLIPPER_GRP_BINDPORT_PARM = "configGroupContactPort";
	public static final String CNFG_FLIPPER_GRP_HOST_PARM = "configGroupContactHost";

	// Certificate Manager Subject Alternative Name parameters constants.
	public static final String CNFG_PARAM_SANIPADDRESS = "sanIPAddress";
	public static final String CNFG_PARAM_SANDNSNAME = "sanDNSName";
	
	public static final String CNFG_PARAM_SERVERCOMMONNAME = "serverCommonName";

	public static final String CNFG_VALUE_CAMUSER = "CAMUSER";

	// startup document elements and attributes
	protected static final String SU_ELEM_PARAMS = "parameters";
	/**
	 * Same text as WIZ_ELEM_PARAM, and SU_ATT_NAME equals ATTRIB_NAME.
	 */
	public static final String SU_ELEM_PARAM = "parameter";
	public static final String SU_ATT_NAME = "name";
	protected static final String SU_ATT_OPAQUE = "opaque";
	/**
	 * SU_ATT_OPAQUE shares its text with ATTRIB_OPAQUE.
	 */
	protected static final String SU_ATT_DISABLED = "disabled";
	public static final String SU_ELEM_VALUE = "value";
	public static final String SU_ELEM_ITEM = "item";
	protected static final String SU_ATT_TYPE = "type";
	protected static final String SU_ATT_ENCRYPTED = "encrypted";
	/**
	 * Only the word forms true and false are given here; the numeric forms 1 and 0 that
	 * xsd:boolean also allows have no constant.
	 */
	protected static final String SU_VAL_ENCRYPTED_TRUE = "true";
	protected static final String SU_VAL_ENCRYPTED_FALSE = "false";
	/**
	 * Same text as SU_VAL_ENCRYPTED_TRUE, so one string serves both attributes.
	 */
	protected static final String SU_VAL_OPAQUE_TRUE = "true";

	public static final String SU_ELEM_INSTANCES = "instances";
	public static final String SU_ELEM_INSTANCE = "instance";
	protected static final String SU_ATT_CLASS = "class";
	/**
	 * Same text as CFG_CRED above, used here as an element name.
	 */
	public static final String CFG_CRED_ELEM = "credential";
	public static final String CFG_CRED_USERNAME_ELEM = "username";
	public static final String CFG_CRED_PASSWORD_ELEM = "password";

	//copyright
	protected static final String COPYRIGHT = "\tLicensed Materials - Property of IBM\n"
			+ "\tIBM Norbevia Products: cnfg\n"
			+ "\t(C) Copyright IBM Corp. 2017\n"
			+ "\tUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/*
	 * various XML header comments
	 */
	protected static final String SU_HEADER_COMMENT = "\n"
			+ "===============================================================================================\n"
			+ COPYRIGHT 
			+ "\n"
			+ "\n"
			+ "Master configuration file for all IBM Norbevia components.\n"
			+ "===============================================================================================\n";

	// names of dispatcher
	public static final String CRN_CM_DEP = "CM";
	/**
	 * These names are uppercase and case-sensitive under equals. CRN_CM_DEP has the same text as
	 * CRN_CM_PARM further down.
	 */
	public static final String CRN_CCD_DEP = "CCD";
	public static final String CRN_BV_DEP = "BV";
	public static final String CRN_PMPSVC_DEP = "PMPSVC";
	public static final String CRN_DISP_DEP = "DISP";
	public static final String CRN_STANDALONE_DEP = "STANDALONECOMMON";
	/**
	 * FLIPPER is a prefix of FLIPPERSTANDALONE, so startsWith on FLIPPER matches both names while
	 * equals does not.
	 */
	public static final String CRN_FLIPPER_DEP = "FLIPPER";
	public static final String CRN_FLIPPERSTANDALONE_DEP = "FLIPPERSTANDALONE";
	public static final String CRN_GATE_DEP = "GATEWAY";
	public static final String CRN_JSM_DEP = "JSM";
	/**
	 * BTSV is likewise a prefix of BTSVSA.
	 */
	public static final String CRN_BTSV_DEP = "BTSV";
	public static final String CRN_BTSVSA_DEP = "BTSVSA";
	public static final String CRN_DMNETS_DEP = "DMNETS";
	/**
	 * PLANNING8 begins with CRN_PLANNING_PARM's PLANNING, so startsWith(PLANNING) matches both
	 * names.
	 */
	public static final String CRN_PLANNING_DEP = "PLANNING8";
	/**
	 * temp and data are lowercase, unlike the uppercase dispatcher names around them.
	 */
	public static final String CRN_TEMP_PARM = "temp";
	public static final String CRN_DATA_PARM = "data";

	public static final String CRN_ENCTEMPFILES_PARM = "encryptTemporaryFiles";
	public static final String CRN_FONTPATHS_PARM = "fontPaths";
	public static final String CRN_FONTSMAP_PARM = "fontsMap";
	public static final String CRN_ALIASROOTS_PARM = "aliasRoots";
	/**
	 * A value such as p1;p2 for fontPaths holds two entries split on this separator; a value with
	 * no separator is a single path.
	 */
	public static final String CRN_FONTPATHS_SEP = ";";
	public static final String CRN_BRS_PDF_EMBEDDABLEFONTS_PARM = "brsPDFEmbeddableFonts";
	public static final String CRN_BRS_PDF_NONEMBEDDABLEFONTS_PARM = "brsPDFNonEmbeddableFonts";
	public static final String CRN_RS_PDF_EMBEDDABLEFONTS_PARM = "rsPDFEmbeddableFonts";
	public static final String CRN_RS_PDF_NONEMBEDDABLEFONTS_PARM = "rsPDFNonEmbeddableFonts";

	/**
	 * Three key-file parameter names with mixed case; CSKPath starts with capitals, so it must be
	 * matched exactly.
	 */
	public static final String CRN_CSK_PATH_PARAM_NAME = "CSKPath";
	public static final String CRN_SIGNKEY_PATH_PARAM_NAME = "signKeyFile";
	public static final String CRN_ENCRYPTKEY_PATH_PARAM_NAME = "encryptKeyFile";

	// names of components
	public static final String CRN_CRYPTO_PARM = "CRYPTO";
	/**
	 * Component names mix uppercase codes such as CRYPTO with camel-case names such as
	 * serverLocale; each must be matched with its exact case.
	 */
	public static final String CRN_AAA_PARM = "AAA";
	public static final String CRN_CBS_PARAM = "CBS";
	public static final String CRN_SGW_PARAM = "SGW";
	public static final String CRN_DISP_PARM = "dispatcher";
	public static final String CRN_SERVERLOCALE_PARM = "serverLocale";
	public static final String CRN_DIGESTALGORITHM_PARM = "digestAlgorithm";
	/**
	 * Same text as CNFG_CYPTOCIPHERSUITE_PARM below, so the two constants are interchangeable in
	 * any comparison.
	 */
	public static final String CRN_COGNOSCIPHERSUITE_PARM = "norbeviaCryptoCiphersuite";
	public static final String CRN_HOSTNAME_PARM = "hostName";
	public static final String CRN_CONFIG_FLIPPERSERVER_PARM = "CFS";
	public static final String CRN_SERVERTIMEZONEID_PARM = "serverTimeZoneID";
	public static final String CRN_NC_PARM = "NC";
	public static final String CRN_MDM_PARM = "mdmDB";
	/**
	 * Differs from CRN_PLANNING_DEP only by the trailing 8, so an equals check on one never
	 * matches the other.
	 */
	public static final String CRN_PLANNING_PARM = "PLANNING";
	public static final String CRN_DATABASE_PARM = "database";

	public static final String CRN_ENVIRONMENT_SECTION = "environment";
	
	public static final String CRN_GLOBALCONFIG_SECTION = "global";
	
	public static final String CRN_DERBY_PARAM = "Derby";

	// Port numbers
	public static final String CRN_SHUTDOWN_PORT = "shutdownPort";
	/**
	 * The values start with mdm, and MDM_STARTUP_PORT's value is mdmDefaultPort, so lookups must
	 * use the value rather than the constant name.
	 */
	public static final String MDM_SHUTDOWN_PORT = "mdmShutdownPort";
	public static final String MDM_STARTUP_PORT = "mdmDefaultPort";
	public static final String PMP_SHUTDOWN_PORT = "pmpShutdownPort";
	public static final String PMP_GATEWAY_URI = "pmpGatewayURI";
	public static final String PMP_SERVICE_PARAM = "pmpService";
	public static final String MDM_SSL_PORT = "mdmSSLPort";
	public static final String MDM_USE_SSL = "mdmUseSSL";

	// Enable Web Services
	public static final String CRN_ENABLEWEBSERVICESSL_PARAM_NAME = "enableWebServiceSSL";

	// Web Services Port
	public static final String CRN_WEBSERVICEPORT_PARAM_NAME = "webServicePort";

	/**
	 * Sits beside the web service port and URI names; all three share the webService prefix.
	 */
	public static final String CRN_WEBSERVICEPINGPATH_PARAM_NAME = "webServicePingPath";

	// Web Services URI
	public static final String CRN_WEBSERVICEURI_PARAM_NAME = "webServiceURI";

	// Web Services Host Name e.g. https://<HOST>:<PORT>/legacyHTTPS
	// here <HOST> is the host name used by the component
	public static final String CRN_WEBSERVICEHOSTNAME_PARAM_NAME = "webServiceHostName";

	// DispatcherURI
	public static final String CRN_DISPATCHERURI_PARAM_NAME_INTERNAL = "internalDispatcher";

	// DispatcherURI
	public static final String CRN_DISPATCHERURI_PARAM_NAME_EXTERNAL = "externalDispatcher";

	// sdk
	public static final String CRN_PARAM_NAME_SDK = "sdk";

	// BTS LogServerPort
	public static final String CRN_PARAM_NAME_LOGSERVERPORT = "logServerPort";

	// ContentManagers
	public static final String CRN_CONTENTMANAGERS_PARAM_NAME = "contentManagers";

	// gatewayDispatcherURIList
	public static final Object CRN_DISP_FOR_GW = "gatewayDispatcherURIList";

	// DMNETS DSSOAPServerURI
	public static final String CRN_DMNETURI_PARAM_NAME = "DSSOAPServerURI";
	
	// wlpProperties
	public static final String CRN_PARAM_NAME_WLPPROPERTIES = "wlpProperties";
	

	// The WAS location
	public static final String CRN_WAS_PATH = "WAS_path";
	
	// The server instance
	public static final String CRN_WAS_SERVER_INSTANCE = "WAS_serverInstance";
	// The server profile
	public static final String CRN_WAS_SERVER_PROFILE = "WAS_serverProfile";
	// The server HTTP port
	public static final String CRN_WAS_HTTP_PORT = "WAS_http_port";
	// The server SSL port
	public static final String CRN_WAS_HTTPS_PORT = "WAS_https_port";
	// The server HTTP prefix
	public static final String CRN_WAS_HTTP_PORT_PREFIX = "HTTP transport port: ";
	// The server SSL prefix
	public static final String CRN_WAS_HTTPS_PORT_PREFIX = "HTTPS transport port: ";
	// The WAS context root
	public static final String CRN_WAS_CONTEXT_ROOT = "WAS_context_root";

	// part of global settings
	public static final String GS_LANGUAGE = "language";
	/**
	 * en is a valid value of the XML Schema language type named by W3C_LANGUAGE above.
	 */
	public static final String GS_LANGUAGE_DEFAULT = "en";

	/**
	 * UTF8 is a Java alias of the UTF-8 charset, so Charset.forName accepts it as well as UTF-8.
	 */
	public static final String FILE_ENCODING = "UTF8";
	public static final String CNFG_DATASET_HTTPPORT_PARM = "datasetServicePort";
	
	public static final String CNFG_MASSLPORT_PARM = "configGroupMemberSyncPort";
	public static final String CNFG_GROUPMEMBERCORDPORT_PARM = "configGroupMemberCoordinationPort";
	public static final String CNFG_GROUPMEMBERHOST_PARM = "configGroupMemberHost";
	/**
	 * Shares its text with CRN_COGNOSCIPHERSUITE_PARM above.
	 */
	public static final String CNFG_CYPTOCIPHERSUITE_PARM = "norbeviaCryptoCiphersuite";
	
	/**
	 * A fixed run of fifteen asterisks; its length stays the same whatever the real password
	 * length is.
	 */
	public static final String cnfgPasswordLabel = "***************";
	
	//invalid instance name
	public static final String INVALID_INST_NAME_DEFAULT = "default";
	/**
	 * Both names are compared case-sensitively under equals, so mssqlserver would not match unless
	 * compared with equalsIgnoreCase.
	 */
	public static final String INVALID_INST_NAME_MSSQLSERVER = "MSSQLServer";
	
	public static final String VALID_FILE_URI_START_NAME = "file://";

	public static final String PRE_TMP_DIR = "preTmpDir";
	
	public static final String NORBEVIA_APP_NAME = "IBM Norbevia";
	
	//was servle tparameter
	public final static String CRN_WAS_JVM_HEAP_MAX_MEMORY = "was_JVMHeapMaxMemory";
	
	//CRN database parameters
	public static final String CRN_DB_USERID = "user";
	/**
	 * CRN_DB_NAME holds name, the same text as ATTRIB_NAME and SU_ATT_NAME.
	 */
	public static final String CRN_DB_NAME = "name";
	
	//CM
	public static final String CRN_CM_PARM = "CM";
	
	//CBS types
	public static final String CRN_CBS_TOMCAT = "Tomcat";
	/**
	 * Each type name is distinct and mixed-case, so a match must use the exact spelling.
	 */
	public static final String CRN_CBS_WLP = "WebSphereLiberty";
	public static final String CRN_CBS_SG = "ServletGateway";
	/**
	 * Built from the three constants above in declaration order, so index 0 is CRN_CBS_TOMCAT and
	 * index 2 is CRN_CBS_SG. Renaming a constant's value carries into the array.
	 */
	public static final String[] CBS_TYPES = new String[] { CRN_CBS_TOMCAT, CRN_CBS_WLP, CRN_CBS_SG };
	
	public static final String INSTALL_TYPE_APP = "C8RS";
}
