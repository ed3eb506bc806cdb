package com.elmezo.client;

import com.mojang.datafixers.util.Pair;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.ModConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.IntPredicate;
import java.util.function.LongUnaryOperator;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1735;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2621;
import net.minecraft.class_2960;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_7923;

/** Decides which menus, slots and blocks count as storage. */
public final class StorageMenus {

  /**
   * Static helpers only; this class is never instantiated.
   */
  private StorageMenus() {}

  /** Where a screen's container and inventory areas sit. */
  public record Placement(
      int containerRight, int containerY, int inventoryLeft, int inventoryRight, int inventoryY) {}

  /** A registered menu's storage-slot test and optional placement. */
  private record Entry(IntPredicate storageSlot, Placement placement) {}

  private static final Map<String, Entry> REGISTERED = new ConcurrentHashMap<>();

  /** block id -> maps a packed position to the packed position of its other half. */
  private static final Map<String, LongUnaryOperator> OTHER_HALF = new ConcurrentHashMap<>();

  /** block id -> the menu it was seen to open and its storage slot count, loaded lazily from config. */
  private static final Map<String, ModConfig.StorageBlock> BLOCKS = new ConcurrentHashMap<>();
  private static volatile boolean blocksLoaded = false;

  /** The screen most recently opened, and the block it was opened from. */
  private static volatile String lastOpenedId = null;

  private static volatile class_2248 lastOpenedBlock = null;

  /** Menus treated as storage without registration; entries may use {@code *} wildcards. */
  static final List<String> BUILT_IN_MENUS =
      List.of(
          "mcwfurnitures:furnitures",
          "bagofholding:*",
          "nemos_backpacks:*",
          "packedup:container",
          "tiered_backpacks:backpack_menu",
          "travelersbackpack:backpack_item",
          "travelersbackpack:backpack_block");

  /** Menus that belong to a carried container rather than a placed block. */
  static final List<String> PORTABLE_MENUS =
      List.of(
          "bagofholding:*",
          "nemos_backpacks:*",
          "packedup:container",
          "tiered_backpacks:backpack_menu",
          "travelersbackpack:backpack_item",
          "toolpouch:*");

  /** Whether this is a menu standing for one physical backpack, opened in hand. */
  public static boolean isPortable(class_1703 menu) {
    String id = typeId(menu);
    return id != null && listed(id, PORTABLE_MENUS);
  }

  // Per-menu slot tests for menus whose storage slots can't be told apart by index alone.
  private static final Map<String, BiPredicate<class_1703, class_1735>> SLOT_RULES =
      Map.of(
          "travelersbackpack:backpack_item", StorageMenus::travelersBackpackStorage,
          "travelersbackpack:backpack_block", StorageMenus::travelersBackpackStorage);

  /** Class name of Traveler's Backpack's storage slot, checked by reflection. */
  private static final String TRAVELERS_STORAGE_SLOT =
      "com.tiviacz.travelersbackpack.inventory.menu.slot.BackpackSlotItemHandler";

  /** Blocks matching a pattern that open the given menu with this many storage slots. */
  record ScreenBlocks(String blocks, String menu, int slots) {}

  /** Built-in screen blocks, used when nothing was learned for a block. */
  static final List<ScreenBlocks> BUILT_IN_SCREEN_BLOCKS =
      List.of(
          new ScreenBlocks("mcwfurnitures:*", "mcwfurnitures:furnitures", 27));

  /** {@link #builtInScreen} answers, cached per block. */
  private static final Map<class_2248, ModConfig.StorageBlock> SCREEN_BLOCKS = new ConcurrentHashMap<>();

  // Marks a block with no built-in screen in the cache.
  private static final ModConfig.StorageBlock NO_SCREEN = new ModConfig.StorageBlock(null, 0);

  /** Blocks treated as storage when their block entity is chest-based. */
  static final List<String> BUILT_IN_BLOCKS =
      List.of(
          "farmersdelight:*_cabinet",
          "storagedelight:*",
          "handcrafted:*",
          "another_furniture:*");

  /**
   * Memo over {@link #isListedBlock}, cleared whenever the configured block list's hash changes.
   */
  private static final Map<class_2248, Boolean> LISTED_BLOCKS = new ConcurrentHashMap<>();
  private static volatile int listedBlocksHash = 0;

