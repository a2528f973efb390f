package com.ximalaya.ting.android.adsdk.aggregationsdk.report.state;

/**
 * STATUS_* codes mark the stage of a request, and ERROR_CODE_* values are error statuses.
 */
public interface StatusCodes {
    int STATUS_REQUESTED = 1;
    int STATUS_REQUEST_BACK = 2;
    int STATUS_CALLBACK = 3;


    int ERROR_CODE_1001 = 1001;

    int ERROR_CODE_1002 = 1002;

    int ERROR_CODE_3001 = 3001;

    int ERROR_CODE_4001 = 4001;

    int ERROR_CODE_5001 = 5001;

    int ERROR_CODE_6001 = 6001;


    /**
     * Ad id given to the placeholder ad built for a failed-request report.
     */
    int FAKE_AD_ID = 90;
}
