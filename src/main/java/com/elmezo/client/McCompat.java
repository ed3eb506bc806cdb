package com.elmezo.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/** Cross-version access to Minecraft members whose names or signatures differ between
 *  versions. Members are resolved by candidate name at class-load; each accessor uses
 *  whichever variant this version has and skips or falls back when none matches. A
 *  resolved member that then fails when invoked raises an {@link IllegalStateException}. */
public final class McCompat {
    private McCompat() {}

    // ---------- Gui rendering ----------
    // Newer versions take a (Identifier -> RenderLayer) getter as the first parameter of
    // drawGuiTexture/drawTexture; older ones take just the identifier. Our textures are
    // pinned to the GUI-textured layer. Whichever variant resolved (non-null) is used.
    private static final Method GET_GUI_TEXTURED =
            method(net.minecraft.class_1921.class,
                    new String[]{"getGuiTextured", "method_62277"}, net.minecraft.class_2960.class);

    /**
     * Built once. It is null exactly when no getGuiTextured candidate resolved, and that sends
     * every draw method below to its legacy overload.
     */
    private static final java.util.function.Function<net.minecraft.class_2960, Object> GUI_LAYER =
            GET_GUI_TEXTURED == null ? null : id -> {
                try {
                    // This is a static method, so the receiver is null. A reflective failure here
                    // surfaces as an IllegalStateException in the middle of a draw call.
                    return GET_GUI_TEXTURED.invoke(null, id);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Sorted: RenderLayer.getGuiTextured failed", e);
                }
            };

    /**
     * The four drawGuiTexture fields share the same candidate names and differ only in their
     * parameter lists, so a modern and a legacy field can both be non-null on one version.
     */
    private static final Method DRAW_GUI_TEXTURE_MODERN = method(net.minecraft.class_332.class,
            new String[]{"drawGuiTexture", "method_52706"},
            java.util.function.Function.class, net.minecraft.class_2960.class,
            int.class, int.class, int.class, int.class);
    private static final Method DRAW_GUI_TEXTURE_LEGACY = method(net.minecraft.class_332.class,
            new String[]{"drawGuiTexture", "method_52706"},
            net.minecraft.class_2960.class, int.class, int.class, int.class, int.class);
    private static final Method DRAW_GUI_TEXTURE_TINTED_MODERN = method(net.minecraft.class_332.class,
            new String[]{"drawGuiTexture", "method_52706"},
            java.util.function.Function.class, net.minecraft.class_2960.class,
            int.class, int.class, int.class, int.class, int.class);
    private static final Method DRAW_GUI_TEXTURE_TINTED_LEGACY = method(net.minecraft.class_332.class,
            new String[]{"drawGuiTexture", "method_52706"},
            net.minecraft.class_2960.class, int.class, int.class, int.class, int.class, int.class);

    // drawTexture with and without the leading RenderLayer-getter Function.
    private static final Method DRAW_TEXTURE_MODERN = method(net.minecraft.class_332.class,
            new String[]{"drawTexture", "method_25290"},
            java.util.function.Function.class, net.minecraft.class_2960.class, int.class, int.class,
            float.class, float.class, int.class, int.class, int.class, int.class);
    private static final Method DRAW_TEXTURE_LEGACY = method(net.minecraft.class_332.class,
            new String[]{"drawTexture", "method_25290"},
            net.minecraft.class_2960.class, int.class, int.class, float.class, float.class,
            int.class, int.class, int.class, int.class);

    /** Draws a GUI sprite at the given position and size. */
    public static void drawGuiTexture(net.minecraft.class_332 ctx, net.minecraft.class_2960 sprite,
                                      int x, int y, int width, int height) {
        // The modern path needs both the overload and the layer getter. Otherwise the legacy
        // overload is tried, and if that is missing too, the call draws nothing and reports
        // nothing.
        if (DRAW_GUI_TEXTURE_MODERN != null && GUI_LAYER != null) {
            invoke(DRAW_GUI_TEXTURE_MODERN, ctx, GUI_LAYER, sprite, x, y, width, height);
        } else if (DRAW_GUI_TEXTURE_LEGACY != null) {
            invoke(DRAW_GUI_TEXTURE_LEGACY, ctx, sprite, x, y, width, height);
        }
    }

    /** Draws a GUI sprite at the given position and size with a tint color. */
    public static void drawGuiTexture(net.minecraft.class_332 ctx, net.minecraft.class_2960 sprite,
                                      int x, int y, int width, int height, int color) {
        // Same fallback rule as the untinted overload: modern needs GUI_LAYER, and with neither
        // variant nothing is drawn.
        if (DRAW_GUI_TEXTURE_TINTED_MODERN != null && GUI_LAYER != null) {
            invoke(DRAW_GUI_TEXTURE_TINTED_MODERN, ctx, GUI_LAYER, sprite, x, y, width, height, color);
        } else if (DRAW_GUI_TEXTURE_TINTED_LEGACY != null) {
            invoke(DRAW_GUI_TEXTURE_TINTED_LEGACY, ctx, sprite, x, y, width, height, color);
        }
    }

