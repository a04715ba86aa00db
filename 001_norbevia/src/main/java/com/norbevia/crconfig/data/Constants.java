package com.norbevia.crconfig.data;

/**
 * Norbevia specific constants for Schema based configuration
 */
public abstract class Constants
{
	/**
	 * CNFG message ID string
	 */
	public final static String CNFG_ID = "cogconfig";

	/**
	 * This has the same value as CNFG_ID, but the two are separate constants, so changing one
	 * leaves the other as it is.
	 */
	public final static String CNFG_MSG_BASE_NAME = "cogconfig";

	/**
	 * This is distinct from CNFG_MSG_BASE_NAME, so lookups under each base name find different
	 * message sets.
	 */
	public final static String MCF_MSG_BASE_NAME = "config";

	/**
	 * This is distinct from both base names above; a wizard message looked up under another base
	 * name will not be found.
	 */
	public final static String WIZARD_MSG_BASE_NAME = "config_wizard";

	/**
	 * document name - UI schema
	 */
	protected static final String UI_DOC_FILENAME = "/config/config_su_ui.xml";

	/**
	 * document name - Startup Backup
	 */
	protected static final String BACKUP_STARTUP_DOC_FILENAME = "/config/cogstartup.xml";

	/**
	 * document name - Locale Backup
	 */
	protected static final String BACKUP_LOCALE_DOC_FILENAME = "/config/coglocale.xml";

	/**
	 * document name - Startup active file
	 */
	protected static final String STARTUP_DOC_FILENAME = "../configuration/cogstartup.xml";

	/**
	 * document name - Locale active file
	 */
	protected static final String LOCALE_DOC_FILENAME = "../configuration/coglocale.xml";

	/**
	 * document name - Tomcat file
	 */
	protected static final String TOMCAT_CONF_FILENAME = "../tomcat4.1.27/conf/server.xml";

	/**
	 * component list
	 */
	protected static final String CMPLST_FILENAME = "../cmplst.txt";

	/**
	 * document name - Wizard UI schema
	 */
	protected static final String WIZARD_UI_DOC_FILENAME = "/config/wizard_ui_doc.xml";

	/**
	 * document name - Configuration Schema
	 */
	protected static final String CONFIG_SCHEMA_FILENAME = "cogstartup.xsd";

	/**
	 * document name - Online help directory
	 */
	public static final String HELP_DOCS_DIRECTORY = "../webcontent/documentation";

	/**
	 * document name - Startup lock file
	 */
	public static final String STARTUP_LOCK_FILENAME = "../configuration/cogstartup.lock";

	/**
	 * STARTUP_DOC_FILENAME, LOCALE_DOC_FILENAME and STARTUP_LOCK_FILENAME spell out this same
	 * "../configuration" prefix instead of building on this constant. Moving the directory
	 * therefore means editing all four values together.
	 */
	public static final String CONFIGURATION_DIRECTORY = "../configuration";
	
	/**
	 * Crn Global Config local parameter
	 */
	protected static final String CRN_GLOBALCONFIG_LOCAL_PARM = "local";

	/**
	 * data buffer size - used for streaming
	 */
	protected static final int BUFFERSIZE = 4096;

	/**
	 * W3C Schema namespace
	 */
	protected static final String W3C_SCHEMA_NS = "http://www.w3.org/2001/XMLSchema";

	/**
	 * W3C Schema namespace prefix
	 */
	public static final String W3C_SCHEMA_NS_PREFIX = "xsd";

	/**
	 * Norbevia schema namespace
	 */
	protected static final String CONFIG_SCHEMA_NS = "http://developer.norbevia.com/schemas/configparams/XMLSchema/1/";

	/**
	 * Norbevia schema namespace prefix
	 */
	protected static final String CONFIG_SCHEMA_NS_PREFIX = "cfg";

	/**
	 * W3C Schema Instance namespace
	 */
	protected static final String W3C_SCHEMA_INST_NS = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * W3C Schema Instance namespace prefix
	 */
	protected static final String W3C_SCHEMA_INST_NS_PREFIX = "xsi";

	/**
	 * Norbevia Configuration document version namespace
	 */
	public static final String CNFG_VERSION_NS = "http://developer.norbevia.com/schemas/crconfig/1/";

	/**
	 * Norbevia Configuration document version namespace prefix
	 */
	public static final String CNFG_VERSION_NS_PREFIX = "crn";

