/*
 * Maps a key to a resource identifier by scanning rows of string pairs in order.
 */
package com.norbevia.crconfig;

/**
 * Lookup in tables of {key, resource identifier} pairs.
 */
public class ResourceIdentifiers
{
	/**
	 * @return the resource identifier paired with sKey, or null when the table has no such key
	 */
	public static String findID(String[][] table, String sKey)
	{
		for (int i = 0; i < table.length; i++)
		{
			// The first matching row wins. A null key matches nothing, and every row needs a
			// non-null key at index 0.
			if (table[i][0].equals(sKey))
				return table[i][1];
		}
		return null;
	}
}