    /** Draws a UV-mapped texture region ({@code drawTexture}) on either layout. */
    public static void drawTexture(net.minecraft.class_332 ctx, net.minecraft.class_2960 texture, int x, int y,
                                   float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // The same rule applies: without GUI_LAYER the modern overload is never used, even if it
        // resolved.
        if (DRAW_TEXTURE_MODERN != null && GUI_LAYER != null) {
            invoke(DRAW_TEXTURE_MODERN, ctx, GUI_LAYER, texture, x, y, u, v,
                    width, height, textureWidth, textureHeight);
        } else if (DRAW_TEXTURE_LEGACY != null) {
            invoke(DRAW_TEXTURE_LEGACY, ctx, texture, x, y, u, v, width, height, textureWidth, textureHeight);
        }
    }

    // ---------- Blocks ----------
    // isOpaqueFullCube takes (BlockView, BlockPos) on some versions and no arguments on
    // others. Bind to whichever signature this version has.
    private static final Method IS_OPAQUE_FULL_CUBE_POS =
            method(net.minecraft.class_2680.class,
                    new String[]{"isOpaqueFullCube", "method_26216"},
                    net.minecraft.class_1922.class, net.minecraft.class_2338.class);
    private static final Method IS_OPAQUE_FULL_CUBE_NO_ARG =
            method(net.minecraft.class_2680.class,
                    new String[]{"isOpaqueFullCube", "method_26216"});

    public static boolean isOpaqueFullCube(net.minecraft.class_2680 state,
                                           net.minecraft.class_1922 world, net.minecraft.class_2338 pos) {
        // The positional variant wins when both signatures exist. A result that is not a Boolean
        // reads as false.
        if (IS_OPAQUE_FULL_CUBE_POS != null) {
            Object r = invoke(IS_OPAQUE_FULL_CUBE_POS, state, world, pos);
            return r instanceof Boolean b && b;
        }
        if (IS_OPAQUE_FULL_CUBE_NO_ARG != null) {
            Object r = invoke(IS_OPAQUE_FULL_CUBE_NO_ARG, state);
            return r instanceof Boolean b && b;
        }
        // Neither signature resolved, so the state is treated as not opaque.
        return false;
    }

    /** Reads the {@code facing} direction of a block state, or null if the block has no
     *  facing property. */
    public static net.minecraft.class_2350 facing(net.minecraft.class_2680 state) {
        if (state == null) return null;
        // The property is found only by the name "facing", whatever type of value it holds.
        net.minecraft.class_2769<?> property = state.method_26204().method_9595().method_11663("facing");
        if (property == null) return null;
        Comparable<?> value = state.method_11654(property);
        // A "facing" property whose value is not the direction type yields null instead of a cast
        // failure.
        return value instanceof net.minecraft.class_2350 dir ? dir : null;
    }

    /** Returns {@code state} with its {@code facing} property set to {@code dir}, or the
     *  state unchanged if it has no facing property. */
    @SuppressWarnings("unchecked")
    public static net.minecraft.class_2680 withFacing(net.minecraft.class_2680 state, net.minecraft.class_2350 dir) {
        if (state == null) return null;
        net.minecraft.class_2769<?> raw = state.method_26204().method_9595().method_11663("facing");
        if (raw == null) return state;
        // This cast is unchecked. It relies on a property named "facing" holding the same type as
        // dir.
        net.minecraft.class_2769<net.minecraft.class_2350> property = (net.minecraft.class_2769<net.minecraft.class_2350>) raw;
        return state.method_11657(property, dir);
    }

    /** The ActionResult PASS value, resolved by name; null on versions without a PASS field. */
    public static final net.minecraft.class_1269 PASS = passResult();

    private static net.minecraft.class_1269 passResult() {
        // Names are tried in order and the first public field found wins. A missing field or a
        // value of another type leaves PASS null.
        Object value = staticField(net.minecraft.class_1269.class, "PASS", "field_5811");
        return value instanceof net.minecraft.class_1269 result ? result : null;
    }

    // ---------- Trims ----------
    // The armor trim's pattern/material accessors have had different names across
    // versions. Resolve them across the known names.
    private static final Method TRIM_PATTERN = method(net.minecraft.class_8053.class,
            new String[]{"getPattern", "pattern", "method_48424", "comp_3180"});
    /**
     * Resolved independently of TRIM_PATTERN. trimKey needs both and returns "" if either is null.
     */
    private static final Method TRIM_MATERIAL = method(net.minecraft.class_8053.class,
            new String[]{"getMaterial", "material", "method_48431", "comp_3179"});

    /** Identifier string for a trim, combining its pattern and material holder keys,
     *  or "" if it cannot be resolved. */
    public static String trimKey(Object trim) {
        if (trim == null || TRIM_PATTERN == null || TRIM_MATERIAL == null) return "";
        Object pattern = invoke(TRIM_PATTERN, trim);
        Object material = invoke(TRIM_MATERIAL, trim);
        if (pattern instanceof net.minecraft.class_6880<?> patternHolder
                && material instanceof net.minecraft.class_6880<?> materialHolder) {
            // The result is the two holder keys joined by "/", pattern first.
            return patternHolder.method_55840() + "/" + materialHolder.method_55840();
        }
        // Any trim whose accessors return something other than a holder gets this same "" key.
        return "";
    }

