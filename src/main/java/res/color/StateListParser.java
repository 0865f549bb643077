/*
 * Reads the item children of a state-list element into parallel arrays of state sets and values,
 * growing both together. Each item's first styled attribute becomes its value: a dimension
 * resolved to pixels, a fraction, or null for any other type. Its other attributes form the state
 * set, with ids negated for states declared false. The parser must sit on the parent's start tag
 * when parseStateList is called, and it stops at that parent's end tag or at the end of the
 * document.
 */
package res.color;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;

import common.ValueHolder;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import prod.app_vb8bdts2.com.R;

import styleable.StyleableAttrs;

public final class StateListParser {
    public int[][] stateSets = new int[10][];
    public ValueHolder[] values = new ValueHolder[10];
    public int size;
    public ValueHolder defaultValue;

    public final void parseStateList(Context context, XmlResourceParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Only direct children sit at this depth; tags nested deeper are skipped.
        final int innerDepth = parser.getDepth() + 1;
        int depth;
        TypedArray a;
        while (true) {
            final int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT) {
                break;
            }

            depth = parser.getDepth();
            // An end tag above child depth is the parent closing, which ends the list.
            if (depth < innerDepth && type == XmlPullParser.END_TAG) {
                break;
            }

            if (type == XmlPullParser.START_TAG
                    && depth <= innerDepth
                    && parser.getName().equals("item")) {

                Resources res = context.getResources();
                int[] attrs_ = StyleableAttrs.STATE_LIST_ITEM;
                a = (theme == null)
                        ? res.obtainAttributes(attrs, attrs_)
                        : theme.obtainStyledAttributes(attrs, attrs_, 0, 0);

                StateValue value = null;
                TypedValue val = a.peekValue(0);
                boolean hasValue = val != null;
                int type_ = hasValue ? val.type : TypedValue.TYPE_NULL;
                if (type_ == TypedValue.TYPE_DIMENSION) {
                    // Resolve dimension to pixel size.
                    int data = val.data;
                    DisplayMetrics dm = a.getResources().getDisplayMetrics();
                    int value_ = TypedValue.complexToDimensionPixelSize(data, dm);
                    value = new StateValue(2, value_);
                } else if (type_ == TypedValue.TYPE_FRACTION) {
                    // Both bases are 1, so the raw fraction comes back: "50%" and "50%p" each
                    // yield 0.5.
                    float pbase = 1.0F, base = 1.0F;
                    float fraction = val.getFraction(base, pbase);
                    value = new StateValue(1, fraction);
                }

                // Recycled only after the peeked value has been read, since that value belongs to
                // the array.
                a.recycle();

                // Collect state attributes; negative ids mark states that must be false.
                AttributeSet set_ = attrs;
                int count = set_.getAttributeCount();
                int[] temp = new int[count];
                int j = 0;
                for (int i = 0; i < count; i++) {
                    int id = set_.getAttributeNameResource(i);
                    if (id != R.attr.widthChange) {
                        boolean enabled = set_.getAttributeBooleanValue(i, false);
                        // Example: state_pressed="true" and state_enabled="false" give [pressed,
                        // -enabled]; widthChange is never added as a state.
                        temp[j++] = enabled ? id : -id;
                    }
                }
                int[] states = StateSet.trimStateSet(temp, j);

                ValueHolder entry;
                entry = new ValueHolder(23);
                entry.value = value;

                // The first item is the default until a later item with no states replaces it; for
                // items [pressed] then [], the second becomes the default.
                if (size == 0 || states.length == 0) {
                    defaultValue = entry;
                }

                // Both arrays grow by 10 slots at once, for example from 10 to 20 when the
                // eleventh item arrives, which keeps index i in stateSets matched to values[i].
                if (size >= stateSets.length) {
                    int n = size + 10;

                    int[][] ns = new int[n][];
                    System.arraycopy(stateSets, 0, ns, 0, size);
                    stateSets = ns;

                    ValueHolder[] es = new ValueHolder[n];
                    System.arraycopy(values, 0, es, 0, size);
                    values = es;
                }

                stateSets[size] = states;
                values[size] = entry;
                size++;
            }
        }
    }
}
