// Small working replacement for Brigadier's command tree node (see README): a literal word, or a
// named argument with its type, and the command that runs when the input ends here.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class CommandNode<S> {
    private final String name;
    @Nullable
    private final ArgumentType<?> type;
    @Nullable
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, @Nullable ArgumentType<?> type, @Nullable Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public void addChild(CommandNode<S> child) {
        children.put(child.name, child);
    }

    /**
     * The child that takes the input at the reader's cursor, literals before arguments, with a
     * parsed argument put under its name; null, with the cursor unmoved, when none does.
     */
    @Nullable
    public CommandNode<S> parseChild(StringReader reader, String input, Map<String, Object> arguments) {
        int start = reader.getCursor();
        int end = input.indexOf(' ', start);
        String word = input.substring(start, end < 0 ? input.length() : end);
        for (CommandNode<S> child : children.values()) {
            if (child.type == null && child.name.equals(word)) {
                reader.setCursor(start + word.length());
                return child;
            }
        }
        for (CommandNode<S> child : children.values()) {
            if (child.type == null)
                continue;
            try {
                Object value = child.type.parse(reader);
                if (!reader.canRead() || reader.peek() == ' ') {
                    arguments.put(child.name, value);
                    return child;
                }
            } catch (CommandSyntaxException ignored) {
                // Tries the next child.
            }
            reader.setCursor(start);
        }
        return null;
    }
}
