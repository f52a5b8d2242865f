/*
 * Provides static helpers for the command line: matching arguments against the option spellings in
 * CommandLineOptions, splitting "option=value" forms, printing the banner and help text, and
 * exiting with an error. ArgumentReader walks the arguments in order, either from an array or from
 * tokens read out of a file. Its value readers treat any argument starting with '-' as the next
 * option rather than a value. Known keys are kept in a lazily created map on an instance.
 */
package com.syrenix.ui;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

/**
 * Helper class for SyreNix command line processing.
 */
public class SyreNixMain implements CommandLineOptions
{
	public static final String HELP_RESOURCE_PATH =
		"/com/syrenix/resources/designer_help.txt";
	
	public static final String MSG_UPDATING_TEMPLATES =
		"Updating templates:";
	public static final String MSG_TEMPLATES_UPDATED =
		"%1% template(s) updated";
	public static final String MSG_USING_DEFAULTS =
		"Using defaults from: ";

	public static final String MSG_TEMPLATE_FILE =
		"Template file: ";
	public static final String MSG_OUTPUT_FORMAT =
		"Output format: ";
	public static final String MSG_OUTPUT_FILE =
		"Output file: ";
	public static final String MSG_ASSOCIATED_DIR =
		"Associated files directory: ";
	public static final String MSG_GENERATION_SUCCESSFUL =
		"GENERATION SUCCESSFUL";
	public static final String MSG_GENERATION_COMPLETE =
		"GENERATION COMPLETE";
	public static final String MSG_GENERATION_FAILED =
		"GENERATION FAILED";
	public static final String MSG_DOCUMENTS_GENERATED =
		"%1% document(s) generated";
	public static final String MSG_ELAPSED_TIME =
		"Elapsed time: %1% seconds";
	public static final String MSG_SEE_RESULT_FILE =
		"See result file:\n%1%";
		
	public static final String ERR_INVALID_PARAMETER =
		"Invalid parameter option: ";
	public static final String ERR_INVALID_OUTPUT =
		"Invalid output option: ";	
	public static final String ERR_INVALID_MACRO =
		"Invalid macro option: ";
	public static final String ERR_NO_TEMPLATE =
		"No template file specified";
	public static final String ERR_UNKNOWN_FORMAT =
		"Unknown format name '%1%'";
	public static final String ERR_UNKNOWN_OPTION =
		"Unknown option name '%1%'";
	public static final String ERR_INVALID_ARGUMENT =
		"Invalid argument '%1%'";
	public static final String ERR_MISSING_VALUE =
		"Missed value of option '%1%'";
	public static final String ERR_ARGUMENT_FILE_NOT_FOUND =
		"Can't find argument file \"%1%\".";
	public static final String ERR_ARGUMENT_FILE_READ =
		"Can't read argument file \"%1%\": %2%";
	public static final String ERR_VIEWER_OPEN =
		"Cannot open document viewer:\n";

	/**
	 * Keys registered as known.
	 */
	private HashMap knownKeys = null;

	protected ErrorReporter context = null;
	
	// Returns true if specified string is command line options
	// takes string starting with '-' as options.
	public static boolean isOption(String str) {
		return str.startsWith("-");
	}
	
	// Compare names without case 
	public static boolean isSameName(String name1, String name2) {
		return name1.equalsIgnoreCase(name2);
	}
	