	/**
	 * Norbevia credential Namespace
	 */
	public static final String CREDENTIAL_NS = "";

	/**
	 * These tag and attribute names are compared as exact, case-sensitive strings, so "Version"
	 * would not match "version".
	 */
	protected static final String CNFG_VERSION_TAG = "version";
	/**
	 * This matches the local name of the schemaLocation attribute that XML Schema defines in the
	 * instance namespace held in W3C_SCHEMA_INST_NS.
	 */
	protected static final String CNFG_SCHEMA_LOC_TAG = "schemaLocation";
	protected static final String CNFG_ITEM_TYPE = "arrayType";
	/**
	 * This has the same text as ATTRIB_ORDER; both constants resolve to "order" even though they
	 * are declared separately.
	 */
	protected static final String CNFG_ITEM_ORDER = "order";

	/**
	 * "NONE" Constant to denote that there are no services selected
	 */
	protected static final String CNFG_SERVICES_NONE = "NONE";

	/**
	 * This is held as an int, unlike the string attribute names around it, so it has to be
	 * converted to text before it is written as an attribute value. A port outside 1 to 65535 is
	 * not a usable TCP port.
	 */
	protected static final int TOMCAT_SHUTDOWN_PORT_DEFAULT = 9399;

	/**
	 * The TOMCAT_*_ATTR names below are attribute names inside the server configuration file named
	 * by TOMCAT_CONF_FILENAME. XML attribute names are case-sensitive, so each one must keep its
	 * exact spelling and capitals, for example "redirectPort" and not "redirectport".
	 */
	protected static final String TOMCAT_PORT_ATTR = "port";
	protected static final String TOMCAT_REDIRECT_ATTR = "redirectPort";
	protected static final String TOMCAT_CLASSNAME_ATTR = "className";
	protected static final String TOMCAT_SHUTDOWN_ATTR = "shutdown";
	protected static final String TOMCAT_PROTOCOL_ATTR = "protocol";
	protected static final String TOMCAT_SECURE_ATTR = "secure";
	protected static final String TOMCAT_SCHEME_ATTR = "scheme";
	protected static final String TOMCAT_ADDRESS_ATTR = "address";
	protected static final String TOMCAT_MINPROCESSOR_ATTR = "minProcessors";
	protected static final String TOMCAT_MAXPROCESSOR_ATTR = "maxProcessors";
	/**
	 * The value "enableLookups" is what gets matched; the spelling of the constant's own name has
	 * no effect on the XML.
	 */
	protected static final String TOMCAT_ENABLELOOCKUPS_ATTR = "enableLookups";
	protected static final String TOMCAT_ACCEPTCOUNT_ATTR = "acceptCount";
	protected static final String TOMCAT_DEBUG_ATTR = "debug";
	protected static final String TOMCAT_CONNECTIONTIMEOUT_ATTR = "connectionTimeout";
	protected static final String TOMCAT_USEURIVALIDATIONHACK_ATTR = "useURIValidationHack";
	protected static final String TOMCAT_DISABLEUPLOADTIMEOUT_ATTR = "disableUploadTimeout";
	/**
	 * Despite the _ATTR suffix, this holds a fully qualified Java class name, not an attribute
	 * name, so it is used as an attribute value. Any difference in package or class spelling makes
	 * it stop matching.
	 */
	protected static final String TOMCAT_CONNECTORNAME_ATTR = "org.apache.coyote.tomcat4.CoyoteConnector";
	/**
	 * This is also a fully qualified class name used as an attribute value, not an attribute name.
	 */
	protected static final String TOMCAT_FACTORYNAME_ATTR = "com.norbevia.accman.jcam.crypto.coyote.CoyoteServerSocketFactory";
	/**
	 * Element names keep the leading capital used in the server configuration file, so "connector"
	 * would not match "Connector".
	 */
	protected static final String TOMCAT_CONNECTOR_ELEM = "Connector";
	protected static final String TOMCAT_FACTORY_ELEM = "Factory";

	/**
	 * constants associated with the check SSL feature
	 */
	protected static final String CHECKSSL_URI_SCHEME_SECURE = "https://";
	protected static final String CHECKSSL_URI_SCHEME_NONSECURE = "http://";

	/**
	 * Config / UI schema attribute - name
	 */
	public static final String ATTRIB_NAME = "name";

	/**
	 * Config / UI schema attribute - type
	 */
	protected static final String ATTRIB_TYPE = "type";

