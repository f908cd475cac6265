/*
 * Checks the typed Glide chain. The request manager, options and builder are expected to be the
 * generated Glide* types, and a request for a local PNG made through them loads into an ImageView.
 * The placeholder shows at once, the decoded drawable replaces it, and the listener is counted.
 */
package com.devlomi.fireapp.utils.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.devlomi.fireapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GlideRequestManagerTest {

    @After
    public void tearDown() {
        // Clears Glide's singleton so the next test builds it afresh.
        Glide.tearDown();
    }

    @Test
    public void loadsOwnFileIntoImageViewThroughTypedChain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A small red PNG in the activity's cache directory, decoded from disk by the request
        // below.
        File file = new File(activity.getCacheDir(), "glide-test.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imageView = new ImageView(activity);
        activity.setContentView(imageView);
        AtomicReference<Drawable> ready = new AtomicReference<>();
        AtomicReference<GlideException> failed = new AtomicReference<>();
        // The same listener is set with listener() and then added with addListener(), so it is
        // registered twice and is expected to fire twice.
        AtomicInteger calls = new AtomicInteger();
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                failed.set(e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                calls.incrementAndGet();
                ready.set(resource);
                return false;
            }
        };

        GlideRequestManager manager = (GlideRequestManager) Glide.with(activity);
        // With the memory cache skipped and no disk cache, the drawable can only come from
        // decoding the file.
        GlideRequestOptions options = new GlideRequestOptions().centerCrop().skipMemoryCache(true);
        GlideRequestBuilder<Drawable> builder = manager.load(file)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(8, 8)
                .placeholder(R.drawable.ic_call)
                .listener(listener)
                .addListener(listener);
        builder.into(imageView);
        // into() sets the placeholder at once, before any background decode finishes.
        Drawable placeholder = imageView.getDrawable();
        assertNotNull(placeholder);

        // Decoding runs off the main thread and results come back through the main looper, so the
        // loop idles it and sleeps. The cap of 250 rounds of 20 ms is about five seconds.
        for (int i = 0; i < 250 && ready.get() == null && failed.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The failure's text is the assertion message, so a failed load shows Glide's cause.
        assertNull(String.valueOf(failed.get()), failed.get());
        assertNotNull(ready.get());
        assertEquals(2, calls.get());
        assertSame(ready.get(), imageView.getDrawable());
        // The view must now hold the decoded drawable and not the placeholder.
        assertNotSame(placeholder, ready.get());
    }
}
