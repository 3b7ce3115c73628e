// Stand-in for the game's net.minecraft.command.arguments.EntityArgument (the real game is not served by any registry).
package net.minecraft.command.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.vector.Vector3d;

/**
 * One player: a name, @s (the source's own player) or @p (the player nearest the source, which is
 * the source's player itself when it is one).
 */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    public static EntityArgument func_197096_c() {
        return new EntityArgument();
    }

    public static ServerPlayerEntity func_197089_d(CommandContext<CommandSource> context, String name) throws CommandSyntaxException {
        String target = context.getArgument(name, Selector.class).target;
        CommandSource source = context.getSource();
        ServerPlayerEntity player = null;
        if (target.equals("@s") || target.equals("@p")) {
            try {
                player = source.func_197035_h();
            } catch (CommandSyntaxException e) {
                if (target.equals("@p")) {
                    Vector3d pos = source.getPos();
                    double best = Double.MAX_VALUE;
                    for (ServerPlayerEntity candidate : source.func_197028_i().func_184103_al().func_181057_v()) {
                        double distance = candidate.func_70092_e(pos.field_72450_a, pos.field_72448_b, pos.field_72449_c);
                        if (distance < best) {
                            best = distance;
                            player = candidate;
                        }
                    }
                }
            }
        } else {
            player = source.func_197028_i().getPlayerByName(target);
        }
        if (player == null) {
            throw new CommandSyntaxException("No player was found");
        }
        return player;
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only bare @s and @p are accepted here; the game also takes @a, @e and @r and bracketed
        // filters such as [distance=..5].
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String kind = reader.readUnquotedString();
            if (!kind.equals("s") && !kind.equals("p")) {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '@" + kind + "' (only @p and @s)");
            }
            return new Selector("@" + kind);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw reader.error("Expected a player name or selector");
        }
        return new Selector(name);
    }

    /** What was typed; the player is looked up when the command runs. */
    public static final class Selector {
        private final String target;

        private Selector(String target) {
            this.target = target;
        }
    }
}