  /**
   * Registers a menu from another mod as storage; the predicate picks its storage slots by index:
   *
   * <pre>
   * StorageMenus.register(CABINETS.id().toString(), slot -> slot < 27);
   * </pre>
   *
   * <p>Ids that are not namespaced, or are in the minecraft namespace, are ignored.
   */
  public static void register(String menuTypeId, IntPredicate storageSlot) {
    if (!acceptable(menuTypeId)) return;
    // compute keeps any placement set earlier, so register and place can be called in either
    // order.
    REGISTERED.compute(
        menuTypeId, (k, old) -> new Entry(storageSlot, old != null ? old.placement() : null));
  }

  /** Sets where a menu's container and inventory areas sit, keeping any registered slot test. */
  public static void place(String menuTypeId, Placement placement) {
    if (!acceptable(menuTypeId)) return;
    // A null slot test means every slot outside the player inventory counts as storage (see
    // isStorageSlot).
    REGISTERED.compute(
        menuTypeId, (k, old) -> new Entry(old != null ? old.storageSlot() : null, placement));
  }

  /**
   * Registers how to find the other half of a two-block storage: the function maps a packed
   * position to the packed position of its other half.
   */
  public static void registerOtherHalf(String blockId, LongUnaryOperator otherHalf) {
    if (blockId == null || otherHalf == null) return;
    OTHER_HALF.put(blockId, otherHalf);
  }

  /** Whether this menu is storage by its type id. */
  public static boolean isStorage(class_1703 menu) {
    String id = typeId(menu);
    return isStorageId(id);
  }

  /**
   * Whether this menu is storage, either by its id or as a generic container opened from a listed
   * block.
   */
  public static boolean isStorage(class_2248 block, class_1703 menu) {
    if (isStorage(menu)) return true;
    // Listed blocks only count when they open a generic container menu.
    return menu instanceof class_1707 && block != null && isListedBlock(block);
  }

  /**
   * Whether the menu is storage and matches the menu learned for the block, if one was learned.
   */
  public static boolean answers(class_2248 block, class_1703 menu) {
    if (!isStorage(block, menu)) return false;
    String expected = expectedMenu(block);
    // A block with no learned menu accepts any storage menu.
    return expected == null || expected.equals(typeId(menu));
  }

  /**
   * Whether the block is listed, built in or by config, and has a chest-based block entity.
   */
  public static boolean isListedBlock(class_2248 block) {
    var mine = ConfigManager.get().storageBlockList;
    int h = mine == null ? 0 : mine.hashCode();
    if (h != listedBlocksHash) {
      // Answers are kept only while the configured list's hash is unchanged.
      LISTED_BLOCKS.clear(); // the configured list changed: forget every answer
      listedBlocksHash = h;
    }
    return LISTED_BLOCKS.computeIfAbsent(
        block,
        b -> {
          String id = blockId(b);
          if (id == null || !acceptable(id)) return false;
          // The chest-based check runs last, so block entities are created only for ids that are
          // already listed; a null configured list matches nothing.
          return (listed(id, BUILT_IN_BLOCKS) || listed(id, mine)) && chestBased(b);
        });
  }

  /** Is this block listed as storage by us? */
  public static boolean isBuiltInBlock(String id) {
    return id != null && acceptable(id) && listed(id, BUILT_IN_BLOCKS);
  }

  /** Whether the block's entity is a lootable container block entity. */
  public static boolean chestBased(class_2248 block) {
    if (!(block instanceof class_2343 provider)) {
      return false;
    }
    try {
      // A block entity is created at the origin with the default state only to check its type. Any
      // runtime failure counts as not chest-based.
      return provider.method_10123(class_2338.field_10980, block.method_9564()) instanceof class_2621;
    } catch (RuntimeException e) {
      return false;
    }
  }

  private static String blockId(class_2248 block) {
    class_2960 key = class_7923.field_41175.method_10221(block);
    return key == null ? null : key.toString();
  }

