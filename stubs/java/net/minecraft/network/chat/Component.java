// Plain stand-in for Minecraft's Component (see README): styled text made of a tree of literals.
package net.minecraft.network.chat;

import java.util.Optional;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    MutableComponent copy();

    /** Visits each literal piece, in order, with its effective style, until the consumer returns a value. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);

    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((style, segment) -> {
            text.append(segment);
            return Optional.empty();
        }, Style.EMPTY);
        return text.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String segment);
    }
}
