// Stand-in for Minecraft's PositionedSoundInstance (class_1109): one play of a sound at a pitch.
package net.minecraft;

public class class_1109 {
    private final class_3414 sound;
    private final float pitch;

    private class_1109(class_3414 sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    /** master(sound, pitch): a non-positional (UI) sound. */
    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        // No volume is kept here; Minecraft's master(sound, pitch) also sets a volume of 0.25.
        return new class_1109(sound.comp_349(), pitch);
    }

    public class_3414 sound() { return sound; }

    public float pitch() { return pitch; }

    @Override
    public String toString() { return sound.method_14833() + " pitch " + pitch; }
}
