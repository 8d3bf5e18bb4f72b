/*
 * Converts byte arrays to upper-case hex strings and back, two characters per byte.
 */
package com.prinero.auvilink.utils;

public class ByteUtils
{
	/**
	 * 功能：字节数组转换为16进制格式字符串
	 * 
	 * @param bArray
	 *            字节数组
	 * @return 16进制格式字符串
	 */
	public static String bytesToHexString(byte[] bArray)
	{
		if (bArray == null)
		{
			return null;
		}
		if (bArray.length == 0)
		{
			return "";
		}
		StringBuffer sb = new StringBuffer(bArray.length);
		String sTemp;
		for (int i = 0; i < bArray.length; i++)
		{
			// Masking keeps negative bytes positive: byte -1 becomes 0xFF and prints as FF.
			sTemp = Integer.toHexString(0xFF & bArray[i]);
			// Pads single digits, so 0x0A gives 0A and every byte takes two characters.
			if (sTemp.length() < 2)
			{
				sb.append(0);
			}
			sb.append(sTemp.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 把16进制字符串转换成字节数组
	 * 
	 * @param hexString
	 * @return byte[]
	 */
	public static byte[] StringToBytes(String hexString)
	{
		// Upper-casing accepts lower-case digits; trimming drops outer spaces, and an odd length
		// returns null.
		hexString = hexString.toUpperCase().trim();
		if ((hexString.length() % 2) != 0)
		{
			return null;
		}
		byte[] b = new byte[hexString.length() / 2];
		int iSource = 0;
		int iDest = 0;
		while (iSource < hexString.length())
		{
			int src = hexString.charAt(iSource);
			int src2 = 0;
			if ((src >= '0') && (src <= '9'))
			{
				// The first character gives the high nibble: 1F becomes 0x10 + 0x0F = 31; any
				// non-hex character returns null.
				src2 = (src - '0') << 4;
			}
			else if ((src >= 'A') && (src <= 'F'))
			{
				src2 = ((src - 'A') + 10) << 4;
			}
			else
			{
				return null;
			}
			iSource++;
			src = hexString.charAt(iSource);
			if ((src >= '0') && (src <= '9'))
			{
				src2 = src2 + (src - '0');
			}
			else if ((src >= 'A') && (src <= 'F'))
			{
				src2 = src2 + ((src - 'A') + 10);
			}
			else
			{
				return null;
			}
			b[iDest] = (byte) src2;
			iDest++;
			iSource++;
		}
		return b;
	}
}
