package com.elmezo.server;

import com.elmezo.ModState;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_642;

/**
 * Client-side hook for server compatibility.
 *
 * On join the server address is checked against the built-in and custom
 * blacklists and the result is recorded in ModState. A notice is shown
 * when the server is blocked; otherwise any learned per-server throttle
 * is reported to the player. On disconnect ModState is reset.
 */
public final class ServerCompatManager {

    private ServerCompatManager() {}

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            ModConfig cfg = ConfigManager.get();
            class_642 info = client.method_1558();
            // With no server info the session is still recorded, with no address and not blocked,
            // so no blocked notice or throttle note follows.
            if (info == null) {
                ModState.onJoin(null, false);
                return;
            }
            String address = info.field_3761;
            boolean blocked = ServerBlacklist.isBlocked(address,
                    cfg.builtInBlacklistEnabled,
                    cfg.blockSubdomains,
                    cfg.customBlockedServers);

            // State is recorded before any message is queued, so it reflects this server even if
            // the notice is skipped.
            ModState.onJoin(address, blocked);

            if (blocked && cfg.showDisabledNotice) {
                // Deferred to the client thread; by then the player may be gone, hence the null
                // check.
                client.execute(() -> {
                    if (client.field_1724 == null) return;
                    class_5250 msg = class_2561.method_43470("[Sorted] ").method_27692(class_124.field_1065)
                            .method_10852(class_2561.method_43469("sorted.message.server_blocked",
                                    class_2561.method_43470(address).method_27692(class_124.field_1068))
                                    .method_27692(class_124.field_1054));
                    client.field_1724.method_7353(msg, false);
                });
            } else if (!blocked) {
                ServerThrottleManager.notifyIfLimited(client, address);
            }
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            ModState.onDisconnect();
        });
    }
}
