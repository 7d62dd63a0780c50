/* Stand-in for Google+'s Person: the signed-in player's profile. */
package com.google.android.gms.plus.model.people;

public interface Person {
	String getId();

	String getDisplayName();
}
