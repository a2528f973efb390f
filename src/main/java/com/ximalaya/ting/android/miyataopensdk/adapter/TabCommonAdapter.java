/*
 * Feeds a ViewPager from a list of FragmentHolder entries, each naming a Fragment class, its
 * arguments and a tab title. getItem builds a fresh instance by reflection and keeps a weak
 * reference to it in the holder, which getFragment later reads. getItemPosition can force the
 * pager to drop a page, and finishUpdate swallows failures outside debug builds.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unused")
public class TabCommonAdapter extends FragmentStatePagerAdapter {
    //要加载的Fragment列表，定义成FragmentHolder可设置其它附加的属性
    protected List<FragmentHolder> holders = new ArrayList<>();
    private List<WeakReference<Fragment>> fragmentRefs;
    private List<Class> classes;

    /**
     * 构造方法
     *
     * @param fm Fm管理器
     * @param holders Fragment列表
     */
    public TabCommonAdapter(FragmentManager fm, List<FragmentHolder> holders) {
        super(fm);
        // The list is kept, not copied; after changing it the caller must call
        // notifyDataSetChanged.
        this.holders = holders;
    }

    @Nullable
    public Fragment getFragment(int pos) {
        // Returns null for an out-of-range position, for a page never built, or when the weakly
        // held instance has been collected.
        FragmentHolder holder = (pos >= 0 && holders.size() > pos) ? holders.get(pos) : null;
        return holder != null && holder.realFragment != null ? holder.realFragment.get() : null;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        try {
            // In debug builds the exception is printed and then rethrown; otherwise it is only
            // printed and the pager carries on.
            super.finishUpdate(container);
        } catch (Exception e) {
            e.printStackTrace();
            if (ConstantsOpenSdk.isDebug) {
                throw e;
            }
        }
    }

    @Override
    public int getCount() {
        return holders.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        FragmentHolder holder = holders.get(position);

        Class fragment = holder.fragment;
        if (fragment != null) {
            try {
                // Needs an accessible no-argument constructor. A null class or any failure during
                // creation yields a plain empty Fragment, and the holder's reference is then left
                // unchanged.
                Fragment realFragment = (Fragment) fragment.newInstance();
                if (holder.args != null) {
                    realFragment.setArguments(holder.args);
                }
                // Weak, so the holder does not keep a destroyed page alive; getFragment reads it.
                holder.realFragment = new WeakReference<>(realFragment);
                return realFragment;
            } catch (Exception e) {
            }
        }
        return new Fragment();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A fragment whose class is listed in classes is reported as gone, and one entry for that
        // class is removed so the pager destroys it. A fragment held by identity in fragmentRefs
        // is handled the same way, and anything else gets the default answer.
        if (object != null && classes != null && classes.contains(object.getClass())) {
            classes.remove(object.getClass());
            return POSITION_NONE;
        }
        if (object != null && fragmentRefs != null && object instanceof Fragment) {
            Iterator<WeakReference<Fragment>> iterator = fragmentRefs.iterator();
            while (iterator.hasNext()) {
                WeakReference<Fragment> ref = iterator.next();
                if (ref == null || ref.get() == null) {
                    continue;
                }
                if (ref.get() == (Fragment) object) {
                    iterator.remove();
                    return POSITION_NONE;
                }
            }
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = holders.get(position).title;
        // A null title becomes an empty string.
        return (title != null) ? title : "";
    }

    /**
     * 可作为'struct'使用的持有类
     */
    @Keep
    public static class FragmentHolder {
        public Class<? extends Fragment> fragment;
        public Bundle args;
        public String title;
        public String id;
        public String itemType;
        public String headerBGColor;
        public int effectColor;
        public WeakReference<Fragment> realFragment;
        public boolean hasEffectiveColor = false;

        public FragmentHolder(Class<? extends Fragment> fragment, String title) {
            this.fragment = fragment;
            this.title = title;
        }

        public FragmentHolder(Class<? extends Fragment> fragment, String title, Bundle b) {
            this.fragment = fragment;
            this.title = title;
            this.args = b;
        }

        public FragmentHolder(Class<? extends Fragment> fragment, String title, Bundle b, String id, String itemType, String headerBGColor) {
            this.fragment = fragment;
            this.title = title;
            this.args = b;
            this.id = id;
            this.itemType = itemType;
            this.headerBGColor = headerBGColor;
            // A null or empty color leaves hasEffectiveColor false. A string that Color.parseColor
            // accepts, such as #FF0000, sets effectColor and the flag. A string it rejects is
            // caught, which clears the flag and leaves effectColor at 0.
            if (!TextUtils.isEmpty(headerBGColor)) {
                try {
                    effectColor = Color.parseColor(headerBGColor);
                    hasEffectiveColor = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    hasEffectiveColor = false;
                }
            }
        }
    }
}