	/**
	 * Config / UI schema attribute - default
	 */
	protected static final String ATTRIB_DEFAULT_VALUE = "default";

	/**
	 * Config / UI schema attribute - mandatory
	 */
	protected static final String ATTRIB_MANDATORY = "mandatory";

	/**
	 * Config / UI schema attribute - encrypted
	 */
	protected static final String ATTRIB_ENCRYPTED = "encrypted";

	/**
	 * Config / UI schema attribute - label
	 */
	protected static final String ATTRIB_LABEL = "label";

	/**
	 * Config / UI schema attribute - description
	 */
	protected static final String ATTRIB_DESC = "description";

	/**
	 * Config / UI schema attribute - help
	 */
	protected static final String ATTRIB_HELP = "help";

	/**
	 * Config / UI schema attribute - value
	 */
	protected static final String ATTRIB_VALUE = "value";

	/**
	 * Config / UI schema attribute - order
	 */
	protected static final String ATTRIB_ORDER = "order";

	/**
	 * Config / UI schema attribute - dependency
	 */
	protected static final String ATTRIB_DEPENDENCY = "dependency";

	/**
	 * Config / UI schema attribute - invokeMethod
	 */
	protected static final String ATTRIB_INVOKEMETHOD = "invokeMethod";

	/**
	 * Config / UI schema attribute - useLabel
	 */
	protected static final String ATTRIB_USELABEL = "useLabel";

	/**
	 * Config / UI schema attribute - units
	 */
	protected static final String ATTRIB_UNITS = "units";

	/**
	 * Config / UI schema attribute - mode
	 */
	protected static final String ATTRIB_MODE = "mode";

	/**
	 * Config / UI schema attribute - pathExists
	 */
	protected static final String ATTRIB_FILEEXISTS = "pathExists";

	/**
	 * Config / UI schema attribute - path
	 */
	protected static final String ATTRIB_PATH = "path";

	/**
	 * Config / UI schema attribute - restartOnChange
	 */
	protected static final String ATTRIB_RESTARTONCHANGE = "restartOnChange";

	/**
	 * Config / UI schema attribute - service
	 */
	protected static final String ATTRIB_SERVICE = "service";

	/**
	 * Config / UI schema attribute - length
	 */
	protected static final String ATTRIB_LENGTH = "length";

	/**
	 * Config / UI schema attribute - minLength
	 */
	protected static final String ATTRIB_MINLENGTH = "minLength";

	/**
	 * Config / UI schema attribute - maxLength
	 */
	protected static final String ATTRIB_MAXLENGTH = "maxLength";

	/**
	 * Config / UI schema attribute - minInclusive
	 */
	protected static final String ATTRIB_MININCL = "minInclusive";

	/**
	 * Config / UI schema attribute - maxInclusive
	 */
	protected static final String ATTRIB_MAXINCL = "maxInclusive";

	/**
	 * Config / UI schema attribute - minExclusive
	 */
	protected static final String ATTRIB_MINEXCL = "minExclusive";

	/**
	 * Config / UI schema attribute - maxExclusive
	 */
	protected static final String ATTRIB_MAXEXCL = "maxExclusive";

	/**
	 * Config / UI schema attribute - minOccurs
	 */
	protected static final String ATTRIB_MINOCCURS = "minOccurs";

	/**
	 * Config / UI schema attribute - maxOccurs
	 */
	protected static final String ATTRIB_MAXOCCURS = "maxOccurs";

	/**
	 * Config / UI schema attribute - maxOccurs unbounded
	 */
	protected static final String ATTRIB_OCCURS_UNB = "unbounded";

	/**
	 * Config / UI schema attribute - maxOccurs unbounded (as int)
	 */
	protected static final int MOCCURS_UNB = -1;

	/**
	 * Config / UI schema attribute - opaque
	 */
	protected static final String ATTRIB_OPAQUE = "opaque";

	/**
	 * Config / UI schema attribute - viewList
	 */
	protected static final String ATTRIB_VIEWLIST = "viewList";

	/**
	 * UI schema attribute - msgBase
	 */
	protected static final String ATTRIB_MSGBASE = "msgBase";

	/**
	 * Config / UI schema attribute - addBlankLine
	 */
	protected static final String ATTRIB_ADDBLANKLINE = "addBlankLine";

