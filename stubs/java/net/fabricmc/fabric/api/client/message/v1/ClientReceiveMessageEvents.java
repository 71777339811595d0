// Plain stand-in for Fabric API's ClientReceiveMessageEvents (see README). The signed message and
// the chat type, which the mod never reads, are plain objects here.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public final class ClientReceiveMessageEvents {
    /** A listener returning false drops the chat message. */
    public static final Event<AllowChat> ALLOW_CHAT = Event.create(listeners -> (message, signedMessage, sender, params, receptionTimestamp) -> {
        for (AllowChat listener : listeners) {
            if (!listener.allowReceiveChatMessage(message, signedMessage, sender, params, receptionTimestamp))
                return false;
        }
        return true;
    });

    public static final Event<ModifyGame> MODIFY_GAME = Event.create(listeners -> (message, overlay) -> {
        for (ModifyGame listener : listeners)
            message = listener.modifyReceivedGameMessage(message, overlay);
        return message;
    });

    public interface AllowChat {
        boolean allowReceiveChatMessage(Component message, @Nullable Object signedMessage, @Nullable GameProfile sender,
                                        Object params, Instant receptionTimestamp);
    }

    public interface ModifyGame {
        Component modifyReceivedGameMessage(Component message, boolean overlay);
    }
}
