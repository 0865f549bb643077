/*
 * Immutable pair of an int type and a float value.
 */
package res.color;

public final class StateValue {
    public final int type;
    public final float value;

    public StateValue(int type, float value) {
        this.type = type;
        this.value = value;
    }
}
