/*
 * Binds the home page's static footer row. Its two text links open the privacy policy and the user
 * service agreement as hybrid pages inside the hosting fragment. createView inflates the footer
 * layout, EndViewHolder looks up both links, and bindView attaches their click handlers again on
 * every bind.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.fragment.NativeHybridFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;

public class HomePageEndAdapter implements ItemBinder {
    @NonNull
    private BaseFragment2 fragment;

    public HomePageEndAdapter(@NonNull BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View rootView) {
        return createViewHolder(rootView);
    }

    public EndViewHolder createViewHolder(View rootView) {
        return new EndViewHolder(rootView);
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem item, View view, int position) {
        // A holder of any other type is ignored, and its links get no handlers.
        if (holder instanceof EndViewHolder) {
            EndViewHolder endHolder = (EndViewHolder) holder;
            endHolder.privacyPolicyText.setOnClickListener(v -> onPrivacyPolicyClick(v));
            endHolder.userAgreementText.setOnClickListener(v -> onRegisterRuleClick(v));
        }
    }


    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup container) {
        return inflater.inflate(R.layout.main_layout_home_page_end, container, false);
    }

    static class EndViewHolder extends HolderAdapter.ViewHolder {
        TextView privacyPolicyText;
        TextView userAgreementText;

        EndViewHolder(View view) {
            // Both views are looked up by id in the footer layout inflated by createView.
            this.privacyPolicyText = view.findViewById(R.id.main_tv_privacy_policy);
            this.userAgreementText = view.findViewById(R.id.main_tv_user_service_agreement);
        }
    }

    /**
     * A click that DoubleClickGuard does not accept for this view is dropped before any page is
     * opened.
     */
    private void onRegisterRuleClick(View v) {
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        fragment.startFragment(NativeHybridFragment.newInstance("https://passport.ximalaya.com/page/register_rule"));
    }

    /**
     * Applies the same guard as the agreement link, then opens the privacy policy page in the
     * hosting fragment.
     */
    private void onPrivacyPolicyClick(View v) {
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        fragment.startFragment(NativeHybridFragment.newInstance("https://passport.ximalaya.com/page/privacy_policy"));
    }

}
