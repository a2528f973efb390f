/*
 * Declares an empty final class with no fields or methods.
 */
package com.ximalaya.ting.android.adsdk.hybridview.report;

public final class ReportHelper {
}
