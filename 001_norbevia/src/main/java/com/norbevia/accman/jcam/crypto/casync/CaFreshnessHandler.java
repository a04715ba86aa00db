package com.norbevia.accman.jcam.crypto.casync;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.misc.Configuration;
import com.norbevia.accman.jcam.crypto.misc.IPFTraceFunction;
import com.norbevia.accman.res.MessageSet;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
 * Decides whether the local CA cache must be synchronized. It compares a freshness counter kept in
 * a local properties file with the counter of the CA store on the CS.
 */
public class CaFreshnessHandler {
	// public member functions
	public static synchronized CaFreshnessHandler getInstance()
		throws CAMCryptoException
	{
		// The first call runs the constructor, which loads the freshness file or recreates it from
		// defaults.
		if ( singleton == null )
			singleton = new CaFreshnessHandler();

		return singleton;
	}

	/**
	 * Gets the freshness of the CA store on the CS
	 */
	public Integer getCSFreshness()
		throws CAMCryptoException
	{
		// If we are CM (and not the config tool) then get freshness from the local cacache
		Configuration config = Configuration.getInstance();
		// Only a CM process that is not the config tool reads the store directly through
		// reflection. Every other process asks the CS over the message channel.
		boolean bLocalCM = ( config.getWeAreCM() && (!config.getWeAreTheConfigTool()) );

		Integer freshness = null;
		if (bLocalCM)
		{
			setupCaCache();
			if( caCache != null )
				freshness = caCache.freshness();
			else
				IPFTraceFunction.trace( "CaFreshnessHandler.getCSFreshness: No cacache available.Error loading CM class via reflection?");
		}
		else
		{
			freshness = transmitCAFreshnessRequest();	
		}

		return freshness;
	}

	/**
	 * Gets the freshness of the CA store local to this machine.
	 *
	 * Synchronized to ensure that the freshness counter is always set correctly
	 */
	private synchronized Integer getLocalFreshness()
	throws
		CAMCryptoException
	{
		Integer i = null;
		try
		{
			// getProperty returns null for a missing key, and new Integer(null) throws
			// NumberFormatException. A file without the key is therefore treated like a corrupt
			// value.
			String fStr = current.getProperty( "freshness.value" );
			i = new Integer( fStr );
		}
		catch( NumberFormatException nfe )
		{
			// must be a corrupt freshness file?
			IPFTraceFunction.fatalException( "CaFreshnessHandler.getLocalFreshness: problem loading local freshness file. Reverting to defaults and resaving.", nfe);
			// After the reset the value is "0", so the reparse below yields 0.
			current = defaults;
			writeFreshnessFile();
			
			String fStr = current.getProperty( "freshness.value" );
			i = new Integer( fStr );
		}

		return i;
	}

	/**
	 * Updates the local freshness counter so that the local freshness
	 * is the same value as the remote cache
	 *
	 * Synchronized to ensure that the freshness counter is always set correctly
	 */
	public synchronized void updateLocalFreshness()
	throws
		CAMCryptoException
	{
		// The local counter is set to the CS value and saved, so a following needSync sees local
		// == remote and returns false.
		Integer csFreshness = getCSFreshness();
		String szFreshness = csFreshness.toString();
		current.setProperty( "freshness.value", szFreshness );
		writeFreshnessFile();
	}

	/**
	 * Determines whether the CA cache for the local machine needs to be synchronized.
	 * If the CA store hasn't had an update since the last time it was sync'd
	 * then no sync is needed. If the local freshness is greater than the CS
	 * freshness, the local freshness is reset to the defaults and a sync is required.
	 */
	public boolean needSync()
	throws
		CAMCryptoException
	{
		boolean bNeedSync = false;
		int remote = getCSFreshness().intValue();
		int local = getLocalFreshness().intValue();

		String log = "CaFreshnessHandler.needSync: remote=<"+remote+"> local=<"+local+">";
		IPFTraceFunction.trace(log);

		// Example: remote 5, local 3 needs a sync. Local 7, remote 5 resets local to 0, saves it,
		// and also needs a sync. Equal values need none.
		if ( local < remote )
		{
			bNeedSync = true;
		}
		else if ( local > remote )
		{
			IPFTraceFunction.trace( "CaFreshnessHandler.needSync: local freshness greater that CS freshness. "
								   +"Switching to defaults and resaving locally, return synch required.");

			// The assignment is made under the lock because getLocalFreshness and
			// updateLocalFreshness read current while holding it.
			synchronized( this )
			{
				current = defaults;
			}
			writeFreshnessFile();
			bNeedSync = true;
		}

		return bNeedSync;
	}

