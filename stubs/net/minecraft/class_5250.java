// Stand-in for Minecraft's MutableText (class_5250): a text that can be appended to and formatted.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings = new ArrayList<>();
    private final List<class_124> formats = new ArrayList<>();

    public class_5250(class_7417 content) { this.content = content; }

    @Override public class_7417 method_10851() { return content; }

    @Override public List<class_2561> method_10855() { return siblings; }

    @Override public List<class_124> formats() { return formats; }

    /** append(text). */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** formatted(formatting). */
    public class_5250 method_27692(class_124 formatting) {
        // Each formatting is added to a list here, while the game merges it into the text's single
        // style.
        formats.add(formatting);
        return this;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.content.equals(content) && t.siblings.equals(siblings) && t.formats.equals(formats);
    }

    @Override public int hashCode() { return content.hashCode() * 31 + siblings.hashCode(); }

    @Override public String toString() { return getString(); }
}
