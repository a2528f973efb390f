/*
 * Stand-in for the open SDK's play-list control: only its play modes are called.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {

    public enum PlayMode {
        PLAY_MODEL_LIST, PLAY_MODEL_SINGLE_LOOP, PLAY_MODEL_RANDOM, PLAY_MODEL_LIST_LOOP;

        /** The mode stored under its ordinal; an unknown value is the plain list. */
        public static PlayMode getIndex(int ordinal) {
            PlayMode[] all = values();
            return ordinal >= 0 && ordinal < all.length ? all[ordinal] : PLAY_MODEL_LIST;
        }
    }
}
