// Stand-in for Minecraft's Block (class_2248): a kind of block, its states, what happens when it is used,
// placed and replaced.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2248 {
    final boolean fullCube, replaceable;
    private final class_2689<class_2248, class_2680> stateManager;
    private final class_2680 defaultState;

    /** A full cube is solid and opaque; a replaceable block (air) gives way to a placed one. The first
     *  value of each property is the default. */
    public class_2248(boolean fullCube, boolean replaceable, class_2769<?>... properties) {
        this.fullCube = fullCube;
        this.replaceable = replaceable;
        this.stateManager = new class_2689<>(properties);
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (class_2769<?> p : properties) values.put(p, p.method_11898().iterator().next());
        this.defaultState = new class_2680(this, values);
    }

    /** getDefaultState(). */
    public class_2680 method_9564() { return defaultState; }

    /** getStateManager(). */
    public class_2689<class_2248, class_2680> method_9595() { return stateManager; }

    /** getName(): the block's translatable name. */
    public class_5250 method_9518() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return class_2561.method_43471("block." + id.method_12836() + "." + id.method_12832());
    }

    /** onUse on the server: PASS lets a held block item be placed instead. */
    public class_1269 onUse(class_2680 state, class_1937 world, class_2338 pos, class_3222 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** The state placed at pos by the player clicking {@code hit}. */
    public class_2680 placementState(class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) { return defaultState; }

    /** After the block at pos became another kind of block. */
    public void onReplaced(class_2680 state, class_1937 world, class_2338 pos) {}

    /** createScreenHandlerFactory: the block entity when it makes menus. */
    public class_3908 screenFactory(class_2680 state, class_1937 world, class_2338 pos) {
        return this instanceof class_2343 && world.method_8321(pos) instanceof class_3908 f ? f : null;
    }

    /** Opens the block's menu for the player. */
    protected class_1269 openMenu(class_2680 state, class_1937 world, class_2338 pos, class_3222 player) {
        player.method_17355(state.method_26196(world, pos));
        return class_1269.field_5812;
    }

    /** Horizontal directions a quarter turn clockwise (seen from above) of d. */
    static class_2350 clockwise(class_2350 d) {
        List<class_2350> ring = List.of(class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039);
        return ring.get((ring.indexOf(d) + 1) % 4);
    }

    static class_2350 counterClockwise(class_2350 d) { return clockwise(clockwise(clockwise(d))); }

    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
