/* Stand-in for Google Play services' Status: the status code of a call's result. */
package com.google.android.gms.common.api;

public final class Status {
	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean isSuccess() {
		return mStatusCode <= 0;
	}

	public String toString() {
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
