// Stand-in for Minecraft's WorldChunk (class_2818): the block states and block entities of one chunk column.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2818 {
    private final class_1923 pos;
    final Map<class_2338, class_2680> states = new LinkedHashMap<>();
    final Map<class_2338, class_2586> blockEntities = new LinkedHashMap<>();

    public class_2818(class_1923 pos) { this.pos = pos; }

    /** getPos(). */
    public class_1923 method_12004() { return pos; }

    /** getBlockEntities(): by position. */
    public Map<class_2338, class_2586> method_12214() { return java.util.Collections.unmodifiableMap(blockEntities); }
}
