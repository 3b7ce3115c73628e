// Stand-in for the game's net.minecraft.command.arguments.Vec3Argument (the real game is not served by any registry).
package net.minecraft.command.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.util.math.vector.Vector3d;

/** Three numbers "x y z"; a number written "~" or "~n" is relative to the source's position. */
public class Vec3Argument implements ArgumentType<Vec3Argument.Location> {
    public static Vec3Argument func_197301_a() {
        return new Vec3Argument();
    }

    public static Vector3d func_197300_a(CommandContext<CommandSource> context, String name) {
        Location location = context.getArgument(name, Location.class);
        Vector3d base = context.getSource().getPos();
        return new Vector3d(location.get(0, base.field_72450_a), location.get(1, base.field_72448_b), location.get(2, base.field_72449_c));
    }

    @Override
    public Location parse(StringReader reader) throws CommandSyntaxException {
        Location location = new Location();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            location.relative[i] = reader.canRead() && reader.peek() == '~';
            if (location.relative[i]) {
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') {
                    continue;
                }
            }
            location.values[i] = reader.readDouble();
        }
        return location;
    }

    /** The typed coordinates, resolved against the source when the command runs. */
    public static final class Location {
        private final double[] values = new double[3];
        private final boolean[] relative = new boolean[3];

        private double get(int axis, double base) {
            return relative[axis] ? base + values[axis] : values[axis];
        }
    }
}
