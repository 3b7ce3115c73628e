// Stand-in for the game's net.minecraft.nbt.CompoundNBT (the real game is not served by any registry).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values are Byte, Short, Integer, Long, Float, Double, String, CompoundNBT or ListNBT. */
public class CompoundNBT implements INBT {
    /**
     * Insertion order is kept here, so toString lists keys in the order they were put; the game's
     * compound uses a hash map with no fixed order.
     */
    final Map<String, Object> map = new LinkedHashMap<>();

    public void func_74757_a(String key, boolean value) {
        map.put(key, (byte) (value ? 1 : 0));
    }

    public void func_74768_a(String key, int value) {
        map.put(key, value);
    }

    public void func_74776_a(String key, float value) {
        map.put(key, value);
    }

    public void func_74780_a(String key, double value) {
        map.put(key, value);
    }

    public void func_74778_a(String key, String value) {
        map.put(key, value);
    }

    public void func_218657_a(String key, INBT value) {
        map.put(key, value);
    }

    public boolean func_74764_b(String key) {
        return map.containsKey(key);
    }

    private Number number(String key) {
        Object v = map.get(key);
        return v instanceof Number ? (Number) v : 0;
    }

    public boolean func_74767_n(String key) {
        return number(key).byteValue() != 0;
    }

    public int func_74762_e(String key) {
        return number(key).intValue();
    }

    public float func_74760_g(String key) {
        return number(key).floatValue();
    }

    public double func_74769_h(String key) {
        return number(key).doubleValue();
    }

    public String func_74779_i(String key) {
        Object v = map.get(key);
        return v instanceof String ? (String) v : "";
    }

    public CompoundNBT func_74775_l(String key) {
        Object v = map.get(key);
        return v instanceof CompoundNBT ? (CompoundNBT) v : new CompoundNBT();
    }

    public ListNBT func_150295_c(String key, int type) {
        Object v = map.get(key);
        if (v instanceof ListNBT && (((ListNBT) v).size() == 0 || ((ListNBT) v).elementType() == type)) {
            return (ListNBT) v;
        }
        return new ListNBT();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundNBT && ((CompoundNBT) o).map.equals(map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            String key = e.getKey();
            boolean plain = !key.isEmpty();
            for (int i = 0; i < key.length(); i++) {
                plain &= plainChar(key.charAt(i));
            }
            if (plain) {
                sb.append(key);
            } else {
                quote(sb, key);
            }
            write(sb.append(':'), e.getValue());
        }
        return sb.append('}').toString();
    }

    static boolean plainChar(char c) {
        return c < 128 && (Character.isLetterOrDigit(c) || "._+-".indexOf(c) >= 0);
    }

    static void write(StringBuilder sb, Object v) {
        if (v instanceof String) {
            quote(sb, (String) v);
        } else {
            sb.append(v);
            if (v instanceof Byte) {
                sb.append('b');
            } else if (v instanceof Short) {
                sb.append('s');
            } else if (v instanceof Long) {
                sb.append('L');
            } else if (v instanceof Float) {
                sb.append('f');
            } else if (v instanceof Double) {
                sb.append('d');
            }
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        sb.append('"');
    }
}
