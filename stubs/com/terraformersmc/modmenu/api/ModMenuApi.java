// Stand-in for Mod Menu's ModMenuApi: the entrypoint through which a mod hands Mod Menu its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** The factory for the mod's config screen; the default offers none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
