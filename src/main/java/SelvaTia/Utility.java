package SelvaTia;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Helpclass for manipulating and converting numbers.
 */
public class Utility {

	/**
	 * Returns a binary representation for a long integer.
	 * 
	 * @param lValue the value to convert
	 * @return a binary String-representation of the value
	 */
	public static String sAsBinary(long lValue) {
		// The value 0 is written as "0" directly, so the result is never empty.
		String sBin = "0";
		if (lValue != 0) {
			// A negative value gives its full two's complement bits, 64 digits for a long.
			sBin = Long.toBinaryString(lValue);
		}
		return sBin;
	}
	
	/**
	 * Returns a binary representation for a float.
	 * 
	 * @param value the value to convert
	 * @return a binary String-representation of the value
	 */
	public static String sAsBinary(float value) {
		// A float's raw bits are widened as an int, so a negative float sign-extends to 64 binary
		// digits before any padding.
		return sAsBinary(Float.floatToIntBits(value));
	}

	/**
	 * Returns a binary representation for a double.
	 * 
	 * @param value the value to convert
	 * @return a binary String-representation of the value
	 */
	public static String sAsBinary(double value) {
		return sAsBinary(Double.doubleToLongBits(value));
	}
	
	
	/**
	 * Returns a binary representation for a long integer padded with 0's so that the
	 * resulting string becomes iLen digits in length.
	 * 
	 * @param lValue the long-value to convert
	 * @param iLen the length of the resulting binary string.
	 * @return a String-representation of the value
	 */
	public static String sAsBinaryPadded(long lValue, int iLen) {
		return sLeftPad(sAsBinary(lValue),iLen,'0');
	}
	
	/**
	 * Returns a binary representation for a float padded with 0's so that the
	 * resulting string becomes iLen digits in length.
	 * 
	 * @param value value to convert
	 * @param iLen the length of the resulting binary string.
	 * @return a String-representation of the value
	 */
	public static String sAsBinaryPadded(float value, int iLen) {
		return sLeftPad(sAsBinary(value),iLen,'0');
	}

	/**
	 * Returns a binary representation for a double padded with 0's so that the
	 * resulting string becomes iLen digits in length.
	 * 
	 * @param value the value to convert
	 * @param iLen the length of the resulting binary string.
	 * @return a String-representation of the value
	 */
	public static String sAsBinaryPadded(double value, int iLen) {
		return sLeftPad(sAsBinary(value),iLen,'0');
	}

	/**
	 * Returns a hexcadecimal representation for a long integer
	 * 
	 * @param lValue the long-value to convert
	 * @return a String-representation of the value
	 */
	public static String sAsHex(long lValue) {
		String sHex = "0";
		if (lValue != 0) {
			// A negative value gives 16 hex digits, e.g. -1 gives "ffffffffffffffff".
			sHex = Long.toHexString(lValue);
		}
		return sHex;
	}
	
	/**
	 * Returns a hexcadecimal representation for a float
	 * 
	 * @param value the float-value to convert
	 * @return a String-representation of the value
	 */
	public static String sAsHex(float value) {
		return sAsHex(Float.floatToIntBits(value));
	}

	/**
	 * Returns a hexcadecimal representation for a double
	 * 
	 * @param value the double-value to convert
	 * @return a String-representation of the value
	 */
	public static String sAsHex(double value) {
		return sAsHex(Double.doubleToLongBits(value));
	}

	
	/**
	 * Returns a hexcadecimal representation for a long integer padded with 0's so that the
	 * resulting string becomes iLen digits in length.
	 * 
	 * @param lValue the long-value to convert
	 * @param iLen the length of the resulting hex string.
	 * @return a String-representation of the value
	 */
	public static String sAsHexPadded(long lValue, int iLen) {
		// The padding also truncates. An int -1 widened to long and padded to 8 becomes
		// "ffffffff", because only the rightmost digits are kept.
		return sLeftPad(sAsHex(lValue),iLen,'0');
	}
	
