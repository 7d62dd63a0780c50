/* Stand-in for Google+'s PersonBuffer: the people of a LoadPeopleResult. */
package com.google.android.gms.plus.model.people;

import java.util.List;

public final class PersonBuffer {
	private final List<Person> mPeople;

	public PersonBuffer(List<Person> people) {
		mPeople = people;
	}

	public int getCount() {
		return mPeople.size();
	}

	public Person get(int i) {
		return mPeople.get(i);
	}
}
