package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.eltetro.ringtones.util.GlideRequestManager;
import com.eltetro.ringtones.util.IGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module registration, as Glide's annotation processor would write it: Glide looks
 * this class up by name, applies IGlideModule's options and builds GlideRequestManagers.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final IGlideModule appGlideModule = new IGlideModule();

    /**
     * Glide creates this class by reflection with a Context argument, so the constructor keeps
     * that signature even though it ignores the context.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No library modules are excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Glide builds every request manager through this factory, so each one it hands out is a
        // GlideRequestManager.
        return GlideRequestManager::new;
    }
}