	/**
	 * Config / UI schema element - section
	 */
	protected static final String ELEM_SECTION = "section";

	/**
	 * Config / UI schema element - option
	 */
	protected static final String ELEM_OPTION = "option";

	/**
	 * Config / UI schema element - group
	 */
	protected static final String ELEM_GROUP = "group";

	/**
	 * Config / UI schema element - enum
	 */
	protected static final String ELEM_ENUM = "enum";

	/**
	 * UI schema element - action
	 */
	protected static final String ELEM_ACTION = "action";

	/**
	 * UI schema element - paragraph
	 */
	protected static final String ELEM_PARAGRAPH = "paragraph";

	/**
	 * UI schema element - confirmation
	 */
	protected static final String ELEM_CONFIRMATION = "confirmation";

	/**
	 * UI schema element - default
	 */
	protected static final String ELEM_DEFAULT = "default";

	/**
	 * UI schema element - type
	 */
	protected static final String ELEM_TYPE = "type";

	/**
	 * UI schema element - caption
	 */
	protected static final String ELEM_CAPTION = "caption";

	/**
	 * UI schema element - dialogType
	 */
	protected static final String ELEM_DIALOGTYPE = "dialogType";

	/* *****************************************************************
	 * Wizard Schema constants
	 * *****************************************************************/
	/**
	 * UI schema attribute - complexPage
	 */
	protected static final String WIZ_ATTRIB_COMPLEXPAGE = "complexPage";

	/**
	 * UI schema attribute - group
	 */
	protected static final String WIZ_ATTRIB_GROUP = "group";

	/**
	 * UI schema attribute - style
	 */
	protected static final String WIZ_ATTRIB_STYLE = "style";

	/**
	 * UI schema attribute - layout
	 */
	protected static final String WIZ_ATTRIB_LAYOUT = "layout";

	/**
	 * UI schema attribute - page
	 */
	protected static final String WIZ_ATTRIB_PAGE = "page";

	/**
	 * UI schema attribute - isLast
	 */
	protected static final String WIZ_ATTRIB_ISLAST = "isLast";

	/**
	 * UI schema attribute - paramName
	 */
	protected static final String WIZ_ATTRIB_PARAMNAME = "paramName";

	/**
	 * UI schema attribute - paramValue
	 */
	protected static final String WIZ_ATTRIB_PARAMVALUE = "paramValue";

	/**
	 * UI schema attribute - maxParamPerPage
	 */
	protected static final String WIZ_ATTRIB_MAXPARAMPERPAGE = "maxParamPerPage";

	/**
	 * UI schema attribute - templParam
	 */
	protected static final String WIZ_ATTRIB_TEMPLPARAM = "templParam";

	/**
	 * UI schema attribute - option
	 */
	protected static final String WIZ_ATTRIB_OPTION = "option";

	/**
	 * UI schema attribute - section
	 */
	protected static final String WIZ_ATTRIB_SECTION = "section";

	/**
	 * UI schema attribute - mode
	 */
	protected static final String WIZ_ATTRIB_MODE = "mode";

	/**
	 * UI schema attribute - refID
	 */
	protected static final String WIZ_ATTRIB_REFID = "refID";

	/**
	 * UI schema attribute - helpFile
	 */
	protected static final String WIZ_ATTRIB_HELPFILE = "helpFile";

	/**
	 * UI schema attribute - reference
	 */
	protected static final String WIZ_ATTRIB_REFERENCE = "reference";

	/**
	 * UI schema element - parameter
	 */
	protected static final String WIZ_ELEM_PARAM = "parameter";

	/**
	 * UI schema element - group
	 */
	protected static final String WIZ_ELEM_GROUP = "group";

	/**
	 * UI schema element - wizard
	 */
	protected static final String WIZ_ELEM_WIZARD = "wizard";

	/**
	 * UI schema element - paramRef
	 */
	protected static final String WIZ_ELEM_PARAMREF = "paramRef";

	/**
	 * UI schema element - wizardPage
	 */
	protected static final String WIX_ELEM_WIZARD_PAGE = "wizardPage";

	/**
	 * UI schema element - complexWizardPage
	 */
	protected static final String WIZ_ELEM_COMPLEX_WIZARD_PAGE = "complexWizardPage";

	/**
	 * UI schema element - overView
	 */
	protected static final String WIZ_ELEM_OVERVIEW = "overView";