	/**
	 * Returns a hexcadecimal representation for a double padded with 0's so that the
	 * resulting string becomes iLen digits in length.
	 * 
	 * @param value the value to convert
	 * @param iLen the length of the resulting hex string.
	 * @return a String-representation of the value
	 */
	public static String sAsHexPadded(double value, int iLen) {
		return sLeftPad(sAsHex(value),iLen,'0');
	}

	/**
	 * Returns a hexcadecimal representation for a float padded with 0's so that the
	 * resulting string becomes iLen digits in length.
	 * 
	 * @param value  the value to convert
	 * @param iLen the length of the resulting hex string.
	 * @return a String-representation of the value
	 */
	public static String sAsHexPadded(float value, int iLen) {
		return sLeftPad(sAsHex(value),iLen,'0');
	}

	
    /**
     * Returns str's iLen first characters in case str is longer than iLen. Otherwise,
     * return str's characters and blanks to fill up to iLen
     *
     * @param str String which should be formated
     * @param iLen length
     * @return formatted string
     */
	public static String sPad(String str, int iLen) {
		// Truncating keeps the leftmost characters, unlike sLeftPad, which keeps the rightmost.
		if (str.length() > iLen) {
			return str.substring(0,iLen);
		} else {
			StringBuffer sb = new StringBuffer(str);
			while (sb.length() < iLen) {
				sb.append(" ");
			}
			return sb.toString();
		}
	}
		

	/**
	 * Left pads an entered string with c. The resulting string equals the entered one,
	 * padded with c to iLen left to it. If the entered string is longer than iLen, only
	 * the iLen rightmost chars are used.
	 * 
	 * @param sToPad the string to pad
	 * @param iLen the length of th resulting string
	 * @param cPadChar the character to use for padding
	 * @return the padded string
	 */
	public static String sLeftPad(String sToPad, int iLen, char cPadChar) {
		if (sToPad.length() > iLen) {
			// Too long, take rightmost chars
			return sToPad.substring(sToPad.length() - iLen);
		}
		StringBuffer sb = new StringBuffer();
		// Example: "ab" with iLen 4 and '0' gives "00ab".
		for (int i = iLen - sToPad.length(); i > 0; i--) {
			sb.append(cPadChar);
		}
		// and then the digits
		sb.append(sToPad);
		
		return sb.toString();
	}	
	
	
	
