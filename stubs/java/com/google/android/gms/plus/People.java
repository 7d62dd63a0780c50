/* Stand-in for Google+'s People API, as Plus.PeopleApi gives it. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {
	interface LoadPeopleResult {
		Status getStatus();

		PersonBuffer getPersonBuffer();
	}

	/** The signed-in player, or null while the client is not connected. */
	Person getCurrentPerson(GoogleApiClient client);
}
