// Stand-in for Minecraft's RenderLayer (class_1921): a named way of drawing; here only its name matters.
package net.minecraft;

public class class_1921 {
    private final String name;

    public class_1921(String name) { this.name = name; }

    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
