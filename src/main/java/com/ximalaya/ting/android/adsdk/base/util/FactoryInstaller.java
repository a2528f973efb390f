/*
 * Installs a Factory2 proxy on LayoutInflater instances so that layout tags whose class name
 * starts with the adsdk package are built by the class loader from AdSDKClassLoadManager. All
 * other tags get null from the proxy and fall through to other factories or the inflater's own
 * creation. wrapInflater is the main path. It first tries to clear the private mFactorySet flag so
 * setFactory2 can be called again. If that fails and a factory is already present, it puts the
 * proxy ahead of the existing factories in a FactoryChain and writes that chain into the private
 * mFactory2 field through setFactoryReflectively, which caches the reflective field in static
 * state. getInflater, inflateStub and installFactory build on these pieces.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.LayoutInflater.Factory2;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.AdSDKClassLoadManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * 安装自定义Factory2，从插件ClassLoader加载adsdk的View
 */

public final class FactoryInstaller {

    /**
     * 获取一个已安装插件Factory2代理的LayoutInflater。
     *
     * @param context Context for the inflater.
     * @return Inflater with hook installed.
     */
    private static LayoutInflater getInflater(Context context) {
        // The context's inflater is patched in place by wrapInflater, and that same object is
        // returned.
        return wrapInflater(LayoutInflater.from(context));
    }

    // Reach into LayoutInflater and swap out the Factory2 so we can intercept
    // view creation, by writing the mFactory2 field reflectively.
    private static void setFactoryReflectively(LayoutInflater inflater,
                                               Factory2 factory) {
        // Find the mFactory2 field on the LayoutInflater
        if (!factory2Tried) {
            try {
                // The field lookup runs at most once per process. factory2Tried is set even when
                // the field is missing, so later calls go straight to the null check and return.
                mFactory2Field = LayoutInflater.class
                        .getDeclaredField("mFactory2");
                mFactory2Field.setAccessible(true);
            } catch (NoSuchFieldException e) {
            }
            factory2Tried = true;
        }
        if (mFactory2Field == null)
            return;

        // Attempt to set and recover from failure.
        try {
            // Writes the private field directly, which skips setFactory2's set-once check. An
            // IllegalAccessException is swallowed and leaves the inflater unchanged.
            mFactory2Field.set(inflater, factory);
        } catch (IllegalAccessException e) {
            return;
        }
    }

