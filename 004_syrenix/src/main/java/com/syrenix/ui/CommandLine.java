/*
 * Serves the console side of the Designer's command line. It holds message patterns and static
 * helpers that recognise option names regardless of case and parse "option=value" forms.
 * ArgumentList2 is a cursor over arguments read from an array or an argument file. After
 * matchesWithValue or matchesAnyWithValue accepts an argument, its value can be read with
 * checkBooleanOption, indexOfValue or applyOption, or pulled from the cursor. exitWithError prints
 * a hint and ends the process with status 1. Instances keep a lazily created set of parameter
 * names.
 */
package com.syrenix.ui;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Vector;

import com.syrenix.api.util.MultiValueProperties;

/**
 * A support class for processing command line arguments of the Designer
 * application.
 */
public class CommandLine
	implements CommandLineOptions
{
	/**
	 * Help resource path
	 */
    public static final String
    	helpResourcePath = "/com/syrenix/resources/designer_help.txt";      

	/**
	 * Messages
	 */
	public static final String
		updatingTemplatesMessage = "Updating templates:",
		templatesUpdatedMessage = "%1% template(s) updated",
		loadingDefaultsMessage = "Loading defaults from: ",
		templateFileMessage = "Template file: ",	
		outputFormatMessage = "Output format: ", 		
		outputFileMessage = "Output file: ", 	
		associatedDirMessage = "Associated files directory: ", 
		fileNotExistMessage = "File does not exist: ",
		generationSuccessMessage = "GENERATION SUCCESSFUL",
		generationCompleteMessage = "GENERATION COMPLETE",
		generationFailedMessage = "GENERATION FAILED",
		documentsGeneratedMessage = "%1% document(s) generated",
		elapsedTimeMessage = "Elapsed time: %1% seconds",
		resultFileMessage = "Result file:",
		invalidOptionMessage = "Invalid '%1%' option: ",																																								
		invalidParameterMessage = "Invalid parameter option: ", 
		invalidOutputMessage = "Invalid output option: ", 	
		invalidMacroMessage = "Invalid macro option: ",																					
		noTemplateMessage = "No template file specified",
		unknownFormatMessage = "Unknown format name '%1%'",
		unknownOptionMessage = "Unknown option name '%1%'",
		invalidArgumentMessage = "Invalid argument '%1%'",																										
		missedValueMessage = "Missed value of option '%1%'",																																						
		argumentFileNotFoundMessage = "Can't find argument file \"%1%\".",
		argumentFileReadErrorMessage = "Can't read argument file \"%1%\": %2%",
		viewerLaunchErrorMessage = "Cannot launch document viewer:\n"
		;

	/**
	 * Any argument starting with '-' counts as an option, so the ArgumentList2 value readers take
	 * a value such as "-5" for an option.
	 */
	public static boolean isOption(String arg) {
		return arg.startsWith("-");
	}	
	
	public static boolean isOptionName(String arg, String option) {
		return arg.equalsIgnoreCase(option);
	}	
	
	/**
	 * Scans from the end; the order does not matter because only a match is reported.
	 */
	public static boolean matchesAny(String str, String[] strs) {
		for (int i = strs.length; --i >= 0;) {
			if (str.equalsIgnoreCase(strs[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Matches the bare option or the option followed by '=', both ignoring case: "-Format=rtf"
	 * matches "-format", but "-formats" does not.
	 */
	public static boolean matchesWithValue(String arg, String option) {
		return arg.equalsIgnoreCase(option)
			|| arg.toLowerCase().startsWith(option.toLowerCase() + '=');
	}

	public static boolean matchesAnyWithValue(String arg, String[] options) {
		for (int i = options.length; --i >= 0;) {
			if (matchesWithValue(arg, options[i])) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Expects arg already matched by matchesWithValue. A bare option such as "-quiet" yields true.
	 * Otherwise the text after the option and '=' goes to ArrayUtil.parseBoolean with true as the
	 * default, so "-quiet=false" passes "false".
	 */
	public static boolean checkBooleanOption(String arg, String option) {
		int optionLen = option.length();
		return (arg.length() <= optionLen)
			|| ArrayUtil.parseBoolean(arg.substring(optionLen + 1), true);
	}

	/**
	 * A bare option gives 0; otherwise the text after '=' is looked up in values through
	 * StringUtils.indexOfName, and its result is returned.
	 */
	public static int indexOfValue(String arg, String option, String[] values) {
		int optionLen = option.length();
		return (arg.length() > optionLen) ? 
				StringUtils.indexOfName(arg.substring(optionLen + 1), values) : 0;
	}	
	
	/**
	 * Stores one name/value pair from an option such as "-P" into properties. With an explicit
	 * value the name is everything after the option, so "-Pdebug" with value "on" gives key
	 * "debug". Without one, arg must carry '=': "-Pdebug=on" gives key "debug" and value "on".
	 * Returns false, storing nothing, when neither is present.
	 */
	public static boolean applyOption(String arg, String option, String value, 
			MultiValueProperties properties, String prefix, String suffix)
	{
		String key;
		int optionLen = option.length();
		if (value != null) {
			key = arg.substring(optionLen);
		}
		else {
			// An '=' directly after the option name yields an empty key.
			int idx = arg.indexOf('=', optionLen);
			if (idx > 0) {
				key = arg.substring(optionLen, idx);
				value = arg.substring(idx + 1);
			}
			else {
				return false;
			}
		}

		// With prefix "a." and suffix ".b", key "x" becomes "a.x.b"; either one may be null.
		if (prefix != null || suffix != null) {
			StringBuffer b = new StringBuffer();
			if (prefix != null) {
				b.append(prefix);
			}
			b.append(key);
			if (suffix != null) {
				b.append(suffix);
			}
			
			key = b.toString();
		}
		
		properties.addValue(key, value, 1);
		
		return true;
	}
	
	public static boolean applyOption(String arg, String option, String value, 
			MultiValueProperties properties)
	{
		return applyOption(arg, option, value, properties, null, null);
	}
	
	/**
	 * Used as a set of parameter names, each mapped to itself. It stays null until the first
	 * addParameter, and hasParameter treats null as empty. Lookups here are case-sensitive, unlike
	 * option matching.
	 */
	private HashMap parameters = null;
	
	public boolean hasParameter(String param) {
		return (parameters != null) && parameters.containsKey(param);
	}
	
	public void addParameter(String param) {
		if (parameters == null) {
			parameters = new HashMap();
		}
		
		parameters.put(param, param);
	}
	
	protected ErrorReporter defaults = null;

	/**
	 * Cursor over an argument array; index points at the next unread argument and only moves
	 * forward.
	 */
	public static class ArgumentList2 {
        private String[] arguments;
        private int index;
        
        public ArgumentList2(String[] arguments) {
            // A null array is replaced by StringUtils.EMPTY_ARRAY, so hasMore reports nothing
            // left.
            this.arguments = arguments != null ? arguments : StringUtils.EMPTY_ARRAY;
            this.index = 0;
        }
        
        /**
         * Reads arguments from a file. Whitespace separates arguments, and single or double quotes
         * group text, spaces included, into the current argument. Quotes may sit inside a word, so
         * a"b c"d gives one argument "ab cd". An unclosed quote ends reading with what was
         * collected. Each byte is taken as one char.
         */
        public ArgumentList2(String fileName) throws IOException {            	
        	Vector a = new Vector();
            StringBuffer buf = new StringBuffer(); 
        	FileInputStream in = new FileInputStream(fileName);
        	int c; 
        	while ((c = in.read()) >= 0) {
        		if (Character.isWhitespace((char)c)) {
	        		// Empty quotes add nothing, since a separator only emits a non-empty buffer.
	        		if (buf.length() > 0) {
	        			a.add(buf.toString());
	        			buf.setLength(0);
	        		}
        		} else if (c == '"' || c == '\'') {
        			int prevChar = c;
        			while ((c = in.read()) >= 0) {
        				// Only the same quote character closes the group, so the other kind
        				// appears literally inside.
        				if (c == prevChar) {
        					break;
        				}
        				buf.append((char)c);
        			}
        			if (c < 0) {
        				break;
        			}
        		}
        		else { 
        			buf.append((char)c);
        		}
        	}
        	in.close();
        	// Emits the last argument when the file does not end with whitespace.
        	if (buf.length() > 0) {
        		a.add(buf.toString());
        	}
        	
        	this.arguments = (String[]) a.toArray(new String[a.size()]);
            this.index = 0;
        }
        
        public boolean hasMore() {
            return index < arguments.length;
        }
        
        /**
         * Null entries are read as StringUtils.EMPTY, so callers never get null.
         */
        private String argumentAt(int index) {
            String arg = arguments[index];
            return arg != null ? arg : StringUtils.EMPTY;
        }
        
        /**
         * Does no bounds check, so hasMore must be tested first.
         */
        public String nextArgument() {
            return argumentAt(index++);
        }
        
        /**
         * Returns the next argument if it is not an option. Otherwise it throws with a message
         * naming the preceding argument, normally the option that needed the value. The index does
         * not move on failure.
         */
        public String nextValue() throws Exception {
            if (index < arguments.length && !isOption(argumentAt(index))) {
                return argumentAt(index++);            
            }
            else {
                throw new Exception(StringUtils.format(missedValueMessage, argumentAt(index - 1)));            
            }
        }
        
        /**
         * Like nextValue, but a missing value ends the process through exitWithFormattedError, so
         * the return is reached only when a value is present.
         */
        public String nextRequiredValue() {
            if (index >= arguments.length || isOption(argumentAt(index))) {
                exitWithFormattedError(missedValueMessage, argumentAt(index - 1));
            }
            return argumentAt(index++);            
        }
        
        public String[] nextValues(int count) throws Exception {
            String[] values = new String[count];
            for (int i = 0; i < count; i++) {
                if (index < arguments.length && !isOption(argumentAt(index))) {
                    values[i] = argumentAt(index++);            
                }
                else {
                    // index - i - 1 steps back over the i values already taken to name the option:
                    // for "-X a" with count 2, the failure at i = 1 reports "-X".
                    throw new Exception(StringUtils.format(missedValueMessage, argumentAt(index - i - 1)));            
                }
            }
            
            return values;
        }

    }

	/**
	 * Returns the application version string.
	 */
	public static String getVersionString() {
		// Fills the pattern's two placeholders with ArrayUtil's product name and version.
		return StringUtils.format("%1%, Version %2%", 
				ArrayUtil.getProductName(), ArrayUtil.getVersion());
	}

	public static void printBanner() {
		System.out.println(getVersionString());
		System.out.println("(C) Copyright 2002-2012 Acme Labs,\n" +
				"Sample Vendor GmbH. All rights reserved.");
		System.out.println();
		System.out.println("Starting Template Designer...");
	}	
	
	/**
	 * Writes a text resource to the standard output stream.
	 */
	public static void printResource(String resourcePath) {
		System.out.println();
		BufferedReader reader = null;
		try {
			// An instance is made only to get a Class for the resource lookup.
			CommandLine cl = new CommandLine();			
			InputStream in = FileUtils.openResource(cl.getClass(), resourcePath);
			reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}
		}
		catch (IOException x) {
			// A read failure prints the exception message instead of passing the exception on.
			System.out.println(x.getMessage());
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException ignored) {
				}
			}
		}
		
		System.out.println();
	}
	
	/**
	 * Prints an error message and exits.
	 */
	public static void exitWithError(String errmsg) {
		System.out.println();
		System.out.println("Error: " + errmsg);
		System.out.println("\nUse '-?' argument to display command line option help");
		System.out.println();
		// Status 1 ends the whole JVM, so nothing after a call to this method runs.
		System.exit(1);
	}	

	public static void exitWithFormattedError(String pattern, String arg) {
		exitWithError(StringUtils.format(pattern, arg));
	}	

}