	/**
	 * UI schema element - dependency
	 */
	protected static final String WIZ_ELEM_DEPENDENCY = "dependency";

	/**
	 * UI schema element - condition
	 */
	protected static final String WIZ_ELEM_CONDITION = "condition";

	/**
	 * UI schema element - case
	 */
	protected static final String WIZ_ELEM_CASE = "wizCase";

	/**
	 * UI schema element - wizOption
	 */
	protected static final String WIZ_ELEM_OPTION = "wizOption";

	/**
	 * UI schema element - actions
	 */
	protected static final String WIZ_ELEM_ACTIONS = "actions";

	/**
	 * UI schema element - target
	 */
	protected static final String WIZ_ELEM_TARGET = "target";

	/**
	 * UI schema element - entryPage
	 */
	protected static final String WIZ_ELEM_WIZARD_ENTRY_PAGE = "entryPage";

	/**
	 * UI schema element - actionPage
	 */
	protected static final String WIZ_ELEM_WIZARD_ACTION_PAGE = "actionPage";

	/**
	 * UI schema element - summaryPage
	 */
	protected static final String WIZ_ELEM_WIZARD_SUMMARY_PAGE = "summaryPage";

	/**
	 * UI schema element - propertyPage
	 */
	protected static final String WIZ_ELEM_WIZARD_PROPERTY_PAGE = "propertyPage";

	/**
	 * Attribute title label under wizard_ui_doc.xml
	 */
	public static final String WIZARD_TITLE = "title";

	/**
	 * Attribute description label under wizard_ui_doc.xml
	 */
	public static final String WIZARD_DESC = "description";

	/**
	 * Attribute bottomZoneText label under wizard_ui_doc.xml
	 */
	public static final String WIZARD_BOTTOM = "bottom";

	/**
	 * Attribute title label under the "about" tag under wizard_ui_doc.xml
	 */
	public static final String WIZARD_ABOUT = "about";

	/**
	 * Attribute title label under the "help" tag under wizard_ui_doc.xml
	 */
	public static final String WIZARD_HELP = "help";

	/**
	 * radiobutton attribute for the wizCase UI element
	 */
	public static final String WIZARD_RADIOBUTTON = "radiobutton";

	/**
	 * checkbox attribute for the wizCase UI element
	 */
	public static final String WIZARD_CHECKBOX = "checkbox";

	/**
	 * combobox attribute for the wizCase UI element
	 */
	public static final String WIZARD_COMBOBOX = "combobox";

	/**
	 * param name for the operation
	 */
	public static final String WIZARD_PARAM_OP = "operation";

	/**
	 * param value for the edit operation
	 */
	public static final String WIZARD_PARAM_EDIT = "edit";

	/**
	 * param value for the create operation
	 */
	public static final String WIZARD_PARAM_CREATE = "create";

	/**
	 * param value for the delete operation
	 */
	public static final String WIZARD_PARAM_DELETE = "delete";

	/**
	 * param value for the exit operation
	 */
	public static final String WIZARD_PARAM_EXIT = "exit";

	/**
	 * param value for the switch editor operation (from the editor to the creator or deleter)
	 */
	public static final String WIZARD_PARAM_SWITCH = "switch";

	/**
	 * param name for specifying the name of the instance to create
	 */
	public static final String WIZARD_PARAM_NEWNAME = "newName";

	/**
	 * param name for the class type of the instance to create
	 */
	public static final String WIZARD_PARAM_NEWTYPE = "newType";

	/**
	 * param name for deleting the instance name
	 */
	public static final String WIZARD_PARAM_DELNAME = "delName";

	/**
	 * param name for editing an instance name
	 */
	public static final String WIZARD_PARAM_EDITNAME = "editName";

	/**
	 * param value for the config operation (config)
	 */
	public static final String WIZARD_MODE_CONFIG = "config";

	/**
	 * param value for the config wizard page type (for configuration)
	 */
	public static final String WIZARD_TYPE_CNFG = "cnfg";

	/* *****************************************************************
	 * W3C Schema Definitions
	 * ***************************************************************** */
	/**
	 * W3C Schema type - string
	 */
	public static final String W3C_STRING = "string";

	/**
	 * W3C Schema type - boolean
	 */
	protected static final String W3C_BOOLEAN = "boolean";

	/**
	 * W3C Schema type - long
	 */
	protected static final String W3C_LONG = "long";

	/**
	 * W3C Schema type - int
	 */
	protected static final String W3C_INT = "int";

