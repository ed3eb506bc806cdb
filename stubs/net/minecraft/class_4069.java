// Stand-in for Minecraft's ParentElement (class_4069): an element with children; input goes to the child under the mouse or in focus.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public interface class_4069 extends class_364 {
    /** children. */
    List<? extends class_364> method_25396();

    /** getFocused. */
    class_364 method_25399();

    /** setFocused(Element). */
    void method_25395(class_364 focused);

    /** isDragging. */
    boolean method_25397();

    /** setDragging. */
    void method_25398(boolean dragging);

    /** hoveredElement: the first child under the mouse. */
    default Optional<class_364> method_19355(double mouseX, double mouseY) {
        for (class_364 e : method_25396()) if (e.method_25405(mouseX, mouseY)) return Optional.of(e);
        return Optional.empty();
    }

    /** The first child that takes the click gets the focus (and the drag, for the left button). */
    @Override
    default boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 e : List.copyOf(method_25396())) {
            if (e.method_25402(mouseX, mouseY, button)) {
                method_25395(e);
                if (button == 0) method_25398(true);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) method_25398(false);
        class_364 f = method_25399();
        return f != null && f.method_25406(mouseX, mouseY, button);
    }

    @Override
    default boolean method_25403(double mouseX, double mouseY, int button, double dx, double dy) {
        class_364 f = method_25399();
        return f != null && method_25397() && button == 0 && f.method_25403(mouseX, mouseY, button, dx, dy);
    }

    @Override
    default boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return method_19355(mouseX, mouseY).filter(e -> e.method_25401(mouseX, mouseY, horizontal, vertical)).isPresent();
    }

    @Override
    default boolean method_25404(int keyCode, int scanCode, int modifiers) {
        class_364 f = method_25399();
        return f != null && f.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_16803(int keyCode, int scanCode, int modifiers) {
        class_364 f = method_25399();
        return f != null && f.method_16803(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean method_25400(char chr, int modifiers) {
        class_364 f = method_25399();
        return f != null && f.method_25400(chr, modifiers);
    }
}
