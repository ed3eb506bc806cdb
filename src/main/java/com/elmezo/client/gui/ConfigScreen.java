package com.elmezo.client.gui;

import com.elmezo.cache.ContainerCacheManager;
import com.elmezo.client.McCompat;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Simple settings screen.
 */
public class ConfigScreen extends Screen {

    private final Screen parent;

    private static final int[] FRESHNESS_STEPS = {0, 15, 30, 60, 120, 300};

    public ConfigScreen(Screen parent) {
        super(Component.translatable("sorted.config.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Four 20-pixel buttons stacked 26 pixels apart, from y to y + 78.
        int y = this.height / 2 - 39;
        this.addRenderableWidget(Button.builder(freshnessLabel(), btn -> {
            ModConfig cfg = ConfigManager.get();
            // Saved on every click, so the change survives however the screen is closed; the label
            // is then rebuilt to match.
            cfg.scanFreshnessSeconds = nextFreshness(cfg.scanFreshnessSeconds);
            ConfigManager.save();
            btn.setMessage(freshnessLabel());
        }).pos(this.width / 2 - 100, y).size(200, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Keep list…"),
                btn -> McCompat.setScreen(minecraft, new KeepListScreen(this)))
                .pos(this.width / 2 - 100, y + 26).size(200, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Clear Cache"),
                btn -> ContainerCacheManager.deleteAllCacheFiles())
                .pos(this.width / 2 - 100, y + 52).size(200, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), btn -> onClose())
                .pos(this.width / 2 - 100, y + 78).size(200, 20).build());
    }

    private static Component freshnessLabel() {
        int v = ConfigManager.get().scanFreshnessSeconds;
        // Zero reads "Always open" instead of "0s".
        return Component.literal("Scan freshness (MP): " + (v == 0 ? "Always open" : v + "s"));
    }

    /**
     * Returns the first step above current, so an off-list value such as 45 jumps to 60, and 300
     * or more wraps to 0.
     */
    private static int nextFreshness(int current) {
        for (int step : FRESHNESS_STEPS) {
            if (step > current) return step;
        }
        return FRESHNESS_STEPS[0];
    }

    @Override
    public void onClose() {
        McCompat.setScreen(minecraft, parent);
    }
}
