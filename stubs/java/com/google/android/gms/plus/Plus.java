/*
 * Stand-in for Google+ sign-in: the one player that the stand-in keeps, and the account call
 * that signs it out.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.UUID;

/**
 * Stands in a single made-up player whose id is random per process, and clearDefaultAccount only
 * flips a static flag, ignoring the client passed.
 */
public final class Plus {
	public static final Api API = new Api();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope();

	/** The player's id, made once. */
	public static final String PLAYER_ID = Long.toString(UUID.randomUUID().getMostSignificantBits() >>> 1);

	private static final Person PLAYER = new Person() {
		public String getId() {
			return PLAYER_ID;
		}

		public String getDisplayName() {
			return "Player " + PLAYER_ID;
		}
	};

	public interface Account {
		void clearDefaultAccount(GoogleApiClient client);
	}

	public static final Account AccountApi = new Account() {
		public void clearDefaultAccount(GoogleApiClient client) {
			GoogleApiClient.sSignedIn = false;
		}
	};

	public static final People PeopleApi = new People() {
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? PLAYER : null;
		}
	};

	public static final class PlusOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}
}
