/*
 * Checks death restore end to end. Each test sets or empties inventory slots, lets ticks pass,
 * kills and respawns the player, then picks items up and prints the inventory. The assertions look
 * for the exact slot listing that follows the "[inventory]" header in the text GameRun.run
 * returns.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Death restore: the inventory is snapshotted while alive, recovery is armed on respawn, and items
 *  picked up afterwards go back to the slots they had. */
class DeathJobsTest {
    @TempDir Path gameDir;

    /** H1: the snapshot follows the inventory while alive, so the layout at death is the one restored. */
    @Test
    void h1SnapshotFollowsTheInventoryWhileAlive() throws Exception {
        // Iron moves from slot 20 to 25 with ticks between, so the restore must follow the later
        // layout, not the first one seen.
        String out = GameRun.run(gameDir, "join sp", "inv 20 iron_ingot 30", "tick 2", "inv 20 air 0", "inv 25 iron_ingot 30",
                "tick 2", "kill", "tick", "respawn", "tick", "pickup iron_ingot 30", "tick 10", "inventory");
        assertTrue(out.contains("[inventory]\n  25: 30 minecraft:iron_ingot\n"), out);
    }

    /** H2: the respawn arms recovery only over a snapshot: with nothing held before the death, a pickup
     *  after the respawn stays where it lands. */
    @Test
    void h2RecoveryIsArmedOnRespawnOverASnapshot() throws Exception {
        String out = GameRun.run(gameDir, "join sp", "tick 2", "kill", "tick", "respawn", "tick", "pickup iron_ingot 30",
                "tick 10", "inventory");
        // Slot 36 in this listing is where an unsteered pickup lands, the same slot that inv 0 is
        // printed as in H3.
        assertTrue(out.contains("[inventory]\n  36: 30 minecraft:iron_ingot\n"), out);
    }

    /** H3: picked-up items go back to their slots, in single player and on a server (through clicks). */
    @Test
    void h3PickedUpItemsGoBackToTheirSlots() throws Exception {
        List<String> script = new ArrayList<>();
        // The same scene runs in single player and then on a server within one run, so the
        // restored layout must show up twice.
        for (String join : new String[] {"join sp", "join mp mc.example.net"})
            script.addAll(List.of(join, "inv 0 diamond 1", "inv 20 iron_ingot 30", "inv 30 dirt 12", "tick 2", "kill", "tick",
                    "respawn", "tick", "pickup dirt 12", "pickup iron_ingot 30", "pickup diamond 1", "tick 20", "inventory"));
        String out = GameRun.run(gameDir, script.toArray(String[]::new));
        // Splitting on the full listing yields one more piece than there are matches, hence the
        // minus one; the pickups come in reverse order of the slots, yet each goes back.
        assertEquals(2, out.split("\\[inventory]\n  20: 30 minecraft:iron_ingot\n  30: 12 minecraft:dirt\n  36: 1 minecraft:diamond\n").length - 1, out);
    }
}
