// Stand-in for Minecraft's HitResult (class_239): where a ray hit, and what kind of hit it was.
package net.minecraft;

/**
 * Unlike Minecraft, the nested type enum has no ENTITY.
 */
public abstract class class_239 {
    protected final class_243 field_1329;

    protected class_239(class_243 pos) { field_1329 = pos; }

    /** getPos(). */
    public class_243 method_17784() { return field_1329; }

    /** getType(). */
    public abstract class_240 method_17783();

    /** Stand-in for HitResult.Type (class_240): MISS, BLOCK. */
    public enum class_240 { field_1333, field_1332 }
}
