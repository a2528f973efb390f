/*
 * Event name strings for collected reports: console output, page failures, page opens and
 * component downloads.
 */
package com.ximalaya.ting.android.adsdk.hybridview.report;

/**
 * 収集用的事件名称
 */

public interface EventNames {
    /**
     * js主动打印的信息
     */
    String EVENT_CONSOLE_INFO = "h5consoleinfo";
    String EVENT_PAGE_FAIL = "hybridpagefail";
    String EVENT_OPEN_PAGE = "hybridopenpage";
    String EVENT_COMPONENT_DOWNLOAD = "compdown";
}
