/*
 * Pairs a fixed int tag with one mutable value of any type.
 */
package common;

public final class ValueHolder {
    public final int tag;
    public Object value;

    public ValueHolder(int tag) {
        this.tag = tag;
    }
}
