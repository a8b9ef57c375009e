// Stand-in for Glide (com.bumptech.glide.load.DataSource), written from the project's callers.
package com.bumptech.glide.load;

/** Where a loaded resource came from. */
public enum DataSource {
    LOCAL,
    MEMORY_CACHE
}
