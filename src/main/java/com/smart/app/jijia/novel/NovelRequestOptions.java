package com.smart.app.jijia.novel;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options type that NovelRequestManager keeps as its defaults.
 */
public class NovelRequestOptions extends RequestOptions {
}
