/*
 * Fabric entry point that loads the configuration at initialization, then logs that startup
 * finished.
 */
package com.elmezo;

import com.elmezo.config.ConfigManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SortedMod implements ModInitializer {

    public static final String MOD_ID = "sorted";
    /**
     * Logger named after the mod identifier and exposed as a public static field for shared use.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ConfigManager.load();
        LOGGER.info("Sorted initialized");
    }
}
