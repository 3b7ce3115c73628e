// Stand-in for the game's net.minecraft.command.Commands (the real game is not served by any registry).
package net.minecraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.util.text.StringTextComponent;

/** The server's command manager: one dispatcher for every command. */
public class Commands {
    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

    public static LiteralArgumentBuilder<CommandSource> func_197057_a(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSource, T> func_197056_a(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSource> getDispatcher() {
        return dispatcher;
    }

    /** Runs a typed line (a leading '/' is dropped); errors go to the source and give 0. */
    public int handleCommand(CommandSource source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.func_197021_a(new StringTextComponent(e.getMessage()));
        } catch (RuntimeException e) {
            source.func_197021_a(new StringTextComponent("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }
}