  /** Does this slot belong to the storage; callers test storage identity themselves. */
  public static boolean isStorageSlot(class_1703 menu, int index) {
    // The index must be a valid slot index; List.get throws for anything out of range.
    class_1735 slot = menu.field_7761.get(index);
    // Player inventory slots are never storage.
    if (slot.field_7871 instanceof class_1661) return false;
    Entry e = REGISTERED.get(typeIdOrEmpty(menu));
    // A registered entry takes precedence over SLOT_RULES; a null test accepts every non-inventory
    // slot.
    if (e != null) return e.storageSlot() == null || e.storageSlot().test(index);
    // For a null type id, String.valueOf gives "null", which has no rule.
    BiPredicate<class_1703, class_1735> rule = SLOT_RULES.get(String.valueOf(typeId(menu)));
    // Without a rule, every slot that is not in the player inventory is storage.
    return rule == null || rule.test(menu, slot);
  }

  /**
   * Traveler's Backpack: only slots of its storage slot class, minus those marked unsortable or
   * pinned by memory sort.
   */
  private static boolean travelersBackpackStorage(class_1703 menu, class_1735 slot) {
    // The class name must match exactly, so subclasses of the backpack slot are not accepted.
    if (!slot.getClass().getName().equals(TRAVELERS_STORAGE_SLOT)) {
      return false;
    }
    try {
      Object wrapper = menu.getClass().getMethod("getWrapper").invoke(menu);
      int i = slot.method_34266();
      // Slots the backpack marks as unsortable are left alone.
      if (((List<?>) wrapper.getClass().getMethod("getUnsortableSlots").invoke(wrapper))
          .contains(i)) {
        return false;
      }
      // Slots pinned by memory sort are left alone too.
      for (Object pair : (List<?>) wrapper.getClass().getMethod("getMemorySlots").invoke(wrapper)) {
        // The slot index is boxed so it can be compared with the pair's first element; pairs of
        // other types are ignored.
        if (pair instanceof Pair<?, ?> p && Integer.valueOf(i).equals(p.getFirst())) {
          return false;
        }
      }
      return true;
    } catch (ReflectiveOperationException | RuntimeException ignored) {
      // If the backpack's API can't be read, treat the slot as storage.
      return true;
    }
  }

  /** The placement registered for this menu, if any. */
  public static Placement placement(class_1703 menu) {
    Entry e = REGISTERED.get(typeIdOrEmpty(menu));
    return e == null ? null : e.placement();
  }

  /**
   * The other half of a two-block storage at {@code pos}, or {@code null} when no hook applies, the
   * hook fails, or its answer isn't an adjacent block of the same kind.
   */
  public static class_2338 otherHalf(class_1937 world, class_2338 pos) {
    if (OTHER_HALF.isEmpty() || world == null || pos == null) return null;
    class_2960 key = class_7923.field_41175.method_10221(world.method_8320(pos).method_26204());
    LongUnaryOperator op = key == null ? null : OTHER_HALF.get(key.toString());
    if (op == null) return null;
    long other;
    try {
      other = op.applyAsLong(pos.method_10063());
    } catch (RuntimeException ex) {
      return null;
    }
    // A hook that returns the same position means there is no other half.
    if (other == pos.method_10063()) return null;
    class_2338 p = class_2338.method_10092(other);
    // The other half must be exactly one block away.
    if (p.method_19455(pos) != 1) return null;
    // The same position is read again, so a block that changed in the meantime is rejected.
    return world.method_8320(p).method_26204() == world.method_8320(pos).method_26204() ? p : null;
  }

  /**
   * Remembers which menu a storage block opens and how many storage slots it has, saving the config
   * when that changes.
   */
  public static void learnBlock(class_2248 block, class_1703 menu, int storageSlots) {
    String menuId = typeId(menu);
    class_2960 key = class_7923.field_41175.method_10221(block);
    if (key == null || menuId == null || !isStorage(block, menu)) return;
    String blockId = key.toString();
    if (!acceptable(blockId)) return;
    ensureBlocksLoaded();
    ModConfig.StorageBlock known = BLOCKS.get(blockId);
    // Returns early when the same menu and slot count are already known, so the config is saved
    // only on a real change.
    if (known != null && menuId.equals(known.menu) && known.slots == storageSlots) return; // nothing new
    ModConfig.StorageBlock entry = new ModConfig.StorageBlock(menuId, storageSlots);
    BLOCKS.put(blockId, entry);
    // The entry goes into both the in-memory map and the config's map before saving; BLOCKS is not
    // reread from config after the first load.
    ConfigManager.get().storageBlocks.put(blockId, entry);
    ConfigManager.save();
  }

