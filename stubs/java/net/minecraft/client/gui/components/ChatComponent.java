// Plain stand-in for Minecraft's ChatComponent (see README): chat lines print to the console.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public void addMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    public void addClientSystemMessage(Component message) {
        addMessage(message);
    }
}
