// Stand-in for Minecraft's NarrationMessageBuilder (class_6382): collects what a screen reader would say.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_6382 {
    public final List<class_2561> parts = new ArrayList<>();
}
