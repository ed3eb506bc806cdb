// Stand-in for Minecraft's PlayerManager (class_3324): the players on the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    /**
     * getPlayerList gives a read-only view here; Minecraft returns this list itself.
     */
    private final List<class_3222> players = new ArrayList<>();

    /** getPlayer(uuid), or null. */
    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    /** getPlayerList(). */
    public List<class_3222> method_14571() { return Collections.unmodifiableList(players); }

    public void add(class_3222 player) { players.add(player); }

    public void remove(class_3222 player) { players.remove(player); }
}
