package ui;

public final class CacheConfig {
    /**
     * Boxed types, so either field can be null when unset.
     */
    public Boolean a;
    public Long b;
}
