// Stand-in for Minecraft's ClientCommonNetworkHandler (class_8673): the client's end of a connection.
// In-process, packets are handed straight to the server's handler.
package net.minecraft;

import java.util.function.Consumer;

public abstract class class_8673 {
    protected class_3244 connection;
    private class_2561 disconnectReason;
    /** Told when the server ends the connection (the client leaves the world). */
    public Consumer<class_2561> onDisconnected = reason -> System.out.println("[disconnected] " + reason.getString());

    protected class_8673(class_3244 connection) { this.connection = connection; }

    /** The server's handler of this connection; null once it is closed. */
    public class_3244 connection() { return connection; }

    public class_2561 disconnectReason() { return disconnectReason; }

    /** sendPacket(packet): applied by the server at once. */
    @SuppressWarnings("unchecked")
    public void method_52787(class_2596<?> packet) {
        if (connection != null) ((class_2596<class_3244>) packet).method_11054(connection);
    }

    /** onDisconnect(packet). */
    public void method_52781(class_2661 packet) {
        disconnectReason = packet.comp_2325();
        connection = null;
        onDisconnected.accept(disconnectReason);
    }
}
