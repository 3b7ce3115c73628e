// Stand-in for the game's net.minecraft.nbt.JsonToNBT (the real game is not served by any registry).
package net.minecraft.nbt;

/** Reads the SNBT text that CompoundNBT.toString() writes. */
public class JsonToNBT {
    private final String s;
    private int i;

    private JsonToNBT(String s) {
        this.s = s;
    }

    /** Throws IllegalArgumentException on text that is no single compound. */
    public static CompoundNBT func_180713_a(String text) {
        // The game's parser throws CommandSyntaxException rather than IllegalArgumentException,
        // and also reads typed arrays such as [I;1,2], which this one does not.
        JsonToNBT p = new JsonToNBT(text);
        Object v = p.value();
        p.skip();
        if (!(v instanceof CompoundNBT) || p.i < text.length()) {
            throw p.error("one compound expected");
        }
        return (CompoundNBT) v;
    }

    private Object value() {
        if (eat('{')) {
            CompoundNBT tag = new CompoundNBT();
            if (!eat('}')) {
                do {
                    String key = at('"') || at('\'') ? quoted() : token();
                    expect(':');
                    tag.map.put(key, value());
                } while (eat(','));
                expect('}');
            }
            return tag;
        }
        if (eat('[')) {
            ListNBT list = new ListNBT();
            if (!eat(']')) {
                do {
                    // Elements of different types are all kept here; the game rejects a list that
                    // mixes types.
                    list.items.add(value());
                } while (eat(','));
                expect(']');
            }
            return list;
        }
        return at('"') || at('\'') ? quoted() : typed(token());
    }

    private static Object typed(String t) {
        if (t.equals("true") || t.equals("false")) {
            return (byte) (t.equals("true") ? 1 : 0);
        }
        String n = t.substring(0, t.length() - 1);
        try {
            switch (Character.toLowerCase(t.charAt(t.length() - 1))) {
                case 'b': return Byte.parseByte(n);
                case 's': return Short.parseShort(n);
                case 'l': return Long.parseLong(n);
                case 'f': return Float.parseFloat(n);
                case 'd': return Double.parseDouble(n);
                default: return t.indexOf('.') >= 0 ? (Object) Double.parseDouble(t) : (Object) Integer.parseInt(t);
            }
        } catch (NumberFormatException e) {
            return t;
        }
    }

    private String quoted() {
        char q = s.charAt(i++);
        StringBuilder sb = new StringBuilder();
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == q) {
                return sb.toString();
            }
            if (c == '\\' && i < s.length()) {
                c = s.charAt(i++);
            }
            sb.append(c);
        }
        throw error("unterminated string");
    }

    private String token() {
        skip();
        int start = i;
        while (i < s.length() && CompoundNBT.plainChar(s.charAt(i))) {
            i++;
        }
        if (i == start) {
            throw error("value expected");
        }
        return s.substring(start, i);
    }

    private void skip() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
    }

    private boolean at(char c) {
        skip();
        return i < s.length() && s.charAt(i) == c;
    }

    private boolean eat(char c) {
        if (at(c)) {
            i++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!eat(c)) {
            throw error("'" + c + "' expected");
        }
    }

    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("Bad SNBT at " + i + ": " + what);
    }
}
