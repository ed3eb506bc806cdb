/*
 * Builds a settings screen with four stacked buttons. One cycles the multiplayer scan-freshness
 * value through a fixed list of steps and saves it at once. The others open KeepListScreen with
 * this screen as its parent, delete all container cache files, or close. Closing, through
 * method_25419, returns to the screen passed to the constructor.
 */
package com.elmezo.client.gui;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.client.McCompat;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Simple settings screen.
 */
public class ConfigScreen extends class_437 {

    private final class_437 parent;

    /**
     * These must stay ascending, because nextFreshness takes the first step above the current
     * value; 0 is shown as "Always open".
     */
    private static final int[] FRESHNESS_STEPS = {0, 15, 30, 60, 120, 300};

    public ConfigScreen(class_437 parent) {
        super(class_2561.method_43471("sorted.config.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Buttons are 20 high and placed 26 apart, so the four span 98 pixels, starting 39 above
        // the midpoint of field_22790.
        int y = this.field_22790 / 2 - 39;
        this.method_37063(class_4185.method_46430(freshnessLabel(), btn -> {
            ModConfig cfg = ConfigManager.get();
            // Example: 30 becomes 60, a hand-edited 45 also becomes 60, and 300 wraps to 0.
            cfg.scanFreshnessSeconds = nextFreshness(cfg.scanFreshnessSeconds);
            ConfigManager.save();
            // The label is rebuilt after saving so it shows the new value.
            btn.method_25355(freshnessLabel());
        }).method_46434(this.field_22789 / 2 - 100, y, 200, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Keep list…"),
                btn -> McCompat.setScreen(field_22787, new KeepListScreen(this)))
                .method_46434(this.field_22789 / 2 - 100, y + 26, 200, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Clear Cache"),
                btn -> ContainerCacheManager.deleteAllCacheFiles())
                .method_46434(this.field_22789 / 2 - 100, y + 52, 200, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), btn -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, y + 78, 200, 20).method_46431());
    }

    private static class_2561 freshnessLabel() {
        int seconds = ConfigManager.get().scanFreshnessSeconds;
        return class_2561.method_43470("Scan freshness (MP): " + (seconds == 0 ? "Always open" : seconds + "s"));
    }

    private static int nextFreshness(int current) {
        for (int step : FRESHNESS_STEPS) {
            if (step > current) return step;
        }
        // Reached when current is 300 or more, so the cycle restarts at 0.
        return FRESHNESS_STEPS[0];
    }

    @Override
    public void method_25419() {
        McCompat.setScreen(field_22787, parent);
    }
}