  /** Whether the block is listed, or is known to open a storage menu. */
  public static boolean isStorageBlock(class_2248 block) {
    if (isListedBlock(block)) return true;
    ModConfig.StorageBlock b = learned(block);
    return b != null && isStorageId(b.menu);
  }

  /** The menu id known for a block, or {@code null}; {@link #answers} compares against it. */
  public static String expectedMenu(class_2248 block) {
    ModConfig.StorageBlock b = learned(block);
    return b == null ? null : b.menu;
  }

  /**
   * How many storage slots a block's screen is known to have: 27 for a listed block not yet
   * learned, otherwise 0.
   */
  public static int storageSlots(class_2248 block) {
    ModConfig.StorageBlock b = learned(block);
    if (b != null) return b.slots;
    // A listed block that has not been learned is assumed to have a single chest's 27 slots.
    return isListedBlock(block) ? 27 : 0;
  }

  /** How many of the menu's slots are storage slots. */
  public static int countStorageSlots(class_1703 menu) {
    int n = 0;
    for (int i = 0; i < menu.field_7761.size(); i++) {
      if (isStorageSlot(menu, i)) n++;
    }
    return n;
  }

  private static ModConfig.StorageBlock learned(class_2248 block) {
    ensureBlocksLoaded();
    // When nothing has been learned, this skips the block id lookup and goes straight to the
    // built-in screens.
    if (!BLOCKS.isEmpty()) {
      String id = blockId(block);
      ModConfig.StorageBlock seen = id == null ? null : BLOCKS.get(id);
      if (seen != null) return seen;
    }
    // Fall back to the built-in screen blocks, cached per block.
    ModConfig.StorageBlock known =
        SCREEN_BLOCKS.computeIfAbsent(block, StorageMenus::builtInScreen);
    // NO_SCREEN is compared by identity, so a real entry is never mistaken for it, even one with a
    // null menu and 0 slots.
    return known == NO_SCREEN ? null : known;
  }

  /** The {@link #BUILT_IN_SCREEN_BLOCKS} entry for this block, or {@link #NO_SCREEN}. */
  private static ModConfig.StorageBlock builtInScreen(class_2248 block) {
    String id = blockId(block);
    if (id == null || !acceptable(id)) return NO_SCREEN;
    for (ScreenBlocks s : BUILT_IN_SCREEN_BLOCKS) {
      // The pattern is wrapped in a one-element list so that listed() does the matching; a null
      // pattern would make List.of throw.
      if (listed(id, List.of(s.blocks())) && opensOwnScreen(block)) {
        return new ModConfig.StorageBlock(s.menu(), s.slots());
      }
    }
    return NO_SCREEN;
  }

  /** Whether the block's entity both provides a menu and is a container. */
  static boolean opensOwnScreen(class_2248 block) {
    if (!(block instanceof class_2343 provider)) {
      return false;
    }
    try {
      var be = provider.method_10123(class_2338.field_10980, block.method_9564());
      // The block entity must both open a menu and hold items.
      return be instanceof class_3908 && be instanceof class_1263;
    } catch (RuntimeException e) {
      return false;
    }
  }

  // Loads the learned blocks from config once.
  private static void ensureBlocksLoaded() {
    // This is double-checked loading: the volatile flag is set only after BLOCKS is filled, so a
    // thread that sees true also sees the loaded entries.
    if (blocksLoaded) return;
    synchronized (BLOCKS) {
      if (blocksLoaded) return;
      var saved = ConfigManager.get().storageBlocks;
      if (saved != null)
        saved.forEach(
            (k, v) -> {
              // Saved entries with a null key, value or menu are skipped, so every entry in BLOCKS
              // has a menu id.
              if (k != null && v != null && v.menu != null) BLOCKS.put(k, v);
            });
      blocksLoaded = true;
    }
  }

  /**
   * Records the menu last opened and the block it was opened from; menus without a type id are
   * ignored.
   */
  public static void noteOpened(class_1703 menu, class_2248 from) {
    String id = typeId(menu);
    // A menu without a type id leaves the previously noted menu and block in place.
    if (id == null) return;
    lastOpenedId = id;
    lastOpenedBlock = from;
  }

