/*
 * Holds fixed lower and upper bounds for the integer and floating-point datatypes as BigInteger
 * and BigDecimal constants, so values wider than long or double can be compared with them without
 * overflow. Each integer range also has a pair of Byte constants whose maximum equals the
 * character count of the longest decimal text in that range, minus sign included.
 */
package com.norbevia.crconfig.data;

import java.math.BigDecimal;
import java.math.BigInteger;

public class NumConst
{
    // Datatypes
    public static final Byte MN_ULONG_L		= new Byte("0");
    /**
     * Twenty characters, because 18446744073709551615 has twenty digits and an unsigned value
     * carries no sign.
     */
    public static final Byte MX_ULONG_L		= new Byte("20");
    public static final BigInteger MN_ULONG = new BigInteger("0");
    /**
     * 2^64 - 1, which is larger than Long.MAX_VALUE and so can only be held as a BigInteger.
     */
    public static final BigInteger	MX_ULONG= new BigInteger("18446744073709551615");
	
    public static final Byte MN_LONG_L		= new Byte("0");
    /**
     * Also twenty, because -9223372036854775808 is nineteen digits plus the minus sign.
     */
    public static final Byte MX_LONG_L		= new Byte("20");
    public static final BigInteger MN_LONG	= new BigInteger("-9223372036854775808");
    public static final BigInteger MX_LONG	= new BigInteger("9223372036854775807");
    public static final Byte MN_UINT_L		= new Byte("0");
    public static final Byte MX_UINT_L		= new Byte("10");
    public static final BigInteger MN_UINT	= new BigInteger("0");
    public static final BigInteger MX_UINT	= new BigInteger("4294967295");
    public static final Byte MN_INT_L		= new Byte("0");
    /**
     * Eleven, one more than the unsigned int width of ten, because -2147483648 carries a sign.
     */
    public static final Byte MX_INT_L		= new Byte("11");
    public static final BigInteger MN_INT	= new BigInteger("-2147483648");
    public static final BigInteger MX_INT	= new BigInteger("2147483647");
    public static final Byte MN_USHORT_L	= new Byte("0");
    public static final Byte MX_USHORT_L	= new Byte("5");
    public static final BigInteger MN_USHORT= new BigInteger("0");
    public static final BigInteger MX_USHORT= new BigInteger("65535");
    public static final Byte MN_SHORT_L 	= new Byte("0");
    public static final Byte MX_SHORT_L 	= new Byte("6");
    public static final BigInteger MN_SHORT = new BigInteger("-32768");
    public static final BigInteger MX_SHORT = new BigInteger("32767");
    public static final Byte MN_UBYTE_L 	= new Byte("0");
    public static final Byte MX_UBYTE_L 	= new Byte("3");
    public static final BigInteger MN_UBYTE = new BigInteger("0");
    public static final BigInteger MX_UBYTE = new BigInteger("255");
    public static final Byte MN_BYTE_L		= new Byte("0");
    public static final Byte MX_BYTE_L		= new Byte("4");
    public static final BigInteger MN_BYTE	= new BigInteger("-128");
    public static final BigInteger MX_BYTE	= new BigInteger("127");
    /**
     * These are Float.MAX_VALUE and its negation. They bound magnitude only and say nothing about
     * the smallest positive float.
     */
    public static final BigDecimal MN_FLOAT	= new BigDecimal("-3.4028235e38");
    public static final BigDecimal MX_FLOAT	= new BigDecimal("3.4028235e38");
    public static final BigDecimal MN_DOUBLE= new BigDecimal("-1.7976931348623157e308");
    public static final BigDecimal MX_DOUBLE= new BigDecimal("1.7976931348623157e308");
	    
}
