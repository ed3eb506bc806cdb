/*
 * Wearability here is a single instanceof test against class_8051; no other property of the item
 * is read.
 */
package com.elmezo.client;

import net.minecraft.class_1792;
import net.minecraft.class_8051;

/** Wearability on 1.21.1, where worn items implement the Equipment interface. */
final class Equipment1211 {
    private Equipment1211() {}

    static boolean isWearable(class_1792 item) {
        return item instanceof class_8051;
    }
}
