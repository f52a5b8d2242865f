/*
 * Reports a location path error with an optional numeric code and the text of the path at fault.
 * formatMessages builds on the inherited indented message and, when a path is present, adds it
 * below a heading framed by dash rules whose length comes from flags.
 */
package com.syrenix.locator;

import com.syrenix.api.SyreNixException;
import com.syrenix.ui.StringUtils;

/**
 * Thrown when a Location Path is invalid or incompatible with its context.
 */
public class LocationPathException extends SyreNixException {
	public static final int CODE_SYNTAX = 1;
	public static final int CODE_STEP = 2;
	public static final int CODE_CONTEXT = 3;

	/**
	 * Remains 0 unless a constructor takes a code; the constructor that wraps a cause leaves it at
	 * 0.
	 */
	private int code = 0;

	protected String path;

	public LocationPathException(String errMsg) {
		super(errMsg);
	}

	public LocationPathException(String errMsg, int code) {
		super(errMsg);
		this.code = code;
	}

	public LocationPathException(String errMsg, String path, int code) {
		super(errMsg);
		this.path = path;
		this.code = code;
	}

	public LocationPathException(SyreNixException cause, String path) {
		super(cause);
		this.path = path;
	}

	public int getCode() {
		return code;
	}

	
	public String getHeader() {
		return "Location Path Exception:";
	}
	
	protected String appendContext(int flags,String header) {
		StringBuffer buf = new StringBuffer();
		buf.append(super.getIndentedMessage(flags));
		// The path section is added only when the path is not blank, and it is trimmed before
		// being appended.
		if (StringUtils.isNotBlank(path)) {
			String emphasis = StringUtils.repeat('-', flags);
			buf.append('\n').append(emphasis);
			buf.append('\n').append(header );
			buf.append('\n').append(emphasis);
			buf.append('\n').append(path.trim());
		}
		return buf.toString();
	}
	
	public String formatMessages(int flags) {
		return appendContext(flags, "At Location Path:");
	}
}
