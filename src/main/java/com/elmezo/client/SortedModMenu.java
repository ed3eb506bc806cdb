package com.elmezo.client;

import com.elmezo.client.gui.SettingsScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/** Opens {@link SettingsScreen} from Mod Menu's gear/config button. */
public class SortedModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Mod Menu passes its own screen as the parent, and SettingsScreen.create receives it.
        return SettingsScreen::create;
    }
}