    // ---------- Data components ----------
    // Where the EQUIPPABLE data component exists, its presence decides wearability.
    // Otherwise fall back to Equipment1211, guarded against linkage errors.
    private static final net.minecraft.class_9331<?> EQUIPPABLE = equippableComponent();

    private static net.minecraft.class_9331<?> equippableComponent() {
        // Same lookup rule as PASS. When this is null, isWearable uses the Equipment1211 path for
        // every call.
        Object value = staticField(net.minecraft.class_9334.class, "EQUIPPABLE", "field_54196");
        return value instanceof net.minecraft.class_9331<?> component ? component : null;
    }

    /** Whether the stack is a wearable piece. */
    public static boolean isWearable(net.minecraft.class_1799 stack, net.minecraft.class_1792 item) {
        if (EQUIPPABLE != null) {
            // Only the presence of the component counts, not its value.
            return stack.method_57826(EQUIPPABLE);
        }
        try {
            // Catching LinkageError here keeps a failed load of the fallback from escaping
            // isWearable.
            return Equipment1211.isWearable(item);
        } catch (LinkageError ignored) {
            // the fallback API is missing on this version
            return false;
        }
    }

    // ---------- Screens ----------
    public static void setScreen(net.minecraft.class_310 client, net.minecraft.class_437 screen) {
        client.method_1507(screen);
    }

    // ---------- Networking ----------
    // Where PlayerInputC2SPacket takes an Input record, the sneak state is sent through it,
    // built reflectively from the record's 7-boolean constructor. Otherwise the legacy
    // ClientCommand packet is used.
    private static final Constructor<?> INPUT_PACKET = inputPacketCtor();
    /**
     * This must stay below INPUT_PACKET. Static fields initialize in textual order and
     * inputRecordCtor reads INPUT_PACKET, so swapping the two lines would always leave this null.
     */
    private static final Constructor<?> INPUT_RECORD = inputRecordCtor();

    public static net.minecraft.class_2596<?> sneakPacket(net.minecraft.class_1297 player, boolean sneaking) {
        if (INPUT_PACKET != null && INPUT_RECORD != null) {
            try {
                // Position matters: sneaking is the sixth of the seven booleans, and every other
                // input is sent as false.
                Object input = INPUT_RECORD.newInstance(false, false, false, false, false, sneaking, false);
                return (net.minecraft.class_2596<?>) INPUT_PACKET.newInstance(input);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // fall through to the legacy packet
            }
        }
        // Reached when either constructor is missing or reflective construction failed.
        return new net.minecraft.class_2848(player,
                sneaking ? net.minecraft.class_2848.class_2849.field_12979
                         : net.minecraft.class_2848.class_2849.field_12984);
    }

    /** The single-arg PlayerInputC2SPacket constructor (the Input record), or null. */
    private static Constructor<?> inputPacketCtor() {
        // The first public one-argument constructor with a non-primitive parameter is taken.
        // Because getConstructors has no fixed order, this depends on there being a single such
        // constructor.
        for (Constructor<?> c : net.minecraft.class_2851.class.getConstructors()) {
            Class<?>[] params = c.getParameterTypes();
            if (params.length == 1 && !params[0].isPrimitive()) return c;
        }
        return null;
    }

    /** The 7-boolean constructor of the Input record, or null. */
    private static Constructor<?> inputRecordCtor() {
        // INPUT_PACKET is already set here only because of the declaration order above.
        if (INPUT_PACKET == null) return null;
        try {
            // The record type is taken from the packet constructor's parameter, not named
            // directly.
            return INPUT_PACKET.getParameterTypes()[0].getConstructor(
                    boolean.class, boolean.class, boolean.class, boolean.class,
                    boolean.class, boolean.class, boolean.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    // ---------- infra ----------

    private static Method method(Class<?> owner, String[] names, Class<?>... params) {
        for (String name : names) {
            try {
                // getMethod sees only public methods, including inherited ones. Parameter types
                // must match exactly, so a signature differing only by boxing or widening counts
                // as absent.
                Method m = owner.getMethod(name, params);
                // setAccessible can throw under module access checks. The method is public, so the
                // failure is ignored.
                try { m.setAccessible(true); } catch (RuntimeException ignored) { /* public already */ }
                return m;
            } catch (NoSuchMethodException | LinkageError ignored) {
                // try the next candidate name
            }
        }
        return null; // no candidate name matched
    }

    /** Reads the first matching public static field among candidate names, or null. */
    private static Object staticField(Class<?> owner, String... names) {
        for (String name : names) {
            try {
                // Only public fields are found. The first candidate name that resolves wins, even
                // if a later one would also resolve.
                java.lang.reflect.Field f = owner.getField(name);
                return f.get(null);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // try the next candidate name
            }
        }
        return null;
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            // An exception thrown by the target itself arrives as an InvocationTargetException,
            // which is wrapped like any other reflective failure.
            return m.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Sorted: " + m.getName()
                    + " failed on this Minecraft version", e);
        }
    }
}
