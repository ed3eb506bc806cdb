// Stand-in for Minecraft's MatrixStack (class_4587): a stack of position/normal transforms (JOML matrices).
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new class_4665(new Matrix4f(), new Matrix3f())); }

    /** push. */
    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    /** pop. */
    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }

    /** translate. */
    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }

    /** translate(float). */
    public void method_46416(float x, float y, float z) { stack.peek().position.translate(x, y, z); }

    /** scale. */
    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.peek();
        top.position.scale(x, y, z);
        // Normals take only the signs of the factors; for unequal scales Minecraft's MatrixStack
        // scales the normal matrix by 1/x, 1/y, 1/z.
        top.normal.scale(Math.signum(x), Math.signum(y), Math.signum(z));
    }

    /** multiply(rotation). */
    public void method_22907(Quaternionf rotation) {
        class_4665 top = stack.peek();
        top.position.rotate(rotation);
        top.normal.rotate(rotation);
    }

    /** peek. */
    public class_4665 method_23760() { return stack.peek(); }

    /** Stand-in for MatrixStack.Entry (class_4665): one pose. */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        /** getPositionMatrix. */
        public Matrix4f method_23761() { return position; }

        /** getNormalMatrix. */
        public Matrix3f method_23762() { return normal; }
    }
}
