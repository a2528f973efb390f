/*
 * Defines an image-loading contract and the options it uses. Callers can display into an
 * ImageView, download with an optional callback that receives the URL and the Drawable, download
 * synchronously to get a Drawable back, and check for or delete a downloaded image by URL. Options
 * come from the no-argument constructor or from the nested Builder, whose build copies every
 * builder field into a new Options.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public interface IImageSource {
    interface ISourceDisplayCallBack {
        void onResponse(String url, Drawable drawable);
    }

    void displayImage(String url, ImageView imageView, Options options, ISourceDisplayCallBack callBack);

    void downloadImage(String url, @Nullable ISourceDisplayCallBack callBack, boolean useAdStrategy);

    boolean hasDownload(String url);

    Drawable downloadImageSync(String url);

    void deleteDownloadImage(String url);


    class Options {
        /**
         * Both resource fields default to -1, in Options and in Builder alike, so an Options from
         * the no-argument constructor and one built from an untouched Builder hold the same
         * values.
         */
        public int defaultImageSource = -1;
        public int errorResId = -1;
        public int targetWidth;
        public int targetHeight;

        /**
         * The byte argument is ignored; the constructor only forwards to the private constructor
         * that copies the four builder fields.
         */
        Options(Builder builder, byte ignored) {
            this(builder);
        }

        public Options() {
        }

        private Options(Builder builder) {
            this.defaultImageSource = builder.defaultImageSource;
            this.errorResId = builder.errorResId;
            targetWidth = builder.targetWidth;
            targetHeight = builder.targetHeight;
        }

        public static final class Builder {
            private int defaultImageSource = -1;
            private int errorResId = -1;
            private int targetHeight;
            private int targetWidth;

            public final Options build() {
                return new Options(this, (byte) 0);
            }

            public final Builder defaultImageSource(int res) {
                this.defaultImageSource = res;
                return this;
            }

            public final Builder errorResId(int res) {
                this.errorResId = res;
                return this;
            }

            public final Builder targetHeight(int px) {
                this.targetHeight = px;
                return this;
            }

            public final Builder targetWidth(int px) {
                this.targetWidth = px;
                return this;
            }
        }
    }
}
