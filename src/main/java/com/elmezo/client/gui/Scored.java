package com.elmezo.client.gui;

import net.minecraft.class_1792;

/** A catalogue match with its score, for ranking search offers. */
record Scored(class_1792 item, int score, String name) {}
