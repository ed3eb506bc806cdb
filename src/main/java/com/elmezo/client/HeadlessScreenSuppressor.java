package com.elmezo.client;

import com.elmezo.cache.ContainerCacheManager;

import net.minecraft.class_437;
import net.minecraft.class_465;

public final class HeadlessScreenSuppressor {
    private HeadlessScreenSuppressor() {}

    // returns true if the caller should cancel display of `screen`.
    // may also arm state side effects (pendingAutoOpenTitle etc.) so
    // the container's contents can be read without showing the screen.
    public static boolean shouldSuppress(class_437 screen) {
        // only container screens are ever suppressed.
        if (!(screen instanceof class_465<?>)) return false;

        // auto-open takes precedence; the nearby flags are left as they are.
        if (ContainerCacheManager.autoOpenInProgress) {
            ContainerCacheManager.pendingAutoOpenTitle = screen.method_25440();
            ContainerCacheManager.pendingInventoryRead = true;
            return true;
        }

        if (SortedClient.suppressNearbyScreen) {
            // first one wins — locks in the handler we'll watch fill
            SortedClient.suppressNearbyScreen = false;
            SortedClient.nearbyHandlerReady = true;
            // zeroing the window means later opens aren't treated as stragglers until it is set
            // again.
            SortedClient.nearbySuppressUntilMs = 0L;
            return true;
        }
        if (System.currentTimeMillis() < SortedClient.nearbySuppressUntilMs) {
            // trailing open that arrives within the suppression window.
            // hide it and mark that it needs to be closed.
            SortedClient.nearbyStragglerNeedsClose = true;
            return true;
        }
        return false;
    }
}
