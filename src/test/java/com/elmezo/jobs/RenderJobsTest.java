/*
 * Checks what the world and inventory renders draw: glance panels, highlight and reach boxes, and
 * lid previews. Each test seeds config/sorted.json through run, plays a script and reads the
 * printed [world] and [screen] lines. boxes reduces each printed box to its layer, centre and
 * colour. Tests can then compare placements without exact corners.
 */
package com.elmezo.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.GameRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the world render draws: glance panels, highlight and reach boxes, lid previews (J1-J5). */
class RenderJobsTest {
    @TempDir Path gameDir;

    /**
     * Captures the layer, the six corner coordinates and an eight-digit hex colour whose first two
     * digits are alpha.
     */
    private static final Pattern BOX = Pattern.compile(
            "\\[world\\] box (\\S+) \\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\)-\\(([-\\d.]+), ([-\\d.]+), ([-\\d.]+)\\) #([0-9A-F]{8})");

    private String run(String config, String... script) throws Exception {
        Path file = gameDir.resolve("config/sorted.json");
        Files.createDirectories(file.getParent());
        // The whole file is replaced, so each test starts from exactly the settings it writes.
        Files.writeString(file, config);
        return GameRun.run(gameDir, script);
    }

    /** Each drawn box as "layer cx cy cz rgb": its centre (to one decimal) and colour without alpha. */
    private static List<String> boxes(String out) {
        List<String> found = new ArrayList<>();
        Matcher m = BOX.matcher(out);
        while (m.find()) {
            double[] v = new double[6];
            for (int i = 0; i < 6; i++) v[i] = Double.parseDouble(m.group(i + 2));
            // Locale.ROOT keeps the decimal point a dot whatever the JVM's locale, and
            // substring(2) drops the alpha. For example (2.00, 64.00, 0.00)-(3.00, 65.00, 1.00)
            // #FFF0C040 becomes "2.5 64.5 0.5 F0C040".
            found.add(String.format(java.util.Locale.ROOT, "%s %.1f %.1f %.1f %s", m.group(1),
                    (v[0] + v[3]) / 2, (v[1] + v[4]) / 2, (v[2] + v[5]) / 2, m.group(8).substring(2)));
        }
        return found;
    }

    /** J1/J2: glance panels show a container's top items by total count (four by default, the fifth
     *  left out) with its name below them, and a named chest without items shows its name alone,
     *  wrapped, on the face toward the player. */
    @Test
    void glancePanelsShowTopItemsAndNames() throws Exception {
        // The totals are diamond 30, iron 10 + 15 = 25, gold 20, redstone 5 and wheat 1, so wheat
        // is the fifth item and is left out.
        String out = run("{\"glanceChests\": true}", "join sp", "place 2 64 0 shulker_box up Ores",
                "put 2 64 0 0 iron_ingot 10", "put 2 64 0 1 gold_ingot 20", "put 2 64 0 2 redstone 5",
                "put 2 64 0 3 diamond 30", "put 2 64 0 4 iron_ingot 15", "put 2 64 0 5 wheat 1",
                "place 0 64 3 chest north Spare Wood/Planks", "tick 12", "world");
        // Only lines at height 65.02, on the lid of the box at y 64, are kept, which leaves out
        // the named chest's text.
        List<String> lid = out.lines().filter(l -> l.startsWith("[world]") && l.contains(", 65.02, ")).toList();
        // The order follows the totals, 30, 25, 20, 5, with the box's name after the items.
        assertEquals(List.of("[world] item minecraft:diamond x1 at (2.78, 65.02, 0.31)",
                "[world] item minecraft:iron_ingot x1 at (2.78, 65.02, 0.69)",
                "[world] item minecraft:gold_ingot x1 at (2.40, 65.02, 0.31)",
                "[world] item minecraft:redstone x1 at (2.40, 65.02, 0.69)",
                "[world] text \"Ores\" #FFFFFFFF outline #FF000000 at (2.22, 65.02, 0.25)"), lid, out);
        // "Spare Wood/Planks" is wrapped into three lines, broken after the slash.
        assertTrue(out.contains("[world] text \"Spare\" #FFFFFFFF outline #FF000000 at (0.81, 64.78, 3.04)")
                && out.contains("[world] text \"Wood/\"") && out.contains("[world] text \"Planks\""), out);
    }

    /** J3: clicking a search result locates its containers: the screen closes and both holders of
     *  stone get a fill and an outline box in their colours (chest gold, red shulker red); the barrel
     *  holding dirt gets none. */
    @Test
    void highlightBoxesForLocatedContainers() throws Exception {
        String out = run("{\"autoOpenNearbyContainers\": true, \"glanceShulkers\": false}", "join sp",
                "place 2 64 0 chest north", "put 2 64 0 0 stone 5", "place 0 64 -2 red_shulker_box up", "put 0 64 -2 0 stone 2",
                "place 3 64 3 barrel up", "put 3 64 3 0 dirt 2", "tick 21",
                "press key.sorted.search", "tick", "type stone", "click minecraft:stone", "tick", "screen", "world");
        // Clicking the result closes the search screen.
        assertTrue(out.contains("> screen\n[screen] none"), out);
        // A Set compares the four boxes in any order, reading only those after the world echo;
        // each centre is the block corner plus 0.5, so 2 64 0 gives 2.5 64.5 0.5.
        assertEquals(java.util.Set.of("sorted_esp_quads 2.5 64.5 0.5 F0C040", "sorted_esp_quads 0.5 64.5 -1.5 FF2222",
                "sorted_esp_lines 2.5 64.5 0.5 F0C040", "sorted_esp_lines 0.5 64.5 -1.5 FF2222"),
                java.util.Set.copyOf(boxes(out.substring(out.indexOf("> world")))), out);
    }

    /** J4: Quick Stack from the inventory with no container in reach says so and flashes the reach
     *  box, 4.5 blocks around the player's eyes, in orange-red. */
    @Test
    void reachBoxFlashesWhenNoContainerInReach() throws Exception {
        String out = run("{}", "join sp", "inv 12 dirt 10", "key e", "tick 3", "click sorted:widget/quick_stack", "tick", "world");
        assertTrue(out.contains("[ACTION BAR] [Sorted] No containers in reach."), out);
        // Same corners as the G6 reach box in NearbyJobsTest, drawn at alpha 99 over FF4422.
        assertTrue(out.contains("[world] box sorted_esp_lines (-4.00, 61.12, -4.00)-(5.00, 70.12, 5.00) #99FF4422"), out);
    }

    /** J5: in the inventory screen a shulker box item shows its most plentiful content (iron 35
     *  over dirt 30) on its lid; an empty one shows nothing. */
    @Test
    void lidPreviewOnShulkerBoxItems() throws Exception {
        // Iron totals 35 against dirt's 30 even though dirt is the largest single stack.
        String out = run("{}", "join sp", "inv 9 shulker_box 1 iron_ingot:10 dirt:30 iron_ingot:25", "inv 10 shulker_box",
                "key e", "tick", "screen");
        assertTrue(out.contains("[screen]   item \"minecraft:shulker_box\" (133,121 16x16) #FFFFFFFF\n"
                + "[screen]   item \"minecraft:iron_ingot x1 on minecraft:shulker_box\" (133,121 16x16)"), out);
        // Exactly one lid overlay appears, so the empty box in slot 10 shows none.
        assertEquals(1, out.split(" on minecraft:shulker_box").length - 1, out);
    }
}
