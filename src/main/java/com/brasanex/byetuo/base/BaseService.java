/*
 * Base for the app's services: start launches a service by class with an explicit Intent, and
 * onBind returns null, so clients cannot bind.
 */
package com.brasanex.byetuo.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started, unbound service.
 */
public class BaseService extends Service {

	public static void start(Context context, Class<? extends Service> service) {
		context.startService(new Intent(context, service));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
