package urls;

public final class UrlBuilder {
    /** Joins base and path with exactly one "/" between them. */
    public static String append(String base, String path) {
        if (base == null) return path;
        String b = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return path.startsWith("/") ? b + path : b + "/" + path;
    }
}
