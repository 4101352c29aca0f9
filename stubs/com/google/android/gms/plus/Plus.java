package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Google+ API. The people signed in are those a run or test gives signIn().
 */
public class Plus {

	public static final Object API = "Plus.API";
	public static final Object SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	private static final Map<String, Person> signedIn = new ConcurrentHashMap<String, Person>();

	public static void signIn(String accountName, String displayName, int gender) {
		signedIn.put(accountName, new Person(displayName, gender));
	}

	public static Person getSignedIn(String accountName) {
		return accountName == null ? null : signedIn.get(accountName);
	}

	public static class People {
		/**
		 * Does nothing; Google's loadVisible returns a PendingResult with the visible people.
		 */
		public void loadVisible(GoogleApiClient client, String pageToken) {
		}

		public Person getCurrentPerson(GoogleApiClient client) {
			return client.getPerson();
		}
	}

	public static class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccountName();
		}
	}
}
