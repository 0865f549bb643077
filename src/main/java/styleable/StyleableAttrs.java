/*
 * Exposes the StateListItem styleable attribute array as one public constant.
 */
package styleable;

import prod.app_vb8bdts2.com.R;

public final class StyleableAttrs {
    public static final int[] STATE_LIST_ITEM = R.styleable.StateListItem;
}
