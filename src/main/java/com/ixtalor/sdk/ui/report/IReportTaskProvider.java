/*
 * Sends an online or offline report by type, and finish ends the reporting task.
 */
package com.ixtalor.sdk.ui.report;

/**
 * 上线与下线上报
 */
public interface IReportTaskProvider {

    /**
     * @param reportType 0 下线，1 上线
     */
    void send(int reportType);

    void finish();
}
