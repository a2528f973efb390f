/*
 * A Glide RequestManager subclass whose factory methods hand out NovelRequestBuilder instances, so
 * every request started through it uses the subclass. as is where new builders are constructed.
 * The other typed methods call the superclass, which goes through as and then adds options or a
 * model, so their casts hold. setRequestOptions converts any default options object to
 * NovelRequestOptions before the superclass stores it.
 */
package com.smart.app.jijia.novel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class NovelRequestManager extends RequestManager {
    public NovelRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // A NovelRequestOptions is stored as it is. Any other RequestOptions is copied into a
        // fresh NovelRequestOptions through apply, so options stored by this method always have
        // the subclass type.
        if (toSet instanceof NovelRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new NovelRequestOptions().apply(toSet));
        }
    }

    @Override
    public @NonNull NovelRequestManager addDefaultRequestListener(RequestListener<Object> listener) {
        return (NovelRequestManager) super.addDefaultRequestListener(listener);
    }

    @NonNull
    @Override
    public synchronized NovelRequestManager applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (NovelRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public <ResourceType> NovelRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        return new NovelRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Bitmap> asBitmap() {
        // The superclass applies decode options for the type to the builder that as created, so
        // the runtime object is a NovelRequestBuilder.
        return (NovelRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> asDrawable() {
        return (NovelRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<File> asFile() {
        return (NovelRequestBuilder<File>) super.asFile();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<GifDrawable> asGif() {
        return (NovelRequestBuilder<GifDrawable>) super.asGif();
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<File> download(@Nullable Object model) {
        // Builds a File request that downloads the model's source data into the disk cache.
        return (NovelRequestBuilder<File>) super.download(model);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<File> downloadOnly() {
        return (NovelRequestBuilder<File>) super.downloadOnly();
    }

    @NonNull
    @Override
    public synchronized NovelRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (NovelRequestManager) super.setDefaultRequestOptions(requestOptions);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Each load overload begins from asDrawable and then sets the model, so it returns a
        // Drawable builder. For example, load with a URL string yields NovelRequestBuilder of
        // Drawable.
        return (NovelRequestBuilder<Drawable>) super.load(bitmap);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (NovelRequestBuilder<Drawable>) super.load(drawable);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable String string) {
        return (NovelRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (NovelRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable File file) {
        return (NovelRequestBuilder<Drawable>) super.load(file);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@DrawableRes @RawRes @Nullable Integer resourceId) {
        return (NovelRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable URL url) {
        return (NovelRequestBuilder<Drawable>) super.load(url);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (NovelRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @Override
    @CheckResult
    public NovelRequestBuilder<Drawable> load(@Nullable Object model) {
        return (NovelRequestBuilder<Drawable>) super.load(model);
    }
}
