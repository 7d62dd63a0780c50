/*
 * Stand-in for the GCM library's receiver: it hands a received push, with its extras, to this
 * app's service that handles the push's action. The library starts that service wakefully; a
 * plain start is enough here.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveService(service, 0);
		if (info != null)
			context.startService(service.setClassName(context, info.serviceInfo.name).putExtras(intent));
	}
}
