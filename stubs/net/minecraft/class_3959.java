// Stand-in for Minecraft's RaycastContext (class_3959): a ray from start to end and what it may hit.
package net.minecraft;

public class class_3959 {
    private final class_243 start, end;
    /**
     * Each enum here has a single value; Minecraft's ShapeType and FluidHandling have several,
     * such as OUTLINE and VISUAL, or SOURCE_ONLY and ANY.
     */
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
        this.entity = entity;
    }

    /** getStart(). */
    public class_243 method_17750() { return start; }

    /** getEnd(). */
    public class_243 method_17747() { return end; }

    /** The entity the ray is cast for. */
    public class_1297 entity() { return entity; }

    /** Stand-in for RaycastContext.ShapeType (class_3960): COLLIDER. */
    public enum class_3960 { field_17558 }

    /** Stand-in for RaycastContext.FluidHandling (class_242): NONE. */
    public enum class_242 { field_1348 }
}
