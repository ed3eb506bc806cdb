// Stand-in for Minecraft's BundleContentsComponent (class_9276): the stacks held in a bundle.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public final class class_9276 {
    private final List<class_1799> stacks;

    public class_9276(List<class_1799> stacks) { this.stacks = stacks.stream().map(class_1799::method_7972).toList(); }

    /** stream(): copies of the held stacks. */
    public Stream<class_1799> method_59707() { return stacks.stream().map(class_1799::method_7972); }
}
