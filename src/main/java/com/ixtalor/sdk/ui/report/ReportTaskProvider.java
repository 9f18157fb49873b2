/*
 * Binds the report service as soon as it is constructed and passes report types through one shared
 * connection. It unbinds when the lifecycle base calls onDestroy.
 */
package com.ixtalor.sdk.ui.report;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.lifecycle.ActivityLifecycleCompat;
import com.ixtalor.sdk.core.util.ServiceHelper;

/**
 * 上报任务提供者
 */
public class ReportTaskProvider extends ActivityLifecycleCompat implements IReportTaskProvider {

    private final ReportTaskConnection taskConnection;

    public ReportTaskProvider(Context context) {
        super(context);
        taskConnection = new ReportTaskConnection();
        // BIND_AUTO_CREATE creates the service if it is not alive, so the first bind also runs its
        // onCreate.
        ServiceHelper.bindService(ReportTaskService.class, taskConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void finish() {
        // Unbinding is skipped when the service is not reported running.
        if (ServiceHelper.isServiceRunning(ReportTaskService.class))
            ServiceHelper.unbindService(taskConnection);
    }

    @Override
    public void send(int reportType) {
        taskConnection.send(reportType);
    }

    @Override
    protected void onDestroy(Activity activity) {
        super.onDestroy(activity);
        finish();
    }
}
