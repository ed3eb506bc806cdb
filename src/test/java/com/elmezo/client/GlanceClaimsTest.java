/*
 * Tests GlanceClaims, a static store in which an owner claims positions, given as the long values
 * from method_10063, within one dimension, while claimsAny asks whether any position of a group is
 * claimed at a given time. Passing the clock in lets the test probe the TTL_MS boundary without
 * waiting; clear after each test empties the shared store.
 */
package com.elmezo.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GlanceClaimsTest {
    private static final String OW = "minecraft:overworld";
    private final class_2338 a = new class_2338(1, 64, 0), b = new class_2338(2, 64, 0);

    @AfterEach
    void clear() { GlanceClaims.clear(); }

    /** A claim covers a group when any of its blocks is claimed, in its own dimension, for TTL_MS
     *  (the boundary included); then it is dropped. An empty set or a null owner claims nothing. */
    @Test
    void claimsCoverGroupsInTheirDimensionUntilTheyExpire() {
        // before and after bracket the unknown moment at which set stamps the claim. before +
        // TTL_MS is never later than that stamp plus TTL_MS, so it must still count, while after +
        // TTL_MS + 1 is past any possible stamp.
        long before = System.currentTimeMillis();
        GlanceClaims.set("mod", OW, List.of(b.method_10063()));
        long after = System.currentTimeMillis();
        assertTrue(GlanceClaims.claimsAny(OW, new class_2338[]{a, b}, before));
        assertFalse(GlanceClaims.claimsAny(OW, new class_2338[]{a}, before));
        assertFalse(GlanceClaims.claimsAny("minecraft:the_nether", new class_2338[]{b}, before));
        assertTrue(GlanceClaims.claimsAny(OW, new class_2338[]{b}, before + GlanceClaims.TTL_MS));
        assertFalse(GlanceClaims.claimsAny(OW, new class_2338[]{b}, after + GlanceClaims.TTL_MS + 1));
        // Pruned on that read: gone even for an earlier clock.
        assertFalse(GlanceClaims.claimsAny(OW, new class_2338[]{b}, before));

        GlanceClaims.set("mod", OW, List.of(b.method_10063()));
        // An empty list for the same owner drops its earlier claim, and a null owner records
        // nothing, so b ends unclaimed.
        GlanceClaims.set("mod", OW, List.of());
        GlanceClaims.set(null, OW, List.of(b.method_10063()));
        assertFalse(GlanceClaims.claimsAny(OW, new class_2338[]{b}));
    }
}
