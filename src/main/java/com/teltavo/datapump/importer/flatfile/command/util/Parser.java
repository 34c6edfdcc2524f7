package com.teltavo.datapump.importer.flatfile.command.util;

import com.google.common.base.Preconditions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that turn flat-file text into numbers and booleans.
 */
public final class Parser {
	private Parser() {
		//
		// prevent instantiation
		//
	}
	
	/**
	 * Parses value into a double.
	 * @param value String to parse.
	 * @return The double value.
	 * @throws ParseException If something is wrong with the input String.
	 */
	public static Double parseDouble(String value) throws ParseException {
		// This uses the JVM's default locale, so decimal and grouping separators follow it. Under
		// a US locale, "1,234.5" gives 1234.5.
		return parseDouble(value, NumberFormat.getInstance());
	}
	
	/**
	 * Parses value into a double.
	 * @param value String to parse.
	 * @param numberFormat Format used to parse the value.
	 * @return The double value.
	 * @throws ParseException If something is wrong with the input String.
	 */
	public static Double parseDouble(String value, NumberFormat numberFormat) throws ParseException {
		Preconditions.checkNotNull(numberFormat, "numberFormat is required");
		Preconditions.checkNotNull(value, "in is required");
		
		// The regex screens the shape first; the locale format then has to consume the whole text.
		if(isValidScientificNotation(value)){
			return new Double(parseNumber(value,numberFormat).doubleValue());
		}else{
			throw new ParseException("Error parsing" + value +"into a Number", 0);			
		}
		
	}

	private static Number parseNumber(String value, NumberFormat numberFormat)
			throws ParseException {
		ParsePosition pp = new ParsePosition(0);
		// Plus signs are stripped and a lower-case 'e' is turned into 'E' before parsing. Both
		// spellings in "+1.5e3" thus reach the format in one form.
		String lvalue = StringUtils.remove(value, "+");		
		Number number = numberFormat.parse(lvalue.replaceAll("e", "E"), pp);
		// The whole input must be consumed by the parse
		if (number == null || pp.getIndex() != lvalue.length()) {
			throw new ParseException("Error parsing " + lvalue + " into a Number", pp.getIndex());	
		}
		return number;
	}
	
	/**
	 * Matching ignores case, and null or any other text throws.
	 */
	public static Boolean parseBoolean(String value) throws ParseException{
		final String trueValue = "true";
		final String falseValue = "false";
		
		if(trueValue.equalsIgnoreCase(value))
			return true;
		else if (falseValue.equalsIgnoreCase(value))
			return false;
		else{						
			throw new ParseException("Error parsing " + value + " into a Boolean", 0);
		}
	}	

	/**
	 * This accepts an optional sign, then digits in which each '.', ',' or '\'' must be followed
	 * by a digit, then an optional exponent. "-3e-2" and ".5" pass; "5." and "" fail.
	 */
	public static boolean isValidScientificNotation(String number) {
		boolean isValid = false;
		String expression = "^[-+]?[0-9]*([.,']?[0-9])+([eE][-+]?[0-9]+)?$";
				
		CharSequence inputStr = number;

		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}
}
