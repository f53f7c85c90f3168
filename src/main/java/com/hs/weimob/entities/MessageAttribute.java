/*
 * Holds one attribute of a message as four strings (id, name, type and value), each stored
 * unchecked by its setter and null until set.
 */
package com.hs.weimob.entities;

public class MessageAttribute {

	private String id;
	private String name;
	private String type;
	private String value;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
