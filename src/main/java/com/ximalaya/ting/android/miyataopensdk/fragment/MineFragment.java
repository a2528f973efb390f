/*
 * Shows the signed-in user's space: a header with avatar, nickname and VIP expiry, and a tab pager
 * whose tabs and top-right button depend on LoginManager's loginType and a stored
 * "isThirdLoginBind" flag. initUi looks up the views, builds the tabs, registers the fragment as a
 * LoginManager2 listener and sends a page-view event, and onDestroy removes the listener and sends
 * a page-exit event. loadData fetches user info and writes it into LoginManager2 and into the
 * header. A login event reloads the header and a logout event closes the page, while child tabs
 * report their item counts back through updateTabCount.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter.FragmentHolder;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.MyViewPager;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoginCallback;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MineFragment extends BaseFragment2 implements LoginCallback {
    private PagerSlidingTabStrip tabStrip;
    private MyViewPager pager;
    private RoundImageView avatarView;
    private TextView nameText;
    private TextView logoutText;
    private TextView vipText;
    private View midLine;

    /**
     * Tab descriptors behind the current adapter. updateTabCount edits their titles by position,
     * so indexes 0 and 1 mean whatever order initTabs added them in. This stays null until
     * initTabs runs with loginType 2, 3 or 4.
     */
    private List<TabCommonAdapter.FragmentHolder> fragmentHolders;

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_mine;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        avatarView = (RoundImageView) findViewById(R.id.framework_mine_iv_head);
        nameText = (TextView) findViewById(R.id.framework_mine_tv_name);
        logoutText = (TextView) findViewById(R.id.framework_mine_tv_logout);
        vipText = (TextView) findViewById(R.id.framework_mine_tv_vip);
        pager = (MyViewPager) findViewById(R.id.mine_pager_content);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.mine_indicator);
        midLine = findViewById(R.id.view_tab_mid_line);

        // initTabs uses tabStrip, pager, midLine and logoutText, so it must run after the lookups
        // above.
        initTabs();

        // Paired with removeListener in onDestroy; without that removal, onLogin or onLogout could
        // reach this fragment after it is destroyed.
        LoginManager2.getInstance().addListener(this);

        // 进入页面的 统计事件  "mySpace"
        StatEventBuilder statEventBuilder = new StatEventBuilder();
        statEventBuilder.pageView(37487, "mySpace");
        statEventBuilder.send();
    }

    @Override
    protected void loadData() {
        // An empty parameter map is sent. Both callback paths return early when canUpdateUi() is
        // false, because the reply can arrive after the view is gone.
        ApiRequests.getUserInfo(new HashMap<String, String>(), new IDataCallBack<ResponseData<LoginInfoModelNew>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<LoginInfoModelNew> loginInfoModelResponseData) {
                handleLoginInfo(loginInfoModelResponseData);
            }

            @Override
            public void onError(int code, String message) {
                if (!canUpdateUi()) {
                    return;
                }
                // On failure the header falls back to the default avatar and hides the VIP line;
                // the nickname text is left as it was.
                avatarView.setImageResource(R.drawable.mine_icon_space_default_avatar_210);
                ToastUtil.showLongToast(message);
                vipText.setVisibility(View.GONE);
            }

            private void handleLoginInfo(@Nullable ResponseData<LoginInfoModelNew> dataResponseData) {
                if (!canUpdateUi()) {
                    return;
                }
                // A reply counts as a success only when both the wrapper and its data are
                // non-null. A non-null wrapper with null data goes to the else branch and shows
                // its message, if it has one.
                if (dataResponseData != null && dataResponseData.getData() != null) {
                    LoginInfoModelNew loginInfoModelNew = dataResponseData.getData();
                    // The model is stored in LoginManager2 before the views are filled, so other
                    // readers of the manager see the same user the header shows.
                    LoginManager2.getInstance().setLoginInfo(loginInfoModelNew);

                    // Loads the large logo into the round avatar view and passes the default
                    // avatar drawable as the fallback image.
                    GlideImageLoader2.getInstance(mContext).load(avatarView, loginInfoModelNew.getMobileLargeLogo(), R.drawable.mine_icon_space_default_avatar_210);
                    nameText.setText(loginInfoModelNew.getNickname());
                    if(loginInfoModelNew.isVip()){
                        // The text is the formatted expiry date followed by "到期". For a non-VIP
                        // user the old text stays, but the next line hides the view.
                        vipText.setText(NumberFormatUtil.formatDate(loginInfoModelNew.getExpireDate()) + "到期");
                    }
                    vipText.setVisibility(loginInfoModelNew.isVip() ? View.VISIBLE : View.GONE);
                    LoginManager2.peekInstance().setLoginInfo(loginInfoModelNew);

                } else {
                    // A null response gives no toast, only the default avatar and a hidden VIP
                    // line.
                    if (dataResponseData != null && dataResponseData.getMsg() != null) {
                        ToastUtil.showLongToast(dataResponseData.getMsg());
                    }
                    avatarView.setImageResource(R.drawable.mine_icon_space_default_avatar_210);
                    vipText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LoginManager2.getInstance().removeListener(this);

        // 退出页面的 统计事件  "mySpace"
        StatEventBuilder statEventBuilder = new StatEventBuilder();
        statEventBuilder.pageExit(37488, "mySpace");
        statEventBuilder.send();
    }

    private void onLogoutClick(View view) {

        StatEventBuilder statEventBuilder = new StatEventBuilder();
        statEventBuilder.click(37490);
        statEventBuilder.put("currPage", "mySpace");
        statEventBuilder.send();

        // This handler is wired to the "退出" button when loginType is 4. It only logs a click event
        // and logs out; the page closes later, through onLogout.
        LoginManager2.logoutIfLoggedIn(mContext);
    }

    /**
     * Static because it needs no fragment state. It only asks LoginManager to start web binding,
     * and the tabs are not rebuilt here.
     */
    private static void onBindAccountClick(View v) {
        LoginManager.getInstance().bindWeb();
    }

    // 按登录方式初始化 tab 和右上角按钮
    private void initTabs() {
        // loginType picks one of three layouts. A value of 2 gives a single "已购" tab and hides the
        // button, 3 depends on the stored bind flag, and 4 gives "收藏" and "已购" tabs with a "退出"
        // button. Any other value leaves the pager without an adapter and fragmentHolders
        // unchanged.
        int loginWay = LoginManager.getInstance().loginType;
        // unbindThirdParty writes this preference back to false before it calls initTabs again.
        boolean alreadyBound = SharedPreferencesUtil.getInstance(mContext).getBoolean("isThirdLoginBind");
        TabCommonAdapter adapter;
        if (loginWay == 2) {
            // The one-tab layouts use setShouldExpand(false) and hide the middle line; the two-tab
            // layouts set it true and show the line.
            tabStrip.setShouldExpand(false);
            midLine.setVisibility(View.GONE);
            logoutText.setVisibility(View.INVISIBLE);
            fragmentHolders = new ArrayList<>();
            fragmentHolders.add(new FragmentHolder(MyBoughtFragment.class, "已购", null));

            adapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
            pager.setAdapter(adapter);
            tabStrip.setViewPager(pager);
        } else if (loginWay == 3) {
            // A bound account gets "收藏" followed by "已购" and an unbind button. An unbound account
            // gets only "已购" and a bind button. "已购" is appended after this branch in both cases.
            if (alreadyBound) {
                tabStrip.setShouldExpand(true);
                midLine.setVisibility(View.VISIBLE);
                logoutText.setText("账号解绑");
                logoutText.setOnClickListener(this::onUnbindClick);
                fragmentHolders = new ArrayList<>();
                fragmentHolders.add(new FragmentHolder(SubscribeFragment.class, "收藏", null));
            } else {
                tabStrip.setShouldExpand(false);
                midLine.setVisibility(View.GONE);
                logoutText.setText("账号绑定");
                logoutText.setOnClickListener(MineFragment::onBindAccountClick);
                fragmentHolders = new ArrayList<>();
            }
            fragmentHolders.add(new FragmentHolder(MyBoughtFragment.class, "已购", null));

            // A new adapter is made on each call, so a rebuild after unbinding replaces the old
            // tab set.
            adapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
            pager.setAdapter(adapter);
            tabStrip.setViewPager(pager);
        } else if (loginWay == 4) {

            tabStrip.setShouldExpand(true);
            midLine.setVisibility(View.VISIBLE);
            logoutText.setText("退出");
            logoutText.setOnClickListener(this::onLogoutClick);
            fragmentHolders = new ArrayList<>();
            fragmentHolders.add(new FragmentHolder(SubscribeFragment.class, "收藏", null));
            fragmentHolders.add(new FragmentHolder(MyBoughtFragment.class, "已购", null));

            adapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
            pager.setAdapter(adapter);
            tabStrip.setViewPager(pager);
        }



    }
    /**
     * Thin wrapper so the button's method reference takes the View parameter the click listener
     * needs.
     */
    private void onUnbindClick(View view) {
        unbindThirdParty();
    }

    // 解绑第三方账号
    private void unbindThirdParty() {
        String thirdPartyId = LoginManager.getInstance().thirdPartyId;
        // With no third-party id, no request is sent and nothing happens. Errors from the request
        // and answers with a failure code are ignored silently.
        if(!TextUtils.isEmpty(thirdPartyId)){
            ApiRequests.unbindThirdUid(thirdPartyId, new IDataCallBack<ResponseData>() {

                @Override
                public void onSuccess(@Nullable ResponseData responseData) {
                    handleUnbindResult(responseData);
                }

                /**
                 * 解绑成功
                 */
                private void handleUnbindResult(@Nullable ResponseData responseData) {
                    // Only a non-null response with code 0 counts as success. Success shows a
                    // toast and clears the bind flag, and, if the view still exists, initTabs
                    // switches to the unbound layout with the "账号绑定" button and a single "已购" tab.
                    if (responseData == null || responseData.getCode() != 0) {
                        return;
                    }
                    ToastUtil.showInfoToast("解绑成功");
                    // The flag is saved even when the view is gone, so the next visit builds the
                    // unbound layout.
                    SharedPreferencesUtil.getInstance(mContext).saveBoolean("isThirdLoginBind", false);
                    if (canUpdateUi()) {
                        initTabs();
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
    }


    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    @Override
    public void onLogin(LoginInfoModelNew loginInfoModel) {
        // A new login re-runs the user-info request so the header shows the new account.
        loadData();
    }

    @Override
    public void onLogout(LoginInfoModelNew loginInfoModel) {
        // Logging out closes this page instead of clearing the header.
        goBack();
    }

    /**
     * Child tabs call this. Index 0 retitles the first tab as "收藏(n)" and index 1 the second as
     * "已购(n)"; for example, updateTabCount(1, 3) gives "已购(3)". The title is chosen by index, not
     * by which fragment sits there, and an index at or past the tab count changes nothing, so with
     * a single tab, index 1 fails the size check.
     */
    public void updateTabCount(int index, int count) {
        if (!canUpdateUi()) {
            return;
        }
        if (fragmentHolders != null && fragmentHolders.size() > 0 && fragmentHolders.size() > index) {
            if (index == 0) {
                fragmentHolders.get(0).title = "收藏" + "(" + count + ")";
            } else if (index == 1) {
                fragmentHolders.get(1).title = "已购" + "(" + count + ")";
            }
            // The strip is told to redraw because only the holder's title field changed; then a
            // click event with the tab name is sent on each count update.
            tabStrip.notifyDataSetChanged();

            StatEventBuilder statEventBuilder = new StatEventBuilder();
            statEventBuilder.click(37489);
            statEventBuilder.put("tabName", index == 0 ? "收藏" : "已购");
            statEventBuilder.put("currPage", "mySpace");
            statEventBuilder.send();

        }
    }

    @Override
    protected String getPageLogicName() {
        return "mySpace";
    }

}
