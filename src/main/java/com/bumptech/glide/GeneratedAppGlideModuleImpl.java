package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.devlomi.fireapp.utils.glide.GlideRequestManager;

import java.util.Collections;
import java.util.Set;

// The module Glide looks up by name at start: it makes Glide.with(..) hand out the app's GlideRequestManager.
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // False means Glide reads no modules from the manifest, so this generated module alone
        // configures it.
        return false;
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every RequestManager Glide builds is made here. That makes Glide.with(..) return the
        // app's GlideRequestManager subclass.
        return GlideRequestManager::new;
    }
}
