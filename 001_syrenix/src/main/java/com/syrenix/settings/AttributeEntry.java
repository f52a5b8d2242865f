package com.syrenix.settings;

/**
 * One named attribute of a setting: an option of kind 5 carries one entry, or an array of them,
 * and Setting.applyOption puts each key with its value among the setting's attributes.
 */
public class AttributeEntry {
	public String key;
	public Object value;

	public AttributeEntry(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
