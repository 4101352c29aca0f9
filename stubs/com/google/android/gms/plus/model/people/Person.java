package com.google.android.gms.plus.model.people;

/**
 * Stand-in for a Google+ person: name and gender (0 male, 1 female).
 */
public class Person {
	private final String displayName;
	private final int gender;

	public Person(String displayName, int gender) {
		this.displayName = displayName;
		this.gender = gender;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getGender() {
		return gender;
	}
}
