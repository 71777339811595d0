// Small working replacement for Ukulib's PlayerArgumentType (see README): a player name or UUID.
package net.uku3lig.ukulib.fabric;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class PlayerArgumentType implements ArgumentType<PlayerArgumentType.PlayerSelector> {
    public static PlayerArgumentType player() {
        return new PlayerArgumentType();
    }

    @Override
    public PlayerSelector parse(StringReader reader) throws CommandSyntaxException {
        String name = reader.readUnquotedString();
        if (name.isEmpty())
            throw new CommandSyntaxException("Expected a player name or UUID at position " + reader.getCursor());
        return new PlayerSelector(name);
    }

    public record PlayerSelector(String name) {
    }
}
