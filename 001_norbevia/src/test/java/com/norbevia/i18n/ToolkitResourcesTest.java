/*
 * Checks ToolkitResources against the install tree's resources. It covers how locale identifiers
 * are normalized into a lower-case hyphenated form, how the supported time-zone list is ordered by
 * offset, and how a zone ID is mapped to its listed equivalent.
 */
package com.norbevia.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ToolkitResourcesTest {

	@BeforeAll
	static void pointAtInstallTree() {
		// the resources are read relative to the install tree's bin folder
		System.setProperty("COG_EXEC_PATH", "../install/bin");
	}

	@Test
	void normalizesLocaleIdentifiers() {
		// Underscores become hyphens and letters become lower case. A variant follows a dot even
		// when there is no country (en__POSIX gives en.posix), and the script in zh-Hans-CN is
		// dropped.
		assertEquals("en-us", ToolkitResources.normalizeLocaleIdentifier("en_US"));
		assertEquals("en-us.posix", ToolkitResources.normalizeLocaleIdentifier("en_US_POSIX"));
		assertEquals("en.posix", ToolkitResources.normalizeLocaleIdentifier("en__POSIX"));
		assertEquals("zh-cn", ToolkitResources.normalizeLocaleIdentifier("zh-Hans-CN"));
	}

	@Test
	void timeZonesAreOrderedByOffsetAndKeepZonesOfEqualOffset() {
		List ids = ToolkitResources.getTimeZones();
		// The shipped list has 15 zones and runs from Honolulu to Sydney.
		assertEquals(15, ids.size());
		assertEquals("Pacific/Honolulu", ids.get(0));
		assertEquals("Australia/Sydney", ids.get(ids.size() - 1));
		// three zones share GMT-5: all stay, ordered by ID
		int ny = ids.indexOf("America/New_York");
		// New York, Panama and Toronto share an offset, and they follow each other in ID order.
		assertEquals("America/Panama", ids.get(ny + 1));
		assertEquals("America/Toronto", ids.get(ny + 2));
	}

	@Test
	void equivalentTimeZoneIsTakenFromTheSupportedList() {
		assertEquals("Asia/Kolkata", ToolkitResources.getEquivalentTimeZoneID("Asia/Calcutta"));
		// no equivalent in the list: the ID comes back as given
		assertEquals("Asia/Kathmandu", ToolkitResources.getEquivalentTimeZoneID("Asia/Kathmandu"));
		// a zone with an old short name is looked up under that name
		assertEquals("EST", ToolkitResources.getEquivalentTimeZoneID("US/Eastern"));
		// the IDs a Java VM reports for UTC find the listed UTC zone
		assertEquals("UTC", ToolkitResources.getEquivalentTimeZoneID("Etc/UTC"));
	}
}
