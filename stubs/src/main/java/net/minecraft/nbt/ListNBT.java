// Stand-in for the game's net.minecraft.nbt.ListNBT (the real game is not served by any registry).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListNBT implements INBT {
    private static final Class<?>[] TYPES = {null, Byte.class, Short.class, Integer.class, Long.class, Float.class,
            Double.class, null, String.class, ListNBT.class, CompoundNBT.class};

    final List<Object> items = new ArrayList<>();

    /**
     * Any element is accepted here; the game's list refuses an element whose type differs from the
     * ones already in it.
     */
    public void add(INBT value) {
        items.add(value);
    }

    public int size() {
        return items.size();
    }

    public CompoundNBT func_150305_b(int index) {
        Object v = index >= 0 && index < items.size() ? items.get(index) : null;
        return v instanceof CompoundNBT ? (CompoundNBT) v : new CompoundNBT();
    }

    /** The type id of the elements (1 byte ... 8 string, 9 list, 10 compound), 0 when empty. */
    int elementType() {
        for (int id = 1; !items.isEmpty() && id < TYPES.length; id++) {
            if (items.get(0).getClass() == TYPES[id]) {
                return id;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListNBT && ((ListNBT) o).items.equals(items);
    }

    @Override
    public int hashCode() {
        return items.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (Object v : items) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            CompoundNBT.write(sb, v);
        }
        return sb.append(']').toString();
    }
}
