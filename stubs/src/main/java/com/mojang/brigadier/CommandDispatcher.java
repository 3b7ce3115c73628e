// Stand-in for the game's com.mojang.brigadier.CommandDispatcher (the real game is not served by any registry).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Brigadier's dispatcher, this stub has no parse step, redirects or forks. execute parses
 * and runs in one pass and returns the command's own result.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word (literals tried before arguments, nodes the source may not use
     * skipped) and runs the command of the node where the line ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            for (int pass = 0; pass < 2 && next == null; pass++) {
                for (CommandNode<S> child : node.getChildren()) {
                    if ((child.getType() == null) != (pass == 0) || !child.canUse(source)) {
                        continue;
                    }
                    reader.setCursor(start);
                    try {
                        Object value;
                        if (child.getType() == null) {
                            String rest = reader.getRemaining();
                            if (!rest.equals(child.getName()) && !rest.startsWith(child.getName() + " ")) {
                                continue;
                            }
                            reader.setCursor(start + child.getName().length());
                            value = null;
                        } else {
                            value = child.getType().parse(reader);
                            if (reader.canRead() && reader.peek() != ' ') {
                                throw reader.error("Expected whitespace to end one argument, but found trailing data");
                            }
                        }
                        if (value != null) {
                            arguments.put(child.getName(), value);
                        }
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (argumentError == null) {
                            argumentError = e;
                        }
                    }
                }
            }
            if (next == null) {
                if (argumentError != null) {
                    throw argumentError;
                }
                int end = input.indexOf(' ', start);
                reader.setCursor(end < 0 ? input.length() : end);
                throw reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
            }
            node = next;
            if (reader.canRead()) {
                reader.skip();
            }
        }
        if (node == root || node.getCommand() == null) {
            throw reader.error(node == root ? "Unknown command" : "Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
