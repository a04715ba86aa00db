/*
 * Compares time-zone IDs given as Strings, sorting zones west to east by standard offset.
 */
package com.norbevia.i18n;

import java.util.Comparator;
import java.util.TimeZone;

/**
 * Orders time-zone IDs by their raw offset from GMT, then by ID, so that zones sharing an
 * offset stay distinct in a sorted set or map.
 */
public class TimeZoneOffsetComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		String id1 = (String) o1;
		String id2 = (String) o2;
		// TimeZone.getTimeZone falls back to GMT for an unknown ID, so such an ID sorts with
		// offset 0; the raw offset leaves daylight saving out, so Europe/London gives 0 and
		// Europe/Paris 3600000.
		int offset1 = TimeZone.getTimeZone(id1).getRawOffset();
		int offset2 = TimeZone.getTimeZone(id2).getRawOffset();
		if (offset1 != offset2) {
			return offset1 < offset2 ? -1 : 1;
		}
		return id1.compareTo(id2);
	}
}
