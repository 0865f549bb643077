/*
 * Builds a compiled binary XML selector by hand in a little-endian buffer, wraps it in an XmlBlock
 * parser and runs StateListParser.parseStateList on it. parse writes the file header, a string
 * pool and a resource map, then start and end tags for the selector and each item, and patches the
 * total size last. The tests expect an item with no state attribute to become the default value.
 */
package res.color;

import static org.junit.Assert.*;

import android.content.res.*;
import java.nio.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class StateListParserTest {
    /**
     * JUnit creates a new instance for each test, so each parse writes from position 0.
     */
    ByteBuffer b = ByteBuffer.allocate(2048).order(ByteOrder.LITTLE_ENDIAN);

    // binary <selector>; item {attr (0 pressed, 1 widthChange), type, data}...
    StateListParser parse(int[]... items) throws Exception {
        b.putInt(0x80003).putInt(0).putInt(0x1c0001).putInt(132).putInt(4).putLong(0).putLong(44);
        // These are string offsets. Each entry is a 2-byte length, the UTF-16 chars and a 2-byte
        // terminator, so "state_pressed" takes 2 + 26 + 2 = 30 bytes.
        for (int o : new int[] {0, 30, 56, 76}) b.putInt(o);
        for (String t : new String[] {"state_pressed", "widthChange", "selector", "item"}) b.putShort((short) t.length()).put(t.getBytes("UTF-16LE")).putShort((short) 0);
        b.putInt(0x80180).putInt(16).putInt(android.R.attr.state_pressed).putInt(prod.app_vb8bdts2.com.R.attr.widthChange);
        tag(2, 0);
        for (int[] a : items) {
            tag(3, a.length / 3);
            // Each attribute is five ints, or 20 bytes, which matches the 36 + 20 * n size in tag.
            for (int i = 0; i < a.length; i += 3) b.putInt(-1).putInt(a[i]).putInt(-1).putInt(8 | a[i + 1] << 24).putInt(a[i + 2]);
            tag(3, -1);
        }
        tag(2, -1);
        // Offset 4 holds the whole document's size, which is known only now.
        b.putInt(4, b.position());
        XmlResourceParser p = new XmlBlock(b.array()).newParser();
        p.next();
        p.next();
        StateListParser s = new StateListParser();
        s.parseStateList(RuntimeEnvironment.getApplication(), p, p, null);
        return s;
    }

    void tag(int name, int n) { // n attrs; -1: end tag
        b.putInt(n < 0 ? 0x100103 : 0x100102).putInt(n < 0 ? 24 : 36 + 20 * n).putLong(-1).putInt(-1).putInt(name);
        if (n >= 0) b.putInt(0x140014).putInt(n).putInt(0);
    }

    @Test
    public void pressedDimensionAndDefaultFraction() throws Exception {
        StateListParser p = parse(new int[] {0, 0x12, -1, 1, 5, 12 << 8}, new int[] {1, 6, 3 << 8});
        assertArrayEquals(new int[] {android.R.attr.state_pressed}, p.stateSets[0]);
        StateValue px = (StateValue) p.values[0].value, fr = (StateValue) p.defaultValue.value;
        assertEquals(2, px.type);
        assertEquals(12, px.value, 0);
        assertEquals(1, fr.type);
        assertEquals(3, fr.value, 0);
    }

    @Test
    public void growsPastTenItems() throws Exception {
        int[][] items = new int[11][];
        java.util.Arrays.fill(items, new int[] {1, 5, 256});
        StateListParser p = parse(items);
        assertSame(p.values[10], p.defaultValue);
    }
}
