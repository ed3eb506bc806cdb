// Stand-in for YACL's OptionDescription: the lines of text that describe an option (shown as its tooltip).
package dev.isxander.yacl3.api;

import java.util.List;
import net.minecraft.class_2561;

/**
 * text joins several lines through getString, so colour and style are dropped here.
 */
public final class OptionDescription {
    public static final OptionDescription EMPTY = new OptionDescription(List.of());
    private final List<class_2561> lines;

    private OptionDescription(List<class_2561> lines) { this.lines = lines; }

    public static OptionDescription of(class_2561... lines) { return new OptionDescription(List.of(lines)); }

    public List<class_2561> lines() { return lines; }

    /** All lines as one text, one per line; null when there are none. */
    public class_2561 text() {
        if (lines.size() == 1) return lines.get(0);
        if (lines.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (class_2561 l : lines) sb.append(sb.length() > 0 ? "\n" : "").append(l.getString());
        return class_2561.method_43470(sb.toString());
    }
}