	/**
	 * W3C Schema type - short
	 */
	protected static final String W3C_SHORT = "short";

	/**
	 * W3C Schema type - byte
	 */
	protected static final String W3C_BYTE = "byte";

	/**
	 * W3C Schema type - unsigned long
	 */
	protected static final String W3C_UL = "unsignedLong";

	/**
	 * W3C Schema type - unsigned int
	 */
	protected static final String W3C_UI = "unsignedInt";

	/**
	 * W3C Schema type - unsigned short
	 */
	protected static final String W3C_US = "unsignedShort";

	/**
	 * W3C Schema type - unsigned byte
	 */
	protected static final String W3C_UB = "unsignedByte";

	/**
	 * W3C Schema type - float
	 */
	protected static final String W3C_FLOAT = "float";

	/**
	 * W3C Schema type - double
	 */
	protected static final String W3C_DOUBLE = "double";

	/**
	 * W3C Schema type - decimal
	 */
	protected static final String W3C_DECIMAL = "decimal";

	/**
	 * W3C Schema type - integer
	 */
	protected static final String W3C_INTEGER = "integer";

	/**
	 * W3C Schema type - non-positive integer
	 */
	protected static final String W3C_NPI = "nonPositiveInteger";

	/**
	 * W3C Schema type - negative integer
	 */
	protected static final String W3C_NI = "negativeInteger";

	/**
	 * W3C Schema type - non-negative integer
	 */
	protected static final String W3C_NNI = "nonNegativeInteger";

	/**
	 * W3C Schema type - positive integer
	 */
	protected static final String W3C_PI = "positiveInteger";

	/**
	 * W3C Schema type - hyperlink/uri
	 */
	protected static final String W3C_URI = "anyURI";

	/**
	 * W3C Schema type - any type
	 */
	protected static final String W3C_ANYTYPE = "anyType";

	/**
	 * W3C Schema type - language
	 */
	protected static final String W3C_LANGUAGE = "language";

	/* *****************************************************************
	 * Norbevia schema extensions
	 * ***************************************************************** */
	/**
	 * CFG schema type - cred
	 */
	protected static final String CFG_CRED = "credential";

	/**
	 * CFG schema type - filePath
	 */
	protected static final String CFG_FILEPATH = "filePath";

	/**
	 * CFG schema type - folderPath
	 */
	protected static final String CFG_FOLDERPATH = "folderPath";

	/**
	 * CFG schema type - localURI
	 */
	protected static final String CFG_LOCAL_URI = "localURI";

	/**
	 * CFG schema type - systemPassword
	 */
	protected static final String CFG_SYSTEMPWD = "systemPassword";

	/**
	 * CFG schema type - timeZone
	 */
	protected static final String CFG_TIMEZONE = "timeZone";

	/**
	 * CFG schema type - hostOnly
	 */
	protected static final String CFG_HOSTONLY = "hostOnly";

	/**
	 * CFG schema type - hostPort
	 */
	protected static final String CFG_HOSTPORT = "hostPort";

	/**
	 * CFG schema type - hostPortInstance
	 */
	protected static final String CFG_HOSTPORTINSTANCE = "hostPortInstance";

	/**
	 * CFG schema type - fileURI
	 */
	protected static final String CFG_FILEURI = "fileURI";

	/**
	 * CFG schema type - relativeOrAbsoluteURI
	 */
	protected static final String CFG_RELATIVEORABSOLUTEURI = "relativeOrAbsoluteURI";

	/**
	 * CFG schema type - fontsMap
	 */
	protected static final String CFG_FONTSMAP = "fontsMap";

	/**
	 * CFG schema type - font embedable path
	 */
	protected static final String CFG_FONTSEMBED = "fontsEmbed";

	/**
	 * CFG schema type - array
	 */
	protected static final String CFG_ARRAY = "array";

	/**
	 * CFG schema type - sorted array
	 */
	protected static final String CFG_SORTEDARRAY = "sortedArray";

	/**
	 * CFG schema attribute - parameter type
	 */
	public static final String CFG_PARAMETERTYPE = "parameterType";

	/* *****************************************************************
	 * Setup Utility file definitions
	 * ***************************************************************** */
	/**
	 * SU xml description file - parameters element
	 */
	protected static final String SU_ELEM_PARAMS = "parameters";

	/**
	 * SU xml description file - param element
	 */
	public static final String SU_ELEM_PARAM = "parameter";

