package com.ximalaya.ting.android.adsdk.adapter.base.sdk.mediation;

import com.ximalaya.ting.android.adsdk.external.mediation.IInitParams;

/**
 * Mediation 初始化
 */
public interface MediationInitParams extends IInitParams {

    /** 额外数据 */
    Object getExtraData();

    /** Mediation name */
    String getMediationName();
}
