/*
 * An LRU cache from arbitrary keys to Drawable objects, capped at ten entries.
 */
package com.google.android.gms.internal.base;

import androidx.collection.LruCache;

import android.graphics.drawable.Drawable;

public final class zak extends LruCache<Object, Drawable> {
    public zak() {
        super(10);
    }
}
