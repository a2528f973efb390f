/*
 * Binds the home page's top bar. The search bar opens SearchFragment for the bound model's id, the
 * person icon opens the mine page or starts login, and the history icon opens HistoryFragment.
 * Both icons are shown only when the SDK config's loginType is not 1. Every handler first passes
 * the click through DoubleClickGuard, and the two icon handlers send a click statistics event
 * tagged with the home page before navigating. New listeners are created on each bind and capture
 * that bind's model.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ItemBinder;
import com.ximalaya.ting.android.miyataopensdk.ui.adapter2.multitype.ListItem;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.fragment.HistoryFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.MineFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.SearchFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;

import analytics.trace.core.event.builder.StatEventBuilder;

public class HomePageSearchAdapter implements ItemBinder {

    @NonNull
    private final BaseFragment2 fragment;

    public HomePageSearchAdapter(@NonNull BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View rootView) {
        return createViewHolder(rootView);
    }

    public SearchViewHolder createViewHolder(View rootView) {
        return new SearchViewHolder(rootView);
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem item, View view, int position) {
        // Binding does nothing unless the holder is a SearchViewHolder and the data is a
        // HomePageModel.
        if (holder != null && item != null && item.getData() != null) {
            if (holder instanceof SearchViewHolder && item.getData() instanceof HomePageModel) {
                SearchViewHolder searchHolder = (SearchViewHolder) holder;
                HomePageModel homePageModel = (HomePageModel) item.getData();
                // The config is read on every bind, so a loginType change applies at the next
                // bind. With loginType 1 both icons are GONE and take no space.
                searchHolder.personIcon.setVisibility(XmUISdk.getConfigModel().loginType != 1 ? View.VISIBLE : View.GONE);
                searchHolder.historyIcon.setVisibility(XmUISdk.getConfigModel().loginType != 1 ? View.VISIBLE : View.GONE);
                searchHolder.searchBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!DoubleClickGuard.getInstance().isValidClick(v)){
                            return;
                        }
                        // homePageModel was already checked non-null before the listener was
                        // created. The id is turned into a string, e.g. 205 becomes "205".
                        if (homePageModel != null) {
                            fragment.startFragment(SearchFragment.newInstance(homePageModel.getId()+""));
                        }
                    }
                });
                searchHolder.personIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!DoubleClickGuard.getInstance().isValidClick(v)){
                            return;
                        }
                        //统计
                        StatEventBuilder clickEvent = new StatEventBuilder();
                        clickEvent.click(37373);
                        clickEvent.put("currPage", "homePage");
                        clickEvent.send();
                        // The click event has already been sent at this point, so it is recorded
                        // whether or not the user is logged in. Logged-in users go to the mine
                        // page, and everyone else gets the login flow.
                        if (LoginManager2.isLoggedIn()) {
                            fragment.startFragment(new MineFragment());
                        } else {
                            LoginManager.getInstance().login();
                        }
                    }
                });
                searchHolder.historyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!DoubleClickGuard.getInstance().isValidClick(v)){
                            return;
                        }
                        //统计
                        StatEventBuilder clickEvent = new StatEventBuilder();
                        clickEvent.click(37374);
                        clickEvent.put("currPage", "homePage");
                        clickEvent.send();
                        // History opens regardless of login state, and is not checked against
                        // LoginManager2 as the person icon is.
                        fragment.startFragment(new HistoryFragment());
                    }
                });
            }
        }
    }


    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup container) {
        return inflater.inflate(R.layout.main_layout_home_page_search, container, false);
    }

    static class SearchViewHolder extends HolderAdapter.ViewHolder {
        LinearLayout searchBar;
        ImageView personIcon;
        ImageView historyIcon;

        SearchViewHolder(View view) {
            // All three views are looked up by id in the search layout inflated by createView.
            this.searchBar = view.findViewById(R.id.main_ll_search);
            this.personIcon = view.findViewById(R.id.main_iv_person);
            this.historyIcon = view.findViewById(R.id.main_iv_history);
        }
    }
}
