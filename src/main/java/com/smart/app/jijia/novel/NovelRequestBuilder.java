/*
 * Provides a subclass of Glide's RequestBuilder whose fluent methods return NovelRequestBuilder
 * instead of the base type, so a chain such as load, then centerCrop, then placeholder keeps the
 * subclass type from start to end. Each override calls the superclass method and casts the result.
 * The cast relies on the superclass returning this same builder or a clone of it, and a clone
 * keeps the runtime class. NovelRequestManager.as creates fresh builders through the four-argument
 * constructor. The two-argument constructor re-targets an existing builder to another transcode
 * class, as getDownloadOnlyRequest does for File downloads.
 */
package com.smart.app.jijia.novel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class NovelRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies the settings of another builder but produces transcodeClass instead, so the same load
     * can yield a different output type such as a File.
     */
    NovelRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Package-private, so fresh builders come from code in this package such as
     * NovelRequestManager.as. The manager passes itself, so the requests it starts follow its
     * lifecycle.
     */
    NovelRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Appends a listener, while listener replaces every listener set so far, so several observers
     * can watch one request only through addListener.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        return (NovelRequestBuilder<TranscodeType>) super.addListener(listener);
    }

    /**
     * These non-optional shape transforms mark the transformation as required. If the decoded
     * resource type has no matching transformation, the load fails instead of passing through
     * unchanged. The optional variants below skip the transformation in that case.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> centerCrop() {
        return (NovelRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> centerInside() {
        return (NovelRequestBuilder<TranscodeType>) super.centerInside();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> circleCrop() {
        return (NovelRequestBuilder<TranscodeType>) super.circleCrop();
    }

    /**
     * Sets the resource class the decoder must produce before it is transcoded to TranscodeType.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> decode(@NonNull Class<?> decodeClass) {
        return (NovelRequestBuilder<TranscodeType>) super.decode(decodeClass);
    }

    /**
     * Keeps decoded bitmaps out of the hardware config, so their pixels stay readable by software
     * code.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> disallowHardwareConfig() {
        return (NovelRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * Chooses whether source data, the decoded resource, both or neither are written to and read
     * from the disk cache.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (NovelRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> dontAnimate() {
        return (NovelRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> dontTransform() {
        // Clears the transformations set earlier in the chain, so call order matters: a transform
        // called after dontTransform still applies.
        return (NovelRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (NovelRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        // The format and the quality apply when a transformed bitmap is written to the disk cache.
        // The annotation limits quality to the range 0 to 100.
        return (NovelRequestBuilder<TranscodeType>) super.encodeFormat(format);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (NovelRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> fitCenter() {
        return (NovelRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> format(@NonNull DecodeFormat format) {
        return (NovelRequestBuilder<TranscodeType>) super.format(format);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> frame(@IntRange(from = 0) long frameTimeMicros) {
        // Picks the video frame at frameTimeMicros microseconds into the media. The annotation
        // forbids negative times.
        return (NovelRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    /**
     * Overrides the base hook so that download-only loads also yield the subclass. It copies this
     * builder under File.class and applies the inherited DOWNLOAD_ONLY_OPTIONS. The apply called
     * here is this class's override, so it already returns the subclass and needs no cast.
     */
    @NonNull
    @Override
    @CheckResult
    protected NovelRequestBuilder<File> getDownloadOnlyRequest() {
        return new NovelRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Drops every listener added so far and keeps only requestListener. Passing null leaves the
     * request with no listener.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (NovelRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    /**
     * With true, the load fails when no cache holds the resource, instead of fetching it from the
     * source.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (NovelRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    /**
     * Optional counterparts of the shape transforms above: a resource type with no matching
     * transformation is loaded untransformed rather than failing.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (NovelRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> optionalCenterInside() {
        return (NovelRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (NovelRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> optionalFitCenter() {
        return (NovelRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        // Orders this request against the other requests waiting in Glide's queues.
        return (NovelRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> NovelRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // Stores a typed option read by decoders and encoders. Options also feed the cache key, so
        // different values are cached separately.
        return (NovelRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        // Mixes an extra key into the cache key, so changing the signature makes earlier cached
        // results for the same model miss.
        return (NovelRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        // Scales the target size by a factor from 0 to 1. For example, 0.5 on a 200 by 100 target
        // decodes at 100 by 50.
        return (NovelRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        // With true, the result is neither read from nor written to the memory cache. The disk
        // cache is governed separately by diskCacheStrategy.
        return (NovelRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> theme(@Nullable Resources.Theme theme) {
        return (NovelRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> timeout(@IntRange(from = 0) int timeout) {
        return (NovelRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @SuppressWarnings({"unchecked", "varargs"})
    @Deprecated
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> transforms(@NonNull Transformation<Bitmap>... transformations) {
        // Deprecated varargs form that combines the given transformations into one, applied in
        // order. It is overridden only to keep the subclass return type.
        return (NovelRequestBuilder<TranscodeType>) super.transforms(transformations);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> transition(@NonNull TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Sets the animation shown when the resource arrives. dontAnimate removes it again.
        return (NovelRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        // Both flags choose which Glide executor runs the load's work.
        return (NovelRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (NovelRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @SuppressWarnings("CheckResult")
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // Merges requestOptions into this builder. Only the settings present in requestOptions
        // replace the current ones, and the rest stay as they were.
        return (NovelRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> fallback(@Nullable Drawable drawable) {
        // Shown when the model is null, while error drawables are shown when a non-null model
        // fails to load.
        return (NovelRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (NovelRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> override(int width, int height) {
        // Loads at exactly width by height pixels instead of the size of the target view.
        return (NovelRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        // Shown in the target while the load is running.
        return (NovelRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> clone() {
        // Returns an independent copy, so one base builder can branch into several requests
        // without sharing later changes. The cast holds because Object.clone keeps the runtime
        // class.
        return (NovelRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> error(@Nullable Drawable drawable) {
        return (NovelRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> fallback(@DrawableRes int resourceId) {
        return (NovelRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> NovelRequestBuilder<TranscodeType> optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (NovelRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    /**
     * Same as override(size, size). For example, 64 gives a 64 by 64 load.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> override(int size) {
        return (NovelRequestBuilder<TranscodeType>) super.override(size);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (NovelRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbRequest) {
        // Runs thumbRequest alongside the main request and shows its result until the main result
        // arrives. A thumbnail that finishes after the main request is not shown.
        return (NovelRequestBuilder<TranscodeType>) super.thumbnail(thumbRequest);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (NovelRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (NovelRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    @NonNull
    @Override
    @CheckResult
    public final NovelRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbRequests) {
        return (NovelRequestBuilder<TranscodeType>) super.thumbnail(thumbRequests);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        return (NovelRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    /**
     * errorBuilder starts only when this request fails, and its result is shown in place of the
     * failed one.
     */
    @NonNull
    @Override
    public NovelRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        return (NovelRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }

    /**
     * Loads the same model at a fraction of the main size as a thumbnail. For example, 0.25 on a
     * 400-pixel target gives a 100-pixel thumbnail.
     */
    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (NovelRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Registers the transformation only for resources of resourceClass, so one builder can hold
     * different transforms for, say, Bitmap and GifDrawable.
     */
    @NonNull
    @Override
    @CheckResult
    public <Y> NovelRequestBuilder<TranscodeType> transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (NovelRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Sets the model that the request loads. The typed overloads below let the superclass add
        // per-type defaults before returning this builder.
        return (NovelRequestBuilder<TranscodeType>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        // The superclass turns off disk caching for an in-memory Bitmap, since the model is
        // already decoded.
        return (NovelRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (NovelRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (NovelRequestBuilder<TranscodeType>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (NovelRequestBuilder<TranscodeType>) super.load(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (NovelRequestBuilder<TranscodeType>) super.load(file);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        // The superclass adds a signature derived from the app's version, so cached resource
        // images refresh after an update.
        return (NovelRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Deprecated
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (NovelRequestBuilder<TranscodeType>) super.load(url);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (NovelRequestBuilder<TranscodeType>) super.load(model);
    }
}