	/**
	 * SU xml description file - name attribute
	 */
	protected static final String SU_ATT_NAME = "name";

	/**
	 * SU xml description file - opaque attribute
	 */
	protected static final String SU_ATT_OPAQUE = "opaque";

	/**
	 * SU xml description file - disabled attribute
	 */
	protected static final String SU_ATT_DISABLED = "disabled";

	/**
	 * SU xml description file - value element
	 */
	public static final String SU_ELEM_VALUE = "value";

	/**
	 * SU xml description file - item element
	 */
	public static final String SU_ELEM_ITEM = "item";

	/**
	 * SU xml description file - type attribute
	 */
	protected static final String SU_ATT_TYPE = "type";

	/**
	 * SU xml description file - encrypted attribute
	 */
	protected static final String SU_ATT_ENCRYPTED = "encrypted";

	/**
	 * SU xml description file - value: encrypted
	 */
	protected static final String SU_VAL_ENCRYPTED_TRUE = "true";

	/**
	 * SU xml description file - value: not encrypted
	 */
	protected static final String SU_VAL_ENCRYPTED_FALSE = "false";

	/**
	 * SU xml description file - value: opaque
	 */
	protected static final String SU_VAL_OPAQUE_TRUE = "true";

	/**
	 * SU xml description file - instances element
	 */
	protected static final String SU_ELEM_INSTANCES = "instances";

	/**
	 * SU xml description file - instance element
	 */
	protected static final String SU_ELEM_INSTANCE = "instance";

	/**
	 * SU xml description file - class attribute
	 */
	protected static final String SU_ATT_CLASS = "class";

	/**
	 * SU xml description file - credential element
	 */
	public static final String CFG_CRED_ELEM = "credential";

	/**
	 * SU xml description file - username credential element
	 */
	public static final String CFG_CRED_USERNAME_ELEM = "username";

	/**
	 * SU xml description file - password credential element
	 */
	public static final String CFG_CRED_PASSWORD_ELEM = "password";

	/**
	 * SU xml COPY RIGHT
	 */
	protected static final String COPYRIGHT = "Copyright (C) 2007 Norbevia Incorporated. All Rights Reserved. \nNorbevia (R) are trademarks of Norbevia Incorporated.";

	/**
	 * SU xml HEADER COMMENT
	 */
	protected static final String SU_HEADER_COMMENT = "\n"
			+ "===============================================================================================\n"
			+ Constants.COPYRIGHT + "\n\n"
			+ "Master configuration file for all Norbevia 8 components. \n"
			+ "===============================================================================================\n";

	/**
	 * List of CRN dependency products for CM
	 */
	public static final String CRN_CM_DEP = "CM";

	/**
	 * List of CRN dependency products for CCD
	 */
	public static final String CRN_CCD_DEP = "CCD";

	/**
	 * List of CRN dependency products for DISPATCHER
	 */
	public static final String CRN_DISP_DEP = "DISP";

	/**
	 * The dependency name for Gateway admin files
	 */
	public static final String CRN_GATE_DEP = "GATEWAY";

	/**
	 * The dependency name for JSM
	 */
	public static final String CRN_JSM_DEP = "JSM";

	/**
	 * List of CRN dependency products for BTSV
	 */
	public static final String CRN_BTSV_DEP = "BTSV";

	/**
	 * List of CRN dependency products for DSNETS
	 */
	public static final String CRN_DSNETS_DEP = "DSNETS";

	/**
	 * List of CRN dependency products for PLANNING8
	 */
	public static final String CRN_PLANNING_DEP = "PLANNING8";

	/**
	 * CRN temp parameter
	 */
	public static final String CRN_TEMP_PARM = "temp";

	/**
	 * CRN data parameter
	 */
	public static final String CRN_DATA_PARM = "data";

	/**
	 * Encrypt temporary files
	 */
	public static final String CRN_ENCTEMPFILES_PARM = "encryptTemporaryFiles";

	/**
	 * CRN font paths parameter
	 */
	public static final String CRN_FONTPATHS_PARM = "fontPaths";

	/**
	 * CRN fonts map parameter
	 */
	public static final String CRN_FONTSMAP_PARM = "fontsMap";

	/**
	 * CRN font paths seperator
	 */
	public static final String CRN_FONTPATHS_SEP = ";";