  /** The type id of the menu last passed to {@link #noteOpened}. */
  public static String lastOpenedId() {
    return lastOpenedId;
  }

  /**
   * The id of the block the last generic container menu was opened from, if it is an acceptable,
   * chest-based block; otherwise {@code null}.
   */
  public static String lastOpenedChestBlock() {
    class_2248 b = lastOpenedBlock;
    String id = lastOpenedId;
    // Only menus whose id starts with minecraft:generic_9x are considered.
    if (b == null || id == null || !id.startsWith("minecraft:generic_9x")) return null;
    String blockId = blockId(b);
    return blockId != null && acceptable(blockId) && chestBased(b)
        ? blockId
        : null;
  }

  public static boolean isStorageId(String id) {
    return isStorageId(id, ConfigManager.get().storageMenus);
  }

  static boolean isStorageId(String id, List<String> listed) {
    // A null id fails the acceptable() check, so it is never storage.
    return acceptable(id)
        && (REGISTERED.containsKey(id)
            || listed(id, BUILT_IN_MENUS)
            || listed(id, listed));
  }

  /** Whether a mod registered this menu id. */
  public static boolean isRegistered(String id) {
    return id != null && REGISTERED.containsKey(id);
  }

  /** Whether this id matches one of the {@link #BUILT_IN_MENUS}. */
  public static boolean isBuiltInMenu(String id) {
    return id != null && acceptable(id) && listed(id, BUILT_IN_MENUS);
  }

  public static boolean acceptable(String id) { // a namespaced id, never a minecraft: one
    // The colon must come after at least one character, so ids with an empty namespace such as
    // ":x" are refused, as are ids with no colon.
    return id != null && id.indexOf(':') > 0 && !id.startsWith("minecraft:");
  }

  /** Whether the id matches an entry of the list, exactly or by {@code *} wildcard. */
  static boolean listed(String id, List<String> list) {
    if (list == null || list.isEmpty()) return false;
    for (String raw : list) {
      if (raw == null) continue;
      String s = raw.trim();
      // Entries are trimmed; an entry without * must equal the id exactly.
      if (s.equals(id) || (s.indexOf('*') >= 0 && wildcard(id, s))) return true;
    }
    return false;
  }

  private static boolean wildcard(String id, String pattern) {
    // Each * matches any run of characters, including none.
    String[] parts = pattern.split("\\*", -1);
    if (!id.startsWith(parts[0])) return false;
    int at = parts[0].length();
    // Middle parts are matched left to right at their first occurrence after the previous match.
    // The first and last parts are handled outside this loop.
    for (int i = 1; i < parts.length - 1; i++) {
      int found = id.indexOf(parts[i], at);
      if (found < 0) return false;
      at = found + parts[i].length();
    }
    String last = parts[parts.length - 1];
    // The length check stops the suffix from overlapping text already used by the prefix or middle
    // parts. For example, pattern "ab*ba" against "aba" gives at = 2, and 1 < 2 rejects it, even
    // though "aba" ends with "ba".
    return id.length() - at >= last.length() && id.endsWith(last);
  }

  /** The registry id of the menu's type, or {@code null} if it has none. */
  public static String typeId(class_1703 menu) {
    if (menu == null) return null;
    try {
      // Menus without a type throw UnsupportedOperationException here rather than returning null.
      class_3917<?> type = menu.method_17358();
      class_2960 key = class_7923.field_41187.method_10221(type);
      return key == null ? null : key.toString();
    } catch (UnsupportedOperationException e) {
      return null; // menu without a type
    }
  }

  /** The registered map is usually empty: skip the lookup for every menu we will never match. */
  private static String typeIdOrEmpty(class_1703 menu) {
    // Returning "" never finds an entry, because register and place refuse ids without a
    // namespace. That lets the registry lookup be skipped when nothing is registered.
    if (REGISTERED.isEmpty()) return "";
    String id = typeId(menu);
    return id == null ? "" : id;
  }

  public static boolean hasOtherHalfHook(class_2248 block) {
    if (OTHER_HALF.isEmpty()) return false;
    class_2960 key = class_7923.field_41175.method_10221(block);
    return key != null && OTHER_HALF.containsKey(key.toString());
  }
}