	/**
	 * Transforms an unsigned integerliteral in base 10 or base 16 (prefixed with 0x) to an long.
	 * 
	 * @param sValue the literal to transform.
	 * @return the long representation of the literal.
	 */
	public static long IntegerLiteralToLong(String sValue) {
		long lReturnValue = 0;
		// First, set all to upper case
		String sUValue = sValue.toUpperCase();
		// If Hex, read Hex
		if (sUValue.startsWith("0X"))
			lReturnValue = Long.parseLong(sUValue.substring(2),16);
		else
			lReturnValue = Long.parseLong(sUValue,10);
		return lReturnValue;
	}
	
	
	/**
	 * Transforms a literal to a double value.
	 * 
	 * @param sValue the value to transform.
	 * @return the double representation of the literal.
	 */
	public static double FloatingPointLiteralToDouble(String sValue) {
		double dReturnValue = 0.0;
		try {
			// Input that cannot be parsed is reported on the console and yields 0.0, so it cannot
			// be told apart from a literal zero.
			dReturnValue = Double.parseDouble(sValue);
		} catch (Exception e) {
			System.out.println("Error converting '" + sValue + "' to double: " + e);
		}
		return dReturnValue;
	}
	
	
	/**
	 * Transforms a literal to a float value.
	 * 
	 * @param sValue the value to transform.
	 * @return the float representation of the literal.
	 */
	public static float FloatingPointLiteralToFloat(String sValue) {
		float fReturnValue = 0;
		try {
			fReturnValue = Float.parseFloat(sValue);
		} catch (Exception e) {
			System.out.println("Error converting '" + sValue + "' to float: " + e);
		}
		
		return fReturnValue;
	}
	
	
	/**
	 * removes all characters given from the string.
	 * 
	 * @param sSource to remove characters from.
	 * @param cRemoveChar to remove.
	 * @return a new String with all characters given removed.
	 */
	public static String sRemoveChar (String sSource, char cRemoveChar) {
		StringBuffer sb = new StringBuffer(sSource);
		// The loop runs from the end, so deleting a character never shifts positions that are
		// still to be checked.
		for (int i = sb.length() - 1; i >= 0; i--) {
			if (sb.charAt(i) == cRemoveChar) sb.deleteCharAt(i);
		}
		return sb.toString();
	}
		
	
	/**
	 * Load a file and returns all its lines as strings.
	 * 
	 * @param sInFileName name of file which will be loaded.
	 * @return a vector containing the lines of the filecontent.
	 */
	public static Vector vLoadFileAsVector(String sInFileName) {
		Vector vLines = null;
		BufferedReader br = null;
		// Make a reader:
		try {
			br = new BufferedReader(new FileReader(sInFileName));
		} catch (Exception e) {
			// Returns null when the file cannot be opened.
			return vLines;
		}
		vLines = new Vector();							
		try {
			String sLine;
			while ((sLine = br.readLine()) != null) {
				vLines.add(sLine);
			}
		} catch (Exception e) {
			// A read error discards any lines already read and returns null, not a partial result.
			vLines = null;
		}
		// Close reader:
		try {
			br.close();
		} catch (Exception e) {};
		return vLines;
	}		
	
		
	/**
	 * Sets a bit in 32 bit value. Bits are numbered from 0 to 31, starting with LSB (= bit 0).
	 *
	 * @param value the value to set the bit in.
	 * @param iBitNo the number of the bit to set
	 * @param bValue the value of the bit
	 * @return the new value with the bit set properly.
	 */
	public static int iSetBit(int value, int iBitNo, boolean bValue) {
		int iBitFlag = 0;
		// A bit number outside 0..31 returns the value unchanged, since Java would mask the shift
		// count to 5 bits.
		if (iBitNo < 0 || iBitNo > 31) return value;
		iBitFlag = 1 << iBitNo;
		if (bValue)  {
			value = value | iBitFlag;
		} else {
			// Example: value 0xFF, bit 3, false gives 0xF7.
			value = value &  ~iBitFlag;
		}			
		return value;
	}
	
	/**
	 * Checks if a bit is set in an 32 bit value. Bits are numbered from 0 to 31, starting with LSB (= bit 0).
	 * 
	 * @param iValue integervalue to check.
	 * @param iBitNo the number of the bit to check
	 * @param bWantValue A boolean-value of the bit
	 * @return The bit was setted, corresponding to the given parametervalues.
	 */
	public static boolean bBitSet(int iValue, int iBitNo, boolean bWantValue) {
		int iBitFlag = 0;
		boolean bReturnValue = false;
		// A bit number outside the range always gives false, whatever is asked for.
		if (iBitNo < 0 || iBitNo > 31) return bReturnValue;
		iBitFlag = 1 << iBitNo;
		if (bWantValue) {
			bReturnValue = (iValue & iBitFlag) != 0;
		} else {
			bReturnValue = (iValue & iBitFlag) == 0; 
		}
		return bReturnValue;
	}

	/**
	 * Returns an unsigned integer from a hex-string
	 * 
	 * @param sHex the hex-number as string
	 * @return the int value of the string
	 */
	public static int iHexStrToInt(String sHex) {
		// The input must be non-empty hex that fits a long. The cast keeps the low 32 bits, e.g.
		// "FFFFFFFF" gives -1.
		long lNumber = Long.parseLong(sHex,16);
		return (int) (lNumber & 0x00000000FFFFFFFF);
	}
	
}
