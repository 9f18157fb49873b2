/*
 * Holds the bound report service and forwards report types to it. A send made before the bind
 * completes, or while the service is not reported running, is dropped without notice.
 */
package com.ixtalor.sdk.ui.report;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixtalor.sdk.core.util.ServiceHelper;

/**
 * Pi上报任务连接器
 */
public class ReportTaskConnection implements ServiceConnection {

    private ReportTaskService taskService;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Only this service's own binder type is accepted; any other binder leaves the reference
        // null, so send does nothing.
        if (service instanceof ReportTaskService.ReportTaskBinder) {
            taskService = ((ReportTaskService.ReportTaskBinder) service).getService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    public void send(int reportType) {
        if (taskService != null) {
            if (ServiceHelper.isServiceRunning(taskService.getClass())) {
                taskService.send(reportType);
            }
        }
    }

}
