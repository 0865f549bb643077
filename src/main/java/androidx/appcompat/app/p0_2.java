package androidx.appcompat.app;

public final class p0_2 {
    public Boolean a;
    public Long b;
}
