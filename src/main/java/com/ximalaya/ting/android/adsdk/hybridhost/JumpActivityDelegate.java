/*
 * An activity delegate that shows a hybrid fragment for the jump model carried in the launching
 * intent. onAfterCreate does all the work: it finishes the activity when the extra is absent or
 * null. Otherwise it builds a full-screen white container, creates the fragment through
 * HybridAdPageHelper, passes the jump as its arguments and adds it to the container. The
 * fragment's destroy finishes the activity, and back presses go to the fragment first; the other
 * callbacks do nothing.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IHybridFragment;
import com.ximalaya.ting.android.adsdk.click.HybridAdPageHelper;
import com.ximalaya.ting.android.adsdk.external.fragment.StateEventObserverAdapter;
import com.ximalaya.ting.android.adsdk.model.jump.ParcelableJump;

public final class JumpActivityDelegate implements IActivity {

    private Activity activity;
    /**
     * Set only when onAfterCreate succeeds; while it is null, back presses are never consumed.
     */
    private IHybridFragment fragment;

    public JumpActivityDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAfterCreate(Bundle bundle) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.hasExtra(HybridUtils.JUMP_MODEL_KEY)) {
            ParcelableJump jump = intent.getParcelableExtra(HybridUtils.JUMP_MODEL_KEY);
            if (jump == null) {
                activity.finish();
                return;
            }

            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The container's id is resolved by name so that ImportSDKHelper can add the fragment
            // into it.
            int typeId = ResourceHelper.getId(activity, "hybrid_ad_fragment");
            frameLayout.setId(typeId);
            frameLayout.setBackgroundColor(Color.WHITE);
            activity.setContentView(frameLayout);

            IHybridFragment hybridFragment = HybridAdPageHelper.createHybridFragment(jump, true);
            // Finishing the activity when the fragment is destroyed ties the screen's lifetime to
            // the fragment.
            hybridFragment.addObserver(new StateEventObserverAdapter() {
                @Override
                public void onStateChanged_onDestroy() {
                    activity.finish();
                }
            });
            Bundle arguments = new Bundle();
            // This is the same key the fragment reads in onCreate; without it, the fragment
            // finishes itself.
            arguments.putParcelable(HybridUtils.JUMP_MODEL_KEY, jump);
            hybridFragment.setArguments(arguments);
            ImportSDKHelper.addFragment(activity, typeId, hybridFragment);
            this.fragment = hybridFragment;
        } else {
            activity.finish();
        }
    }

    @Override
    public final boolean onBackPressedDelegate() {
        // True only when the fragment consumed the press, for example by going back in web
        // history.
        if (fragment != null && fragment.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public final void onBeforeCreate(Bundle savedInstanceState) {

    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onPause() {

    }

    @Override
    public final void onDestroy() {

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public final void onStop() {

    }

}
