package com.teltavo.utils;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public final class StringHelper
{
	// numbers require 3 digits, 001 to 999 numbers only
	public static final int MAX_INCREMENT_AMOUNT = 999;

	private StringHelper()
	{
		// only want these methods to be accessible by static use.
	}

	/**
	 * This method takes a string (Ex:GS.N) input and increment's the basket number, with 3 padded digits.
	 *
	 * @param in
	 *            - input string of the format xx#, where # is the basket number, and is a numerical reference to the basket number, that can be incremented.# must be ZERO < # and # < 999
	 * @return - resulting string with the basket number incremented, Ex:0 input:input:basket.N output: input:basket.N001
	 */
	public static String incrementStringNumerically(String in)
	{
		Preconditions.checkNotNull(in, "in is required");

		String result = in;

		String numericEnding = getNumericStringEnding(in);

		// With no digits at the end, "001" is appended; for example, "GS.N" becomes "GS.N001".
		if (numericEnding == null)
		{
			// the string does not have a numerical end
			result = result + "001";
		}
		else if (numericEnding.equals(in))
		{
			// the string is entirely numerical
			long inLong = Long.parseLong(in);
			result = String.valueOf(inLong + 1);
		}
		else
		{
			long endLong = Long.parseLong(numericEnding);
			// The check is on the value, so "X999" and "X0999" both throw.
			if (endLong >= StringHelper.MAX_INCREMENT_AMOUNT)
			{
				// the number is already maxed out at 3 digits
				throw new IllegalArgumentException("Invalid string amount, cannot increment greater than " + StringHelper.MAX_INCREMENT_AMOUNT + " " + in);
			}

			String numAppendString = null;
			// The result is padded to three digits: "X7" becomes "X008", "X42" becomes "X043" and
			// "X123" becomes "X124". The whole old ending is replaced, so "X0005" becomes "X006".
			if (endLong <= 8)
			{
				// the next amount is single digit
				numAppendString = "00" + (endLong + 1);
			}
			else if (endLong <= 98)
			{
				// the next amount is double digit
				numAppendString = "0" + (endLong + 1);
			}
			else
			{
				numAppendString = String.valueOf(endLong + 1);
			}

			String preNum = in.substring(0, in.length() - numericEnding.length());
			result = preNum + numAppendString;

		}
		return result;
	}

	/**
	 * <p>
	 * Will pull the numerical ending of the input string. This method will return null if the input string does not contain a numerical string at the end of it (ie
	 * 'POW'). This method will attempt to pull the numerical ending from the entire string when a numerical ending does exist (ie 'POW123' -> would return "123").
	 * </p>
	 *
	 * @param in
	 *            - input string
	 * @return null or the numerical string at the end of the input
	 */
	public static String getNumericStringEnding(String in)
	{
		Preconditions.checkNotNull(in, "in is required");

		if (isStringEntirelyNumeric(in))
		{
			// entire string is numeric
			return in;
		}

		// finds all ending numeric characters, stops when number ending is found
		// see if the last character is even a number
		if (CharMatcher.digit().negate().matches(in.charAt(in.length() - 1)))
		{
			// there is no ending number to use
			return null;
		}

		// there is a numeric value at the end
		StringBuilder sb = new StringBuilder();

		// Digits are collected from the end backwards and then reversed.
		for (int i = in.length() - 1; (i > -1) && (CharMatcher.digit().matches(in.charAt(i))); i--)
		{
			sb.append(in.charAt(i));
		}

		// reverse string
		return new StringBuilder(sb.toString()).reverse().toString();
	}

	/**
	 * This method will return true if the entire String is numbers, and will return false otherwise.
	 *
	 * @param in
	 *            - input string to be checked
	 * @return boolean indicating if the given string is entirely contained of numbers
	 */
	public static boolean isStringEntirelyNumeric(String in)
	{
		Preconditions.checkNotNull(in, "in is required");

		// This stays true for the empty string, because the loop never runs.
		boolean entireStringNumeric = true;

		for (char c : in.toCharArray())
		{
			if (CharMatcher.digit().negate().matches(c))
			{
				entireStringNumeric = false;
			}
		}

		return entireStringNumeric;
	}

	/**
	 * <p>
	 * This method will convert the input string in order to be used as a file name. Each character in the file will be checked with
	 * switch cases for any reserved file name characters and will either be appended normally or with the corresponding Unicode code point notation instead.
	 * </p>
	 *
	 * @param name
	 *            - file name string to be converted
	 *
	 * @return String file with reserved characters converted to Unicode code point notation
	 *
	 */
	public static String getUTFConvertedFileName(String name)
	{
		StringBuilder result = new StringBuilder();
		StringCharacterIterator iterator = new StringCharacterIterator(name);
		// Spaces become underscores and each listed character becomes its "U+XXXX" text. The
		// replacement text contains none of the listed characters.
		for (char character = iterator.first(); character != CharacterIterator.DONE; character = iterator.next())
		{
			switch (character)
			{
				// Converting blank spaces to underscores
				case ' ':
					result.append("_");
					break;
				// Converting all characters from the reserved list to their Unicode code point notation
				case '"':
					result.append("U+0022");
					break;
				case '*':
					result.append("U+002A");
					break;
				case '/':
					result.append("U+002F");
					break;
				case ':':
					result.append("U+003A");
					break;
				case '<':
					result.append("U+003C");
					break;
				case '>':
					result.append("U+003E");
					break;
				case '?':
					result.append("U+003F");
					break;
				case '\\':
					result.append("U+005C");
					break;
				case '|':
					result.append("U+007C");
					break;

				default:
					result.append(character);
					break;
			}
		}
		return result.toString();
	}

	/**
	 * Return TRUE if this string contains only whitespace characters, FALSE if there is anything else.
	 */
	public static boolean isStringJustWhitespace(String s)
	{
		// A null string throws NullPointerException.
		return s.trim().length() == 0;
	}

}
