/*
 * Walks every option of the YACL config that SettingsScreen.create builds, changes it once and
 * saves. It then diffs the JSON form of ModConfig before and after to find which field the option
 * wrote. Buttons and labels hold no field and are skipped; list options get a one-item list, and
 * the rest get a controller click. Changes pile up through the loop, so each diff is against the
 * state the previous option left. A last reload from disk must equal that final state, which shows
 * that saveAll also wrote the file.
 */
package com.elmezo.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elmezo.config.ConfigManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.ListOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.gui.YACLScreen;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsScreenTest {
    @TempDir Path gameDir;

    /** Each option, edited and saved, writes exactly one ModConfig field, no two options the same one, and the
     *  save callback writes them to the file. */
    @Test
    @SuppressWarnings("unchecked")
    void everyOptionWritesItsOwnFieldAndSaveWritesTheFile() {
        FabricLoader.getInstance().setGameDir(gameDir);
        ConfigManager.load();
        // No parent screen is given; the cast exposes the built config.
        YetAnotherConfigLib settings = ((YACLScreen) SettingsScreen.create(null)).config;
        Gson gson = new Gson();
        Set<String> written = new HashSet<>();
        JsonObject after = null;
        for (Option<?> o : settings.options()) {
            if (o instanceof ButtonOption || o instanceof LabelOption) continue;
            JsonObject before = gson.toJsonTree(ConfigManager.get()).getAsJsonObject();
            if (o instanceof ListOption<?> l) ((ListOption<String>) l).requestSet(List.of("othermod:thing"));
            else o.controller().click();
            settings.saveAll();
            JsonObject now = gson.toJsonTree(ConfigManager.get()).getAsJsonObject();
            // Only top-level fields are compared, by JSON equality, and exactly one must differ
            // per option.
            List<String> changed = before.keySet().stream().filter(k -> !before.get(k).equals(now.get(k))).toList();
            assertEquals(1, changed.size(), o.name().getString() + " wrote " + changed);
            // add fails when an earlier option already changed this field.
            assertTrue(written.add(changed.get(0)), o.name().getString() + " wrote " + changed + " again");
            after = now;
        }
        // The count of distinct fields written; adding or removing an option changes it.
        assertEquals(45, written.size(), written.toString());
        ConfigManager.load();
        // A fresh load from the file must match the in-memory state left after the last option.
        assertEquals(after, gson.toJsonTree(ConfigManager.get()));
    }
}
