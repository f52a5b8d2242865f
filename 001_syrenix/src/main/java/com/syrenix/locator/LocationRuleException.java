/*
 * Location-path exception variant whose header and context label name a location rule instead of a
 * path; construction passes straight to the parent class.
 */
package com.syrenix.locator;

import com.syrenix.api.SyreNixException;

public class LocationRuleException extends LocationPathException {

	public LocationRuleException(String message, String title, int flags) {
		super(message, title, flags);
	}

	public LocationRuleException(SyreNixException cause, String contextKey) {
		super(cause, contextKey);
	}

	public String getHeader() {
		return "Location Rule Exception:";
	}

	public String formatMessages(int flags) {
		return appendContext(flags, "At Location Rule:");
	}
}
