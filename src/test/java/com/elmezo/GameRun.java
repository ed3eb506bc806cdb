/*
 * run writes the script lines to a temp file and starts the client's main class with the current
 * java binary and classpath. It reads all output until the child closes it, then waits up to 60
 * seconds for the process to exit.
 */
package com.elmezo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in client as the README's start command does, in a forked JVM (Mixin allows one
 * transformer per JVM), feeds it a console script and returns everything it printed.
 */
public final class GameRun {
    private GameRun() {}

    public static String run(Path gameDir, String... script) throws Exception {
        Path file = Files.createTempFile("script", ".txt");
        Files.write(file, List.of(script));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main",
                "--gameDir", gameDir.toString(), "--script", file.toString())
                .redirectErrorStream(true).start();
        // Merging stderr and reading to the end before waitFor keeps the child from blocking on a
        // full pipe.
        String out = new String(p.getInputStream().readAllBytes());
        p.waitFor(60, TimeUnit.SECONDS);
        return out;
    }
}
