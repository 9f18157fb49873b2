/*
 * Binds, unbinds and finds this app's services, always through ApplicationWrapper's context so a
 * bind and its unbind use the same context.
 */
package com.ixtalor.sdk.core.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;

import java.util.List;

/**
 * 服务绑定
 * <p>
 * Binds and unbinds through the same application context, since unbind gets no context.
 */
public final class ServiceHelper {

    public static void bindService(Class<? extends Service> cls, ServiceConnection connection, int flags) {
        Context context = ApplicationWrapper.context();
        // Explicit intent for the class; flags are passed as given, e.g. Context.BIND_AUTO_CREATE
        // to create the service when needed.
        context.bindService(new Intent(context, cls), connection, flags);
    }

    public static void unbindService(ServiceConnection connection) {
        try {
            ApplicationWrapper.context().unbindService(connection);
        } catch (IllegalArgumentException e) {
            // Service not registered: it was never bound or is already unbound.
            LogHelper.e(e.getMessage());
        }
    }

    public static boolean isServiceRunning(Class<?> cls) {
        ActivityManager manager = (ActivityManager) ApplicationWrapper.context().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped list.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Compares fully qualified class names, so a service with the same class name in
                // another package also matches.
                if (cls.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
