/*
 * Each call builds a new class_1921 named sorted_esp_lines or sorted_esp_quads; ApiJobsTest finds
 * highlight boxes by the lines name.
 */
package com.elmezo.client;

import net.minecraft.class_1921;

/** The render layers that {@link ContainerEspRenderer} draws its outlines and fills with. */
final class ContainerEspRenderLayer {
    private ContainerEspRenderLayer() {}

    static class_1921 createLines() {
        return new class_1921("sorted_esp_lines");
    }

    static class_1921 createQuads() {
        return new class_1921("sorted_esp_quads");
    }
}
