package com.ximalaya.ting.android.adsdk.hybridview.provider;

/**
 * A registered ability: its class, and the instance once it is created.
 */
public class Ability<T> {
    public Class<? extends T> abilityCls;
    /**
     * Null until the ability is created from abilityCls.
     */
    public T abilityImpl;

    public Ability(Class<? extends T> abilityCls, T abilityImpl) {
        this.abilityCls = abilityCls;
        this.abilityImpl = abilityImpl;
    }
}
