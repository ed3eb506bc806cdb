// Stand-in for the game client's main class. It does the Fabric loader's part of the start: reads each
// fabric.mod.json on the class path, applies the mixins it names, calls the entrypoints, then runs the game.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.Knot;

public class Main {
    public static void main(String[] args) throws Exception {
        List<String> mixinConfigs = new ArrayList<>();
        for (JsonObject mod : readMods(Main.class.getClassLoader())) {
            if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(m -> mixinConfigs.add(m.getAsString()));
        }
        ClassLoader game = Knot.start(mixinConfigs);
        Thread.currentThread().setContextClassLoader(game);
        game.loadClass(Main.class.getName()).getMethod("run", String[].class).invoke(null, (Object) args);
    }

    /** Runs inside the Knot class loader, where the mixins apply. */
    public static void run(String[] args) throws Exception {
        String gameDir = ".", script = "";
        // Only --gameDir and --script are read, and a flag in last place with no value is skipped;
        // the game's own Main parses many more options.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = args[i + 1];
            if (args[i].equals("--script")) script = args[i + 1];
        }
        FabricLoader.getInstance().setGameDir(Path.of(gameDir));
        ClassLoader loader = Main.class.getClassLoader();
        List<JsonObject> mods = readMods(loader);
        mods.add(JsonParser.parseString(com.example.cabinets.Cabinets.FABRIC_MOD_JSON).getAsJsonObject());   // a storage mod beside this one
        for (JsonObject mod : mods) FabricLoader.getInstance().addMod(mod.get("id").getAsString());
        runEntrypoints(mods, "main", "onInitialize", loader);
        runEntrypoints(mods, "client", "onInitializeClient", loader);
        try (BufferedReader in = script.isEmpty() ? new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))
                : Files.newBufferedReader(Path.of(script))) {
            new Console().run(in);
        }
    }

    static List<JsonObject> readMods(ClassLoader loader) throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(r).getAsJsonObject());
            }
        }
        return mods;
    }

    /** Calls {@code method} on a new instance of each class that the mods name for the entrypoint {@code key}. */
    static void runEntrypoints(List<JsonObject> mods, String key, String method, ClassLoader loader) throws Exception {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(key)) {
                // Each entry must be a class-name string, whereas Fabric also accepts an object
                // naming a value and a language adapter, which getAsString throws on here.
                Class<?> c = Class.forName(e.getAsString(), true, loader);
                c.getMethod(method).invoke(c.getDeclaredConstructor().newInstance());
            }
        }
    }
}
