/*
 * Declares the one callback through which log uploads get their head info.
 */
package com.ximalaya.ting.android.common;

/**
 * Supplies the extra info sent at the head of each log upload (null: none).
 */
public interface LogProvider {
    EntityInfo getHeadInfo();
}
