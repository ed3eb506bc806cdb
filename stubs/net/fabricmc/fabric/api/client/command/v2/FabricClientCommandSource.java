// Stand-in for Fabric API's FabricClientCommandSource: who runs a client command and where replies go.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Fabric's source also gives player, world and suggestions, and it has no of factory.
 */
public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);

    void sendError(class_2561 message);

    class_310 getClient();

    /** A source for the client's player: replies go to its chat, errors in red. */
    static FabricClientCommandSource of(class_310 client) {
        return new FabricClientCommandSource() {
            public void sendFeedback(class_2561 message) {
                client.field_1724.method_7353(message, false);
            }

            public void sendError(class_2561 message) {
                sendFeedback(class_2561.method_43470("").method_10852(message).method_27692(class_124.field_1061));
            }

            public class_310 getClient() {
                return client;
            }
        };
    }
}
