// Stand-in for Minecraft's InGameHud (class_329): the action bar line goes to standard output as it comes.
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();

    /** setOverlayMessage: the action bar. */
    public void method_1758(class_2561 message, boolean tinted) { System.out.println("[ACTION BAR] " + message.getString()); }

    /** getChatHud. */
    public class_338 method_1743() { return chat; }
}
