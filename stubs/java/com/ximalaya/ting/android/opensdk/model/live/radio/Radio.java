/*
 * Stand-in for the open SDK's live radio model (the play bar shows its covers).
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public class Radio extends PlayableModel {
    private String coverUrlSmall;
    private String coverUrlLarge;

    public Radio() {
        kind = "radio";
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }
}
