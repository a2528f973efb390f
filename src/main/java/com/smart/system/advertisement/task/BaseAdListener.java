package com.smart.system.advertisement.task;

/**
 * The common type of the listeners that the app hands to JJAdManager.
 */
public interface BaseAdListener {
}