    /**
     * Returns the same inflater it was given, modified in place. There are two outcomes. If
     * mFactorySet could not be cleared and a Factory or Factory2 is already set, a FactoryChain
     * (proxy first, then the old factories) is written reflectively. Otherwise setFactory2(proxy)
     * is called directly, relying on the cleared flag or on no factory being present.
     */
    public static LayoutInflater wrapInflater(LayoutInflater inflater) {
        // Already wrapped: nothing to do.
        if (inflater.getFactory2() instanceof FactoryChain) {
            return inflater;
        }
        // Reset the mFactorySet boolean so that setFactory2 may be called
        // again on this inflater.
        boolean canAvoidFactoryChain = true;
        // Any failure here, such as a missing field or denied access, is caught as Exception and
        // makes the chaining branch possible below.
        try {
            Field mFactorySetField = LayoutInflater.class
                    .getDeclaredField("mFactorySet");
            mFactorySetField.setAccessible(true);
            mFactorySetField.setBoolean(inflater, false);
        } catch (Exception e) {
            canAvoidFactoryChain = false;
        }
        // Proxy factory: views of the adsdk package are created through the
        // plugin class loader, everything else is left to other factories.
        Factory2 proxy = new Factory2() {

            @Nullable
            private View createAdSdkView(
                    @NonNull String name,
                    @NonNull Context context,
                    @NonNull AttributeSet attrs) {
                // Only fully qualified names can match. Bare tags such as TextView, and views from
                // other packages, return null so the next factory or the default creation handles
                // them.
                if (!name.startsWith("com.ximalaya.ting.android.adsdk")) {//都重插件里加
                    return null;
                }

                try {
                    // The class is loaded and the constructor looked up again on every call.
                    // Nothing is cached per name.
                    Class<? extends View> viewClass = (Class<? extends View>) AdSDKClassLoadManager.getInstance().getClassLoader().loadClass(name);

                    // The (Context, AttributeSet) constructor is the one that lets the XML
                    // attributes of the tag reach the view.
                    Constructor<? extends View> viewConstructor = viewClass.getConstructor(Context.class, AttributeSet.class);

                    return viewConstructor.newInstance(context, attrs);

                } catch (ClassNotFoundException e) {
                    // Each reflective failure is printed and mapped to null, so inflation falls
                    // back to the other factories. This includes an exception thrown inside the
                    // view's own constructor, which arrives wrapped in InvocationTargetException.
                    e.printStackTrace();
                    return null;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return null;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return null;
                } catch (InstantiationException e) {
                    e.printStackTrace();
                    return null;
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Nullable
            @Override
            public View onCreateView(
                    @Nullable View parent,
                    @NonNull String name,
                    @NonNull Context context,
                    @NonNull AttributeSet attrs) {

                // The parent is not used, so both overloads behave identically.
                View replacer = createAdSdkView(name, context, attrs);
                if (replacer != null) {
                    return replacer;
                }

                return null;

            }

            @Nullable
            @Override
            public View onCreateView(
                    @NonNull String name,
                    @NonNull Context context,
                    @NonNull AttributeSet attrs) {
                View replacer = createAdSdkView(name, context, attrs);
                if (replacer != null) {
                    return replacer;
                }
                return null;
            }
        };
        // Now we install the proxy where required depending on
        // the canAvoidFactoryChain and the detected original inflater factory.
        if (!canAvoidFactoryChain
                && (inflater.getFactory() != null || inflater.getFactory2() != null)) {
            // The factory cannot be set normally and one is already present:
            // chain the proxy in front of the existing factories via reflection.
            setFactoryReflectively(inflater, new FactoryChain(proxy, proxy,
                    inflater.getFactory(), inflater.getFactory2()));
        } else {
            // Drop our proxy into the inflater so that we intercept inflation.
            inflater.setFactory2(proxy);
            // Below API 21 the Factory2 is also written straight into mFactory2. If getFactory()
            // now returns an object that is a Factory2, that object is written; otherwise the
            // proxy is.
            if (Build.VERSION.SDK_INT < 21) {
                // Below API 21, write mFactory2 reflectively as well.
                Factory origA = inflater.getFactory();
                if (origA instanceof Factory2) {
                    setFactoryReflectively(inflater, (Factory2) origA);
                } else {
                    setFactoryReflectively(inflater, proxy);
                }
            }
        }
        return inflater;
    }

    /**
     * Asks the first factory pair and then the second, returning the first non-null view. In
     * wrapInflater the first pair is the proxy and the second is the inflater's previous Factory
     * and Factory2.
     */
    static final class FactoryChain implements Factory2 {
        private final Factory firstFactory;
        private final Factory secondFactory;
        private final Factory2 firstFactory2;
        private final Factory2 secondFactory2;

        FactoryChain(Factory firstFactory, Factory2 firstFactory2,
                     Factory secondFactory, Factory2 secondFactory2) {
            this.firstFactory = firstFactory;
            this.secondFactory = secondFactory;
            this.firstFactory2 = firstFactory2;
            this.secondFactory2 = secondFactory2;
        }

        @Override
        public final View onCreateView(String name, Context context,
                                       AttributeSet attrs) {
            View view = firstFactory.onCreateView(name, context, attrs);
            if (view != null) {
                return view;
            }
            // A null here means both factories declined, which leaves view creation to
            // LayoutInflater itself.
            return secondFactory.onCreateView(name, context, attrs);
        }

        @Override
        public final View onCreateView(View parent, String name,
                                       Context context, AttributeSet attrs) {
            // In the four-argument form, a Factory2 is preferred over the plain Factory at each
            // position because it also receives the parent view.
            View view;
            if (firstFactory2 != null) {
                view = firstFactory2.onCreateView(parent, name, context, attrs);
            } else {
                view = firstFactory.onCreateView(name, context, attrs);
            }
            if (view != null) {
                return view;
            }
            if (secondFactory2 != null) {
                return secondFactory2.onCreateView(parent, name, context, attrs);
            } else {
                return secondFactory.onCreateView(name, context, attrs);
            }
        }
    }

    // Cache of hook results.
    private static boolean factory2Tried;
    /**
     * Filled at most once by setFactoryReflectively. It stays null when mFactory2 cannot be found,
     * which turns every later reflective write into a no-op.
     */
    private static Field mFactory2Field;

    /**
     * 在运行时，ViewStub的inflate，完成布局View的准备工作。
     *
     * @param stub Inflate时使用的ViewStub
     */
    @Nullable
    private static View inflateStub(ViewStub stub) {
        // A null stub returns null. Otherwise the stub's inflater is replaced by the wrapped one
        // before inflate, so adsdk tags inside the stub's layout come from the plugin class
        // loader.
        if (stub == null) {
            return null;
        }
        // 正常处理插件View安装
        stub.setLayoutInflater(getInflater(stub.getContext()));
        return stub.inflate();
    }

    /**
     * 直接设置指定的Factory2，正确处理Factory
     *
     * @param inflater    目标LayoutInflater。
     * @param myInflater2 自定义的InflaterFactory2，用于安装插件的View。
     */
    private static void installFactory(@NonNull LayoutInflater inflater,
                                       @NonNull Factory2 myInflater2) {
        // Unlike wrapInflater, this does not clear mFactorySet. It therefore needs an inflater
        // with no factory set yet, since LayoutInflater.setFactory2 throws IllegalStateException
        // otherwise.
        inflater.setFactory2(myInflater2);
        if (Build.VERSION.SDK_INT < 21) {
            Factory inflaterFactory = inflater.getFactory();
            if (inflaterFactory instanceof Factory2) {
                setFactoryReflectively(inflater, (Factory2) inflaterFactory);
            } else {
                setFactoryReflectively(inflater, myInflater2);
            }
        }
    }
}
