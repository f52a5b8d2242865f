/*
 * Declares calls that hand out the next argument, option and option value.
 */
package com.syrenix.ui;

public interface ArgumentSource {
	
	public String nextArgument();

	public String nextOption();

	public String nextValue();

}
