// Stand-in for the game's net.minecraft.command.arguments.Vec3Argument (the real game is not served by any registry).
package net.minecraft.command.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.util.math.vector.Vector3d;

/** Three numbers "x y z". */
public class Vec3Argument implements ArgumentType<Vector3d> {
    public static Vec3Argument func_197301_a() {
        return new Vec3Argument();
    }

    public static Vector3d func_197300_a(CommandContext<CommandSource> context, String name) {
        return context.getArgument(name, Vector3d.class);
    }

    @Override
    public Vector3d parse(StringReader reader) throws CommandSyntaxException {
        double[] values = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    throw reader.error("Incomplete (expected 3 coordinates)");
                }
                reader.skip();
            }
            // Only plain numbers are read here; the game also accepts relative ~ and local ^
            // coordinates.
            values[i] = reader.readDouble();
        }
        return new Vector3d(values[0], values[1], values[2]);
    }
}
