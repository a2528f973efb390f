/*
 * Binds the home page's private-FM card. It reads a HomePagePrivateFMItem from the row's
 * HomePageModel, shows the scene name and intro, and opens OneKeyListenFragment for that scene
 * when clicked. Each bind sends an exposure event, and each accepted click sends a click event,
 * both tagged with scene id, scene name and the home page. The click listener gets its item from a
 * final copy captured during the bind.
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
import com.ximalaya.ting.android.miyataopensdk.fragment.OneKeyListenFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePagePrivateFMItem;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;

import analytics.trace.core.event.builder.StatEventBuilder;

public class HomePageFmAdapter implements ItemBinder {
    @NonNull
    private BaseFragment2 fragment;
    /**
     * Holds the item from the latest bind; the click listener reads a copy taken at bind time, not
     * this field.
     */
    private HomePagePrivateFMItem currentItem;

    public HomePageFmAdapter(@NonNull BaseFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public HolderAdapter.ViewHolder createHolder(View rootView) {
        return createViewHolder(rootView);
    }

    public FmViewHolder createViewHolder(View rootView) {
        return new FmViewHolder(rootView);
    }

    @Override
    public void bindView(HolderAdapter.ViewHolder holder, ListItem item, View view, int position) {
        // A null holder, item or data, or a holder or data of another type, is skipped silently
        // and the view stays as it was.
        if (holder != null && item != null && item.getData() != null) {
            if (holder instanceof FmViewHolder && item.getData() instanceof HomePageModel) {
                FmViewHolder fmHolder = (FmViewHolder) holder;
                HomePageModel homePageModel = (HomePageModel) item.getData();
                // If the model's item is not a HomePagePrivateFMItem, the cast throws. The
                // exception is caught and printed, and the bind stops just as it does for a null
                // item, leaving the previous text and listener in place.
                try {
                    currentItem = (HomePagePrivateFMItem) homePageModel.getItem();
                    if (currentItem == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                fmHolder.titleView.setText(currentItem.sceneName);
                fmHolder.descriptionView.setText(currentItem.sceneIntro);
                // The final local lets each listener keep its own bind's item even after a later
                // bind for another row overwrites currentItem.
                final HomePagePrivateFMItem fmItem = currentItem;
                fmHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!DoubleClickGuard.getInstance().isValidClick(v)){
                            return;
                        }
                        // sceneId + "" turns the id into a string, e.g. 12 becomes "12". The page
                        // is opened before the click event is built and sent.
                        fragment.startFragment(OneKeyListenFragment.newInstance(fmItem.sceneId + "", fmItem.sceneName));
                        StatEventBuilder clickEvent = new StatEventBuilder();
                        clickEvent.click(37395);
                        clickEvent.put("sceneId", fmItem.sceneId + "");
                        clickEvent.put("sceneName", fmItem.sceneName);
                        clickEvent.put("currPage", "homePage");
                        clickEvent.send();
                    }
                });

                // Sent on every bind, so a row that is rebound while scrolling reports exposure
                // again.
                StatEventBuilder exposureEvent = new StatEventBuilder();
                exposureEvent.exposure(37396);
                exposureEvent.setEventType("slipPage");
                exposureEvent.put("sceneId", currentItem.sceneId + "");
                exposureEvent.put("sceneName", currentItem.sceneName);
                exposureEvent.put("currPage", "homePage");
                exposureEvent.put("exploreType", "1");
                exposureEvent.send();

            }
        }
    }


    @Override
    public View createView(LayoutInflater inflater, int viewType, ViewGroup container) {
        return inflater.inflate(R.layout.main_layout_home_page_fm, container, false);
    }

    static class FmViewHolder extends HolderAdapter.ViewHolder {
        TextView titleView;
        TextView descriptionView;
        /**
         * The whole inflated row, which receives the click, while the two text views come from the
         * FM layout.
         */
        View rootView;

        FmViewHolder(View view) {
            this.rootView = view;
            this.titleView = rootView.findViewById(R.id.main_tv_fm_title);
            this.descriptionView = rootView.findViewById(R.id.main_tv_fm_description);
        }
    }

}