	/**
	 * CRN embeddable fonts parameter
	 */
	public static final String CRN_BRS_PDF_EMBEDDABLEFONTS_PARM = "brsPDFEmbeddableFonts";

	/**
	 * CRN non embeddable fonts parameter
	 */
	public static final String CRN_BRS_PDF_NONEMBEDDABLEFONTS_PARM = "brsPDFNonEmbeddableFonts";

	/**
	 * CRN embeddable fonts parameter
	 */
	public static final String CRN_RS_PDF_EMBEDDABLEFONTS_PARM = "rsPDFEmbeddableFonts";

	/**
	 * CRN non embeddable fonts parameter
	 */
	public static final String CRN_RS_PDF_NONEMBEDDABLEFONTS_PARM = "rsPDFNonEmbeddableFonts";

	/**
	 * CRN CSK path parameter
	 */
	public static final String CRN_CSK_PATH_PARAM_NAME = "CSKPath";

	/**
	 * CRN CSK SIGN KEY FILE path parameter
	 */
	public static final String CRN_SIGNKEY_PATH_PARAM_NAME = "signKeyFile";

	/**
	 * CRN CSK ENCRYPT KEY FILE path parameter
	 */
	public static final String CRN_ENCRYPTKEY_PATH_PARAM_NAME = "encryptKeyFile";

	/**
	 * Norbevia CRN CRYPTO parameter
	 */
	public static final String CRN_CRYPTO_PARM = "CRYPTO";

	/**
	 * Norbevia CRN AAA parameter
	 */
	public static final String CRN_AAA_PARM = "AAA";

	/**
	 * Norbevia CRN CBS parameter
	 */
	public static final String CRN_CBS_PARAM = "CBS";

	/**
	 * Norbevia CRN dispatcher parameter
	 */
	public static final String CRN_DISP_PARM = "dispatcher";

	/**
	 * Norbevia CRN server locale parameter
	 */
	public static final String CRN_SERVERLOCALE_PARM = "serverLocale";

	/**
	 * Norbevia CRN server time zone ID parameter
	 */
	public static final String CRN_SERVERTIMEZONEID_PARM = "serverTimeZoneID";

	/**
	 * Norbevia CRN NC parameter
	 */
	public static final String CRN_NC_PARM = "NC";

	/**
	 * CRN planning parameter
	 */
	public static final String CRN_PLANNING_PARM = "PLANNING";

	/**
	 * CRN database section name parameter
	 */
	public static final String CRN_DATABASE_PARM = "database";

	/**
	 * Norbevia environment parameter
	 */
	public static final String CRN_ENVIRONMENT_SECTION = "environment";

	/**
	 * Norbevia Global Config section
	 */
	public static final String CRN_GLOBALCONFIG_SECTION = "global";

	/**
	 * constants associated with the Derby database space
	 */
	public static final String CRN_DERBY_PARAM = "Derby";

	/**
	 * Global system shutdown port
	 */
	public static final String CRN_SHUTDOWN_PORT = "shutdownPort";

	/**
	 * Norbevia internal Dispatcher URI parameter
	 */
	public static final String CRN_DISPATCHERURI_PARAM_NAME_INTERNAL = "internalDispatcher";

	/**
	 * Norbevia external Dispatcher URI parameter
	 */
	public static final String CRN_DISPATCHERURI_PARAM_NAME_EXTERNAL = "externalDispatcher";

	/**
	 * Norbevia DS Net URI parameter
	 */
	public static final String CRN_DSNETURI_PARAM_NAME = "DSSOAPServerURI";

	/**
	 * Norbevia Graphics Server properties
	 */
	public static final String GS_PROPERTIES = "gs";

    /**
     * Norbevia Graphics Server language attribute
     */
    public static final String GS_LANGUAGE = "language";

    /**
     * Norbevia Graphics Server default language
     */
    public static final String GS_LANGUAGE_DEFAULT = "en";

	/**
	 * Norbevia password label masked by asterisks
	 */
	public static final String cnfgPasswordLabel = "***************";

    /**
     * Invalid instance name "default"
     */
    public static final String INVALID_INST_NAME_DEFAULT = "default";

    /**
     * Invalid instance name "MSSQLServer"
     */
    public static final String INVALID_INST_NAME_MSSQLSERVER = "MSSQLServer";

	/**
	 * Valid file URI prefix
	 */
	public static final String VALID_FILE_URI_START_NAME = "file://";
}
