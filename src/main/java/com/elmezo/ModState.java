package com.elmezo;

/**
 * State for the current server connection, kept in volatile fields so it can
 * be read and written from different threads.
 */
public final class ModState {
    private static volatile boolean disabledOnCurrentServer = false;
    private static volatile String currentServerAddress = null;

    private ModState() {}

    public static boolean isDisabled() {
        return disabledOnCurrentServer;
    }

    public static String getCurrentServerAddress() {
        return currentServerAddress;
    }

    /** Records the joined server and whether the mod is disabled there. */
    public static void onJoin(String address, boolean disabled) {
        // The two fields are written one after the other, so a reader on another thread can
        // briefly see the new address with the old flag.
        currentServerAddress = address;
        disabledOnCurrentServer = disabled;
    }

    /** Resets the per-server state on disconnect. */
    public static void onDisconnect() {
        // Clearing the flag means the mod counts as enabled until the next onJoin call.
        disabledOnCurrentServer = false;
        currentServerAddress = null;
    }
}