	/**
	 * Compares ignoring case and scans from the end, so the order of spellings does not matter.
	 */
	public static boolean isOneOf(String str, String[] options) {
		for(int i = options.length; --i >= 0;) {
			if(str.equalsIgnoreCase(options[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Accepts the bare option or the option followed by '='; for example "-FORMAT=HTML" matches
	 * "-format".
	 */
	public static boolean matchesOptionWithValue(
		String str,
		String option)
	{
		return (str.equalsIgnoreCase(option) ||
			str.toLowerCase().startsWith(
				option.toLowerCase().concat("=")));
	}
	
	public static boolean matchesAnyOptionWithValue(
		String str, 
		String[] options)
	{
		for(int i = options.length; --i >= 0;) {
			if(matchesOptionWithValue(str, options[i]))
				return true;
		}
		
		return false;
	}
	
	// Assumes that the option itself has already been matched
	public static boolean isValidBooleanValue(
		String str, 
		String option)
	{
		// A bare option counts as valid; otherwise the text after the option and one more
		// character (the '=') goes to `ArrayUtil.parseBoolean`, so "-quiet=false" passes "false".
		int optionLen = option.length();
		return (str.length() <= optionLen ||
			ArrayUtil.parseBoolean(
			str.substring(optionLen + 1), true));
	}
	
	/**
	 * A bare option yields 0, the index of the first value (TRUE_INDEX for BOOLEAN_VALUES);
	 * otherwise the text after '=' is looked up in `values` with `StringUtils.indexOfIgnoreCase`.
	 */
	public static int indexOfValue(String str, String option, String[] values)
	{
		int optionLen = option.length();
		return (str.length() > optionLen) ?
			StringUtils.indexOfIgnoreCase(str.substring(optionLen + 1),
			values, 0) : 0; // return index of first value
	}
	
	/**
	 * The key is the text between the option and the first '=' found from the option's end, and
	 * the value is everything after it; for example "-Pa=b" with option "-P" sets a to b, and
	 * "-p:x=1" with "-p:" sets x to 1. Without an '=', nothing is set and false is returned.
	 */
	public static boolean parseProperty(
		String str, 
		String option, 
		Properties props)
	{
		int optionLen = option.length();
		int index = str.indexOf('=', optionLen);
		if(index <= 0)
			return false;
		props.setProperty(
			str.substring(optionLen, index),
			str.substring(index + 1));
		return true;
	}	
		
	public boolean isKnownKey(String key)
	{
		return knownKeys != null && knownKeys.containsKey(key);
	}
	/**
	 * The map stores each key as its own value, so it serves as a set.
	 */
	public void addKnownKey(String key)
	{
		if(knownKeys == null)
			knownKeys = new HashMap();
		knownKeys.put(key, key);
	}

	/**
	 * Returns version string
	 */
	public static String getVersionString()
	{
		// Produces "SyreNix/XML (Kit), Version 1.6.7".
		return StringUtils.format(
			"%1%, Version %2%", "SyreNix/XML (Kit)", "1.6.7");
	}
	
 	/**
	 * Prints product banner.
	 */
	public static void printBanner() {
		System.out.println(getVersionString());
		System.out.println("(C) Copyright 2002-2007 Acme Example,\n" +
			"Sample Vendor GmbH. All rights reserved.");
		System.out.println();
		System.out.println("Starting Template Designer...");
	}
	
	/**
	 * Prints content of specific resource file to stdout.
	 */
	public static void printResourceFile(String resPath) {
		System.out.println();
		BufferedReader reader = null;
		try {
			// An IOException prints only its message; the reader is closed in `finally`, and
			// errors on close are ignored.
			InputStream in = FileUtil.openResource(
				new SyreNixMain().getClass(), resPath);
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while((line = reader.readLine()) != null)
				System.out.println(line);
		} catch(IOException e) {
			System.out.println(e.getMessage());
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch(IOException e){
				}
			}
		}
		
		System.out.println();
	}
	
	/**
	 * Exit with error message.
	 */
	public static void exitWithError(String message) {
		System.out.println();
		System.out.println("Error: " + message);
		System.out.println("\nUse '-?' argument to " +
			"display command line option help");
		System.out.println();
		// Ends the JVM with status 1, so callers never continue after this call.
		System.exit(1);
	}
	
	public static void exitWithFormattedError(
		String format,
		String param)
	{
		exitWithError(StringUtils.format(format, param));
	}

	/**
	 * Class to read command line arguments.
	 */
	public static class ArgumentReader
	{
		private String[] arguments;
		private int position;
		
		public ArgumentReader(String[] arguments) {
			this.arguments = arguments;
			this.position = 0;
		}
		
		/**
		 * Splits the file into whitespace-separated tokens, one byte per char. Text inside
		 * matching single or double quotes is appended to the current token with the quotes
		 * removed, so a"b c"d becomes the single token "ab cd".
		 */
		public ArgumentReader(String filename) throws IOException {
			// Read command line arguments from file
			Vector tokens = new Vector();
			StringBuffer token = new StringBuffer();
			
			FileInputStream ins = new FileInputStream(filename);
			int ch;
			while((ch = ins.read()) >= 0) {
				if(Character.isWhitespace((char)ch)) {
					if(token.length() > 0) {
						tokens.add(token.toString());
						token.setLength(0);
					}
				} else if(ch == '"' || ch == '\'') {
					int nextCh;
					while((nextCh = ins.read()) >= 0 && nextCh != ch)
						token.append((char)nextCh);
					// An unclosed quote stops reading; the partial token is still added below.
					if(nextCh < 0)
						break;
				} else {
					token.append((char)ch);
				}
			}
			ins.close();
			
			// Adds the last token when the file does not end in whitespace.
			if(token.length() > 0)
				tokens.add(token.toString());
			
			this.arguments = (String[])tokens.toArray(
				new String[tokens.size()]);
			this.position = 0;
		}
		
		public boolean hasMoreArguments() {
			return position < arguments.length;
		}
		
		public String nextArgument() {
			return arguments[position++];
		}
		
		/**
		 * Needs at least one argument already consumed, because the error message names
		 * `arguments[position - 1]`, the option whose value is missing.
		 */
		public String nextValue() throws Exception {
			if(position >= arguments.length ||
				isOption(arguments[position]))
			{
				throw new Exception(StringUtils.format(
					ERR_MISSING_VALUE, arguments[position - 1]));
			} else {
				return arguments[position++];
			}
		}
			
		/**
		 * Like `nextValue` but exits instead of throwing, so the return line is reached only when
		 * a value is present.
		 */
		public String nextValueOrExit() {
			if(position >= arguments.length ||
				isOption(arguments[position]))
			{
				exitWithFormattedError(
					ERR_MISSING_VALUE, arguments[position - 1]);
			}
			
			return arguments[position++];
		}		
	}

}
