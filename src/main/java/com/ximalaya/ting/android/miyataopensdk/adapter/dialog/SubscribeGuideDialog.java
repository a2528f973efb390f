/*
 * Shows a two-page guide dialog. A ViewPager holds two instances of the same image fragment that
 * differ only in a "first" flag, and two indicator views are recoloured as the page changes.
 * onCreate sets the style, onCreateView inflates a title-less layout, and onViewCreated wires the
 * close views, the pager adapter and the page listener. Either close view dismisses the dialog
 * once it passes the double-click guard.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.TabCommonAdapter;
import com.ximalaya.ting.android.miyataopensdk.fragment.SingleImageViewFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.view.MyViewPager;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 引导
 */
public class SubscribeGuideDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * TAG：SubscribeGuideDialog
     */
    public static final String TAG = SubscribeGuideDialog.class.getSimpleName();
    /**
     * 底部页码指示器1
     */
    private View indicatorOne;
    /**
     * 底部页码指示器2
     */
    private View indicatorTwo;
    /**
     * 布局viewpager
     */
    private MyViewPager pager;
    /**
     * 适配器
     */
    private TabCommonAdapter pagerAdapter;
    /**
     * 数据holder
     */
    private List<TabCommonAdapter.FragmentHolder> fragmentHolders;


    @Override
    public void onClick(View v) {
        // Taps that the shared guard rejects as repeats are ignored, so a fast double tap cannot
        // run dismiss twice.
        if (DoubleClickGuard.getInstance().isValidClick(v)) {
            if (v.getId() == R.id.framework_iv_close || v.getId() == R.id.framework_i_know) {
                dismiss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because the dialog object is built after this and picks the
        // style up then.
        setStyle(R.style.framework_dialog, R.style.framework_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before the dialog sets its content, which happens
        // only after this method returns the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // With no window there is nothing to show. Returning a null view also means onViewCreated
        // is not called, so the setup below never runs.
        if (null == window) {
            dismissAllowingStateLoss();
            return null;
        }

        // The window's content frame is passed only to supply layout params. attachToRoot is false
        // because the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.dialog_subscribe_guide, (ViewGroup) window.findViewById(android.R.id.content), false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViewById(R.id.framework_iv_close).setOnClickListener(this);
        findViewById(R.id.framework_i_know).setOnClickListener(this);

        // 初始化
        indicatorOne = findViewById(R.id.framework_circle1);
        indicatorTwo = findViewById(R.id.framework_circle2);
        pager = (MyViewPager) findViewById(R.id.framework_dialog_viewpager);

        fragmentHolders = new ArrayList<>();

        Bundle bundleOne = new Bundle();
        // The two holders differ only in this boolean. The first page gets true and the second
        // gets false.
        bundleOne.putBoolean("first", true);

        fragmentHolders.add(new TabCommonAdapter.FragmentHolder(SingleImageViewFragment.class, "", bundleOne));

        Bundle bundleTwo = new Bundle();
        bundleTwo.putBoolean("first", false);

        fragmentHolders.add(new TabCommonAdapter.FragmentHolder(SingleImageViewFragment.class, "", bundleTwo));

        // 初始化viewpager，加载对应的fragment
        pagerAdapter = new TabCommonAdapter(getChildFragmentManager(), fragmentHolders);
        // The adapter is built on the child fragment manager, so both page fragments belong to
        // this dialog and go away with it.
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 turns the first dot red and the second gray, and any other position
                // does the reverse. Only two pages exist, so "else" means page 1. ViewPager does
                // not call this for the first page shown, so the starting colours come from the
                // layout.
                if (position == 0) {
                    indicatorOne.setBackgroundResource(R.drawable.framework_red_circle);
                    indicatorTwo.setBackgroundResource(R.drawable.framework_gray_circle);
                } else {
                    indicatorTwo.setBackgroundResource(R.drawable.framework_red_circle);
                    indicatorOne.setBackgroundResource(R.drawable.framework_gray_circle);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