	// private member functions
	/**
	 * Transmits a message to the CA store on the CS.
	 * This does not interact with the local cacache.
	 * Uses the messaging tools in CaCacheMessaging, falling back to
	 * CaCacheMessagingV1 if that fails.
	 */
	private Integer transmitCAFreshnessRequest()
	throws CAMCryptoException
	{	
		try
		{
			Integer freshness = null;
			// Try the current message format first, then fall back to V1
			try
			{
				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: creating request." );
				byte[] baFresh = CaCacheMessaging.createFreshnessRequest();

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: creating BIBus Wrapper." );
				String xmlMsg = CaCacheMessaging.createBibusWrapper( baFresh );

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: transmit request." );
				byte[] resp = CaCacheMessaging.sendRequest( xmlMsg );

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: removing BIBus Wrapper." );
				byte[] payload = CaCacheMessaging.removeBibusWrapper( resp );

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: parsing response." );
				freshness = CaCacheMessaging.parseFreshnessResponse( payload );
			}
			catch( Exception e )
			{
				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: creating V1 request." );
				byte[] baFresh = CaCacheMessagingV1.createFreshnessRequest();

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: creating V1 BIBus Wrapper." );
				String xmlMsg = CaCacheMessagingV1.createBibusWrapper( baFresh );

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: transmit V1 request." );
				byte[] resp = CaCacheMessagingV1.sendRequest( xmlMsg );

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: removing V1 BIBus Wrapper." );
				byte[] payload = CaCacheMessagingV1.removeBibusWrapper( resp );

				IPFTraceFunction.trace( "CaFreshnessHandler.transmitCAFreshnessRequest: parsing V1 response." );
				freshness = CaCacheMessagingV1.parseFreshnessResponse( payload );
			}
			return freshness;
		}
		catch( CAMCryptoException e )
		{
			throw new CAMCryptoException( e, MessageSet.getMessage("CAM_CRP_ca_freshness_request_error"));
		}
	}

	/**
	 * Initializes the member variable to be the CA cache
	 *
	 * Synchronized to ensure that we only call the CaCacheWrapper method once
	 */
	private synchronized void setupCaCache()
		throws CAMCryptoException
	{
		if ( caCache == null )
			caCache = CaCacheWrapper.getInstance();
	}

	/**
	 * Default constructor
	 */
	private CaFreshnessHandler()
		throws CAMCryptoException
	{
		defaults = new Properties();
		defaults.put( "freshness.version", "1" ); // version number
		defaults.put( "freshness.value", "0" ); // value

		// load freshness info in from file
		current = new Properties();
		try
		{
			// Any load failure, including a missing file on first run, falls back to the defaults
			// and writes them out.
			current.load( new BufferedInputStream( new FileInputStream( FRESHNESS_FILENAME ) ) );
		}
		catch( Exception e )
		{
			IPFTraceFunction.fatalException( "CaFreshnessHandler.CaFreshnessHandler: problem loading local freshness file. "
											+"Reverting to defaults and resaving.", e);
			IPFTraceFunction.trace( MessageSet.getMessage("CAM_CRP_cacache_fresh_load_error"));
			current = defaults;

			writeFreshnessFile();
		}
	}

	/**
	 * Writes the freshness properties out to a file.
	 */
	private synchronized void writeFreshnessFile()
	throws
		CAMCryptoException
	{
		// setup directories
		try
		{
			// At most the file's parent and grandparent directories are created, one mkdir each.
			// Deeper missing directories are not created.
			File f = new File( FRESHNESS_FILENAME );
			if( f.exists() == false ) // temp/cam/freshness
			{
				File fCam = f.getParentFile();
				if ( fCam.exists() == false ) // temp/cam
				{
					File fTemp = fCam.getParentFile();
					if ( fTemp.exists() == false ) // temp/
					{
						// must make the temp dir
						fTemp.mkdir();
					}

					// make the cam dir
					fCam.mkdir();
				}
			}
		}
		catch( Exception e )
		{
			throw new CAMCryptoException( e, MessageSet.getMessage("CAM_CRP_cacache_fresh_setupwrite_error"));
		}

		// save the freshness file
		try
		{
			// store rewrites the whole file with every key in current and a comment header.
			current.store( new FileOutputStream( FRESHNESS_FILENAME ), "CA Cache Freshness" );
		}
		catch( Exception e )
		{
			throw new CAMCryptoException( e, MessageSet.getMessage("CAM_CRP_cacache_fresh_write_error"));
		}
	}

	// private member variables
	private static CaFreshnessHandler singleton = null;
	private Properties defaults;
	private Properties current;
	/**
	 * The path is resolved once when the class loads and is used for every read and write.
	 */
	private static final String FRESHNESS_FILENAME = CCLConfigurationFactory.getInstance().resolveEffectivePath("../temp/cam/freshness");
	private CaCacheWrapper caCache = null;
}
