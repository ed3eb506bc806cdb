package com.elmezo.cache;

/** Canonical container type. */
public enum ContainerType {
        CHEST,
        DOUBLE_CHEST,
        SHULKER_BOX,
        BARREL,
        OTHER,

        /** From another mod. */
        MODDED
    }
