/*
 * Checks how the static highlight in ContainerHighlightManager fades and expires, for a located
 * set and for a brief flash, and how removing positions and clearing change it. Instead of
 * waiting, age rewinds the private static createdAt timestamp by reflection, so alpha and expiry
 * can be read at chosen ages. The state is static and shared by every test, so clear runs after
 * each one.
 */
package com.elmezo.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Set;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ContainerHighlightManagerTest {
    /**
     * Two different positions, so removing one can be told apart from removing the other.
     */
    private final class_2338 p = new class_2338(1, 64, 0), q = new class_2338(5, 64, 5);

    @AfterEach
    void clear() { ContainerHighlightManager.clear(); }

    /** Makes the current highlight {@code ms} old. */
    private static void age(long ms) throws Exception {
        Field f = ContainerHighlightManager.class.getDeclaredField("createdAt");
        f.setAccessible(true);
        // The field is static, hence the null target. Each call sets the age from now rather than
        // adding to it, so age(17_500) after age(14_900) leaves the highlight 17.5 s old, not 32.4
        // s.
        f.setLong(null, System.currentTimeMillis() - ms);
    }

    /** A located set shows fully for 15 s, fades to nothing by 20 s and then expires; a brief flash
     *  does the same over 2 s and 3 s. An empty flash keeps what is shown; a cleared state never
     *  expires. */
    @Test
    void highlightsFadeAndExpire() throws Exception {
        ContainerHighlightManager.set(Set.of(p, q));
        assertEquals(1f, ContainerHighlightManager.getAlpha());
        age(14_900);
        assertEquals(1f, ContainerHighlightManager.getAlpha());
        age(17_500);
        // 17.5 s lies halfway through the 15 s to 20 s fade: (20 - 17.5) / (20 - 15) = 0.5.
        assertEquals(0.5f, ContainerHighlightManager.getAlpha(), 0.01f);
        assertFalse(ContainerHighlightManager.isExpired());
        age(20_000);
        assertEquals(0f, ContainerHighlightManager.getAlpha());
        assertTrue(ContainerHighlightManager.isExpired());

        // An empty flash neither replaces the shown set nor restarts its clock, so the highlight
        // stays expired.
        ContainerHighlightManager.setBrief(Set.of());
        assertEquals(Set.of(p, q), ContainerHighlightManager.get());
        assertTrue(ContainerHighlightManager.isExpired());

        ContainerHighlightManager.setBrief(Set.of(q));
        age(2_500);
        // Halfway through the flash's 2 s to 3 s fade: (3 - 2.5) / 1 = 0.5.
        assertEquals(0.5f, ContainerHighlightManager.getAlpha(), 0.01f);
        assertFalse(ContainerHighlightManager.isExpired());
        age(3_000);
        assertTrue(ContainerHighlightManager.isExpired());
        // Removal works on an expired highlight too; p is not in the flashed set, so this leaves
        // {q} unchanged.
        ContainerHighlightManager.remove(p);
        assertEquals(Set.of(q), ContainerHighlightManager.get());
        ContainerHighlightManager.remove(q);
        assertTrue(ContainerHighlightManager.isEmpty());

        // Clearing resets the state, so alpha is full and it no longer counts as expired, although
        // createdAt was rewound earlier.
        ContainerHighlightManager.clear();
        assertEquals(1f, ContainerHighlightManager.getAlpha());
        assertFalse(ContainerHighlightManager.isExpired());
    }
}
