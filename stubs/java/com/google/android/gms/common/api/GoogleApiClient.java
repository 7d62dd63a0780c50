/*
 * Stand-in for Google Play services' GoogleApiClient. It keeps one player in memory: signed in
 * by default, signed out by Games.signOut or Plus.AccountApi.clearDefaultAccount, and signed in
 * again once a resolution is started. connect() posts onConnected while the player is signed in,
 * else onConnectionFailed with SIGN_IN_REQUIRED; a test may make the next connect fail with a
 * ConnectionResult that it chooses.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public static boolean sSignedIn = true;
	private static ConnectionResult sNextFailure;

	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** A test's own call: the next connect fails with this result. */
	public static void failNextConnect(ConnectionResult result) {
		sNextFailure = result;
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final List<OnConnectionFailedListener> mFailedListeners;
	private boolean mConnecting;
	private boolean mConnected;

	private GoogleApiClient(Builder builder) {
		mContext = builder.mContext;
		mCallbacks = builder.mCallbacks;
		mFailedListeners = builder.mFailedListeners;
	}

	public void connect() {
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mConnecting)
					return;
				mConnecting = false;
				ConnectionResult failure = sNextFailure;
				sNextFailure = null;
				if (failure == null && !sSignedIn)
					failure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, PendingIntent.getActivity(mContext, 0,
							new Intent("com.google.android.gms.SIGN_IN"), PendingIntent.FLAG_IMMUTABLE));
				if (failure != null) {
					for (OnConnectionFailedListener l : mFailedListeners)
						l.onConnectionFailed(failure);
					return;
				}
				mConnected = true;
				for (ConnectionCallbacks c : mCallbacks)
					c.onConnected(null);
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mFailedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addApi(Api api, Object options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
