/*
 * Keeps a table from action names to JavaScript bridge abilities and runs the one a command names.
 * Each entry holds a class and an optional instance. registerAbility and putAbility store a ready
 * instance, while registerAbilityClass stores only the class. getAbility builds an instance on
 * first lookup and caches it in the entry, so later calls reuse it. execute resolves the action
 * through getAbility and either hands the call to the ability or throws NoSuitableServiceException
 * when nothing is found.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.ResponseMarker;
import com.ximalaya.ting.android.adsdk.hybridview.exception.JsCallArgsException;
import com.ximalaya.ting.android.adsdk.hybridview.exception.NoSuitableServiceException;
import com.ximalaya.ting.android.adsdk.hybridview.model.JsCommandArgs;

import java.util.HashMap;

import org.json.JSONObject;

public class AbilityProvider implements ResponseMarker {

    /**
     * 类 模块 名称
     */
    protected String name;

    /**
     * Keyed by action name; a later registration under the same name replaces the earlier entry,
     * and an entry whose instance is null is instantiated on its first lookup.
     */
    private HashMap<String, Ability<JsAbility>> abilities = new HashMap<>();

    public static final String KEY_CMD = "cmd";
    public static final String KEY_SERVICE = "service";
    public static final String KEY_ACTION = "action";
    public static final String KEY_VERSION = "version";
    public static final String KEY_API_VERSION = "apiVersion";
    public static final String KEY_KEY = "key";
    public static final String KEY_ARGS = "args";

    private static final String EMPTY = "";

    public final String getName() {
        return name;
    }

    public void registerAbility(String method, JsAbility service) {
        this.putAbility(method, service);
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * 获取接口实现
     */
    public JsAbility getAbility(String action) {
        JsAbility abilityImpl = null;
        try {
            Ability<JsAbility> ability = abilities.get(action);
            // An unknown action, or an entry with no class, yields null, which execute turns into
            // NoSuitableServiceException.
            if (ability == null || ability.abilityCls == null) return null;
            if (ability.abilityImpl != null) {
                abilityImpl = ability.abilityImpl;
            } else {
                // newInstance needs an accessible no-argument constructor; if it fails, the
                // exception is printed and null is returned, so the entry stays uncached and the
                // next lookup tries again.
                abilityImpl = ability.abilityCls.newInstance();
                ability.abilityImpl = abilityImpl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return abilityImpl;
    }

    /**
     * 加入接口
     */
    public void putAbility(String name, JsAbility ability) {
        // The entry's class is taken from the instance, so ability must be non-null; the entry is
        // ready at once and never instantiated reflectively.
        abilities.put(name, new Ability<>(ability.getClass(), ability));
    }

    public void registerAbilityClass(String name, Class<? extends JsAbility> abilityClass) {
        // Any cached instance under this name is dropped; one is built lazily by getAbility.
        abilities.put(name, new Ability<>(abilityClass, null));
    }

    /**
     * Stores under name exactly as registerAbility does.
     */
    public void registerAbilityNamed(String name, JsAbility ability, String apiName) {
        registerAbility(name, ability);
    }

    /**
     * 执行接口
     */
    public void execute(HybridPageHost page, String action, JSONObject args, String url, JsAbility.Callback callback) throws Throwable {
        // This is the lookup that may lazily create and cache the ability, so the first execute of
        // a class-only action also pays for the construction.
        JsAbility ability = getAbility(action);
        if (ability == null)
            throw new NoSuitableServiceException(name, action);

        ability.execute(page, args, callback, url);
    }

    private void executeArgs(HybridPageHost page, JsCommandArgs jsCmdArgs, String url, JsAbility.Callback callback) throws Throwable {
        // The null command is wrapped as a call-arguments error, so it is reported differently
        // from an unknown action.
        if (jsCmdArgs == null)
            throw new JsCallArgsException(new NullPointerException("jsCmdArgs is null"));
        execute(page, jsCmdArgs.action, jsCmdArgs.args, url, callback);
    }

    @Deprecated
    private NativeResponse2 successResult(JsCommandArgs jsCmdArgs) {
        if (jsCmdArgs == null) {
            return NativeResponse2.failResponse();
        } else {
            JsAbility ability = getAbility(jsCmdArgs.action);
            if (ability != null) {
                return NativeResponse2.failResponse();
            } else {
                return NativeResponse2.failResponse();
            }
        }
    }
}
