package ui;

import ui.CacheConfig;

public final class LoadingViewState {
    /**
     * Shared static holder; null until something assigns it.
     */
    public static CacheConfig config;
}
