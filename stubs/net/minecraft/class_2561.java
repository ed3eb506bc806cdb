// Stand-in for Minecraft's Text (class_2561): a content, appended texts and formatting; getString()
// gives the plain English string.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    /** getContent(). */
    class_7417 method_10851();

    /** getSiblings(): the appended texts. */
    List<class_2561> method_10855();

    /** The formatting applied to this text (its style). */
    List<class_124> formats();

    /** The plain string: this content, then every appended text. */
    default String getString() {
        StringBuilder sb = new StringBuilder(method_10851().asString());
        for (class_2561 t : method_10855()) sb.append(t.getString());
        return sb.toString();
    }

    /** copy(). */
    default class_5250 method_27661() {
        class_5250 copy = new class_5250(method_10851());
        copy.formats().addAll(formats());
        for (class_2561 t : method_10855()) copy.method_10852(t.method_27661());
        return copy;
    }

    /** asOrderedText(). */
    default class_5481 method_30937() {
        class_2561 self = this;
        return () -> self;
    }

    /** literal(string). */
    static class_5250 method_43470(String text) { return new class_5250(new class_7417.Literal(text)); }

    /** translatable(key). */
    static class_5250 method_43471(String key) { return method_43469(key); }

    /** translatable(key, args...). */
    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, null, args)); }

    /** translatableWithFallback(key, fallback): the fallback shows when the key has no translation. */
    static class_5250 method_48322(String key, String fallback) { return new class_5250(new class_2588(key, fallback, new Object[0])); }

    /** empty(). */
    static class_5250 method_43473() { return method_43470(""); }
}
