/*
 * Subclasses Glide's RequestManager so that the builders it hands out are GlideRequestBuilder and
 * the default options it stores are GlideRequestOptions. The as(Class) override is the one place
 * that constructs a builder; the asBitmap, asDrawable, asGif and load overrides only cast what the
 * library returns, and so rely on the library creating those builders through as.
 * setRequestOptions converts any other options before storing them.
 */
package com.devlomi.fireapp.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes this manager so that it owns the requests the new builder starts.
        return new GlideRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequestBuilder<GifDrawable> asGif() {
        return (GlideRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequestBuilder<Drawable> load(Uri uri) {
        // Each load overload here yields a builder for Drawable, which is why the cast names
        // Drawable.
        return (GlideRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(File file) {
        return (GlideRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<Drawable> load(String string) {
        return (GlideRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {

        // An instance that is already a GlideRequestOptions passes through unchanged; any other is
        // applied onto a fresh GlideRequestOptions. For example, a plain RequestOptions with
        // override(100, 100) becomes a GlideRequestOptions with the same 100x100 size.
        requestOptions = requestOptions instanceof GlideRequestOptions
                ? requestOptions
                : new GlideRequestOptions().apply(requestOptions);
        super.setRequestOptions(requestOptions);
    }
}
