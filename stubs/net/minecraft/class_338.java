// Stand-in for Minecraft's ChatHud (class_338): chat lines go to standard output as they come, and are kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    public final List<class_2561> messages = new ArrayList<>();

    /** addMessage. */
    public void method_1812(class_2561 message) {
        messages.add(message);
        System.out.println("[CHAT] " + message.getString());
    }
}
