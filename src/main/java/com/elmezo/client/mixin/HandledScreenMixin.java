/*
 * Extends every handled screen with sort buttons and Alt-driven keep rules. On init, the open menu
 * is reported to StorageMenus. Unless the mod is disabled or the screen is the creative inventory,
 * up to seven SortButtonWidgets are then added, positioned from a StorageMenus placement or from
 * the panel fields, and started hidden. Each frame the buttons are re-anchored to the panel's
 * current origin. While Alt is held over a non-empty slot (field_2787), clicks and wheel steps
 * change that item's rule through KeepRules, then play a sound and post an action-bar message, and
 * per-slot drawing overlays keep markers.
 */
package com.elmezo.client.mixin;

import com.elmezo.ModState;
import com.elmezo.client.KeepBudget;
import com.elmezo.client.KeepIndicator;
import com.elmezo.client.KeepScrollTarget;
import com.elmezo.client.McCompat;
import com.elmezo.client.SortedClient;
import com.elmezo.client.StorageMenus;
import com.elmezo.client.gui.ContainerSearchScreen;
import com.elmezo.client.gui.SortButtonWidget;
import com.elmezo.config.ConfigManager;
import com.elmezo.config.KeepRules;
import com.elmezo.sort.InventorySorter;
import com.elmezo.sort.SortQueue;

import java.util.function.Supplier;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1733;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_481;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds sort and quick-move buttons to handled screens (except the creative inventory),
 * and lets the player edit and see per-item keep rules while Alt is held.
 */
@Mixin(class_465.class)
public abstract class HandledScreenMixin<T extends class_1703> extends class_437 implements KeepScrollTarget {

	/**
	 * Horizontal origin of the panel: every button x is an offset from it, and anchorTo and
	 * followPanel receive it.
	 */
	@Shadow protected int field_2776;
	@Shadow protected int field_2800;
	/**
	 * Panel width; without a placement, the inventory row's right edge is field_2776 plus this.
	 */
	@Shadow protected int field_2792;
	/**
	 * Added to field_2800 to put the button row one pixel below the panel when there is no
	 * placement.
	 */
	@Shadow protected int field_2779;
	/**
	 * Without a placement, the container-row buttons sit at field_2800 plus this, minus 25.
	 */
	@Shadow protected int field_25268;
	@Shadow protected T field_2797;
	/**
	 * Slot under the cursor; keep-rule input acts on its stack and does nothing when it is null or
	 * empty.
	 */
	@Shadow protected class_1735 field_2787;

	/**
	 * Needed only to satisfy class_437's constructor; Mixin merges these members into class_465
	 * rather than instantiating this class.
	 */
	protected HandledScreenMixin(class_2561 title) {
		super(title);
	}

	/**
	 * While a sort has just been running, a click outside the window that would drop
	 * the cursor item is swallowed.
	 */
	@Inject(method = "method_2383(Lnet/minecraft/class_1735;IILnet/minecraft/class_1713;)V", at = @At("HEAD"), cancellable = true)
	private void sorted$blockDropDuringSort(class_1735 slot, int slotId, int button, class_1713 actionType, CallbackInfo ci) {
		// Only slot id -999 is checked, and only while SortQueue reports it is running on the
		// connector.
		if (SortQueue.RUNNING_ON_CONNECTOR && slotId == -999) {
			// Cancelling at HEAD means the screen's own click handling never runs, so a click
			// within 400 ms of the queue's last activity has no effect.
			if (SortQueue.wasRecentlyActive(400L)) ci.cancel();
		}
	}

	/**
	 * Click a slot while Alt-hovering to toggle that item's keep rule; right-click
	 * cycles the amount upward instead.
	 */
	@Inject(method = "method_25402(DDI)Z", at = @At("HEAD"), cancellable = true)
	private void sorted$keepRuleClick(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
		// Returning without setting a value lets the screen's normal click handling run.
		if (!sorted$wantsKeepRule()) {
			return;
		}

		String id = sorted$hoveredItemId();
		// Button 1, the right button, cycles upward; any other button toggles. applyKeepRule only
		// gets the resulting value for feedback.
		sorted$applyKeepRule(button == 1 ? KeepRules.cycleUp(id) : KeepRules.toggle(id));
		// Returning true consumes the click so the screen does not also act on the slot.
		cir.setReturnValue(true);
	}

	/**
	 * The vertical wheel steps the hovered item's keep rule while Alt is held.
	 */
	@Inject(method = "mouseScrolled(DDDD)Z", at = @At("HEAD"), cancellable = true, require = 0)
	private void sorted$keepRuleScroll(double mouseX, double mouseY, double horizontal, double vertical, CallbackInfoReturnable<Boolean> cir) {
		// With require = 0, a missing mouseScrolled(DDDD)Z target leaves this handler out instead
		// of failing to load.
		if (!sorted$handleKeepScroll(vertical)) {
			return;
		}
		cir.setReturnValue(true);
	}

	/**
	 * Returns true whenever the Alt gesture applies, even when the scroll yields zero steps, so
	 * the wheel is still consumed; false leaves it to the screen.
	 */
	@Override
	@Unique
	public boolean sorted$handleKeepScroll(double vertical) {
		if (!sorted$wantsKeepRule()) {
			return false;
		}

		int step = KeepIndicator.scrollSteps(vertical);
		if (step != 0) {
			// Only the sign is passed on, so each call moves the rule by one step however large
			// the step count is.
			sorted$applyKeepRule(KeepRules.step(sorted$hoveredItemId(), step > 0));
		}
		return true;
	}

	/**
	 * Draws the keep markers after each slot, so they sit over the item.
	 */
	@Inject(method = "method_2385(Lnet/minecraft/class_332;Lnet/minecraft/class_1735;)V", at = @At("TAIL"))
	private void sorted$keepMarkersHook(class_332 ctx, class_1735 slot, CallbackInfo ci) {
		sorted$keepMarkers(ctx, slot);
	}

	@Unique
	private boolean sorted$wantsKeepRule() {
		if (ModState.isDisabled()) {
			return false;
		}
		if ((Object) this instanceof class_481) {
			return false;
		}
		if (!KeepIndicator.altHeld()) {
			return false;
		}
		return field_2787 != null && !field_2787.method_7677().method_7960();
	}

	@Unique
	private String sorted$hoveredItemId() {
		// Uses the string form of the item's id in class_7923.field_41178 as the KeepRules key.
		return class_7923.field_41178.method_10221(field_2787.method_7677().method_7909()).toString();
	}

	@Unique
	private void sorted$applyKeepRule(int keep) {
		class_310 mc = class_310.method_1551();
		mc.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
		if (mc.field_1724 != null) {
			mc.field_1724.method_7353(sorted$keepMessage(field_2787.method_7677(), keep), true);
		}
	}

	@Unique
	private static class_2561 sorted$keepMessage(class_1799 stack, int keep) {
		class_2561 name = stack.method_7964();
		if (keep == KeepRules.KEEP_NONE) {
			return class_2561.method_43469("sorted.keep.cleared", name).method_27692(class_124.field_1080);
		}
		if (keep == KeepRules.KEEP_ALL) {
			return class_2561.method_43469("sorted.keep.all", name).method_27692(class_124.field_1080);
		}
		return class_2561.method_43469("sorted.keep.stacks", name, keep).method_27692(class_124.field_1080);
	}

	@Unique
	private void sorted$keepMarkers(class_332 ctx, class_1735 slot) {
		if (ModState.isDisabled() || !KeepIndicator.revealing()) {
			return;
		}
		// The creative inventory lists a catalogue, not items you hold.
		if ((Object) this instanceof class_481) {
			return;
		}

		class_1799 stack = slot.method_7677();
		if (stack.method_7960()) {
			return;
		}
		int keep = KeepRules.keep(KeepBudget.itemId(stack));
		// An item whose rule is KEEP_NONE gets no marker at all.
		if (keep == KeepRules.KEEP_NONE) {
			return;
		}
		// Keep-all and slots outside the player inventory always count as held;
		// inside it, only the slots that fall within the kept budget do.
		boolean held = keep == KeepRules.KEEP_ALL || !(slot.field_7871 instanceof class_1661)
				|| KeepBudget.isHeld(slot.method_34266());

		// Only held slots get the 16x16 wash; overflow slots show just the differently coloured
		// icon.
		if (held) {
			ctx.method_25294(slot.field_7873, slot.field_7872, slot.field_7873 + 16, slot.field_7872 + 16, KeepIndicator.WASH_HELD);
		}
		// The icon is drawn twice: first one pixel down and right in the shadow colour, then at
		// the slot origin in the tint, which gives a drop shadow.
		McCompat.drawGuiTexture(ctx, KeepIndicator.ICON, slot.field_7873 + 1, slot.field_7872 + 1, 16, 16, held ? KeepIndicator.SHADOW_HELD : KeepIndicator.SHADOW_OVERFLOW);
		McCompat.drawGuiTexture(ctx, KeepIndicator.ICON, slot.field_7873, slot.field_7872, 16, 16, held ? KeepIndicator.TINT_HELD : KeepIndicator.TINT_OVERFLOW);

		String badge = KeepRules.badge(keep);
		// An empty badge draws nothing; otherwise the text starts at x+9, in the slot's right
		// half, with the font shadow off.
		if (!badge.isEmpty()) {
			ctx.method_51433(field_22793, badge, slot.field_7873 + 9, slot.field_7872 + 1, KeepIndicator.COLOR_BADGE, false);
		}
	}

	@Inject(method = "method_25394(Lnet/minecraft/class_332;IIF)V", at = @At("HEAD"))
	private void sorted$followPanel(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
		for (class_364 e : method_25396()) {
			if (e instanceof SortButtonWidget b) b.followPanel(field_2776, field_2800);
		}
	}

	@Inject(method = "method_25426()V", at = @At("TAIL"))
	private void addSortButtons(CallbackInfo ci) {
		// This runs before the disabled and creative checks, so every opened menu is noted with
		// the last clicked block even when no buttons are added.
		StorageMenus.noteOpened(field_2797, SortedClient.lastClickedBlock());

		if (ModState.isDisabled()) return;
		// Skip creative mode (no slots to sort)
		if ((Object) this instanceof class_481) return;

		// Decides both the quick-stack and quick-fill labels and actions, and whether the three
		// container buttons are added.
		boolean isSortableContainer;
		if (field_2797 instanceof class_1707) {
			isSortableContainer = true;
		} else if (field_2797 instanceof class_1733) {
			isSortableContainer = true;
		} else {
			// Other menus count only when StorageMenus recognises them as storage.
			isSortableContainer = StorageMenus.isStorage(field_2797);
		}

		StorageMenus.Placement at = StorageMenus.placement(field_2797);
		// Without a placement, a panel at x=100 with width 176 gives invL 100 and invR 276, so
		// Search sits at 100 and Sort Inventory at 258. cntR then equals invR.
		int invL = at != null ? field_2776 + at.inventoryLeft() : field_2776;
		int invR = at != null ? field_2776 + at.inventoryRight() : field_2776 + field_2792;
		int invY = at != null ? field_2800 + at.inventoryY() : field_2800 + field_2779 + 1;
		int cntR = at != null ? field_2776 + at.containerRight() : invR;
		int cntY = at != null ? field_2800 + at.containerY() : field_2800 + field_25268 - 25;

		// Captured for the button actions, which need the class_465 type rather than this mixin's
		// type.
		class_465<?> self = (class_465<?>) (Object) this;

		// Search — left edge, below the panel
		method_37063(new SortButtonWidget(invL, invY,
			SortButtonWidget.SEARCH,
			class_2561.method_43471("sorted.button.search"),
			(btn, mode) -> class_310.method_1551().method_1507(new ContainerSearchScreen(this))));

		// Sort Inventory — far right, below the panel
		method_37063(new SortButtonWidget(invR - 18, invY,
			SortButtonWidget.SORT_INVENTORY,
			buildSortTooltip("sorted.button.sort_inventory"),
			(btn, mode) -> InventorySorter.sortPlayerInventory(self, mode)));

		// Quick Stack — right side, below the panel
		method_37063(new SortButtonWidget(invR - 36, invY,
			SortButtonWidget.QUICK_STACK,
			class_2561.method_43471(isSortableContainer ? "sorted.button.quickstack" : "sorted.button.quickstack.nearby"),
			(btn, mode) -> {
				// In a non-storage menu the nearby variants run; a stack on the cursor switches to
				// the held-item variant, which receives mode 1 as a flag.
				if (isSortableContainer) {
					InventorySorter.quickStack(self, mode);
				} else {
					// An item on the cursor is quick-stacked on its own.
					if (!self.method_17577().method_34255().method_7960()) {
						SortedClient.startNearbyQuickStackHeld(self, mode == 1);
					} else {
						SortedClient.startNearbyQuickStack(mode);
					}
				}
			}));

		// Quick Fill — next to Quick Stack
		method_37063(new SortButtonWidget(invR - 54, invY,
			SortButtonWidget.QUICK_FILL,
			class_2561.method_43471(isSortableContainer ? "sorted.button.quickfill" : "sorted.button.quickfill.nearby"),
			(btn, mode) -> {
				// Same split as Quick Stack, but with no cursor-item case.
				if (isSortableContainer) {
					InventorySorter.quickFill(self, mode);
				} else {
					SortedClient.startNearbyQuickFill(mode);
				}
			}));

		// Buttons step 18 pixels right to left: inventory row at invR-18, -36, -54 and -72,
		// container row at cntR-18 and -36. The Supplier cast selects the constructor form whose
		// tooltip is rebuilt on request, so Quick Dump's text tracks current space.
		if (isSortableContainer) {
			// Quick Empty — next to Quick Fill
			method_37063(new SortButtonWidget(invR - 72, invY,
				SortButtonWidget.QUICK_EMPTY,
				class_2561.method_43471("sorted.button.quickempty"),
				(btn, mode) -> InventorySorter.quickEmpty(self, mode)));

			// Sort Container — at the container's right edge
			method_37063(new SortButtonWidget(cntR - 18, cntY,
				SortButtonWidget.SORT_CONTAINER,
				buildContainerSortTooltip("sorted.button.sort_container"),
				(btn, mode) -> InventorySorter.sortContainer(self,
					InventorySorter.containerSortForClick(mode, btn.altClick()))));

			// Quick Dump — next to the Sort Container button
			method_37063(new SortButtonWidget(cntR - 36, cntY,
				SortButtonWidget.QUICK_DUMP,
				(Supplier<class_2561>) () -> buildQuickDumpTooltip(self),
				(btn, mode) -> InventorySorter.quickDump(self, mode)));
		}

		// Start the buttons hidden and anchored to the panel position.
		for (class_364 e : method_25396()) {
			if (e instanceof SortButtonWidget b) {
				// Each button starts hidden and records the init-time origin; afterwards
				// followPanel passes the origin on every frame.
				b.setShown(false);
				b.anchorTo(field_2776, field_2800);
			}
		}
	}

	/** Tells whether the main player inventory still has room for Quick Dump. */
	private class_2561 buildQuickDumpTooltip(class_465<?> screen) {
		var menu = screen.method_17577();
		// Looks only at player-inventory slots with index 9 through 35, so the hotbar is skipped.
		// The first empty or not-full stack returns the normal text; the full variant needs every
		// such slot at its max count.
		for (var slot : menu.field_7761) {
			if (slot.field_7871 instanceof class_1661
					&& slot.method_34266() >= 9 && slot.method_34266() < 36) {
				var stack = slot.method_7677();
				if (stack.method_7960() || stack.method_7947() < stack.method_7914()) {
					return class_2561.method_43471("sorted.button.quickdump");
				}
			}
		}
		return class_2561.method_43471("sorted.button.quickdump.full");
	}

	/** Tooltip explaining the sort gestures; a plain click compacts. */
	private static class_2561 buildSortTooltip(String baseKey) {
		// Sort Inventory always labels the plain click as compact, unlike the container button.
		return sortTooltip(baseKey, "sorted.button.sort.compact");
	}

	/**
	 * The same legend, with the plain-click row naming the configured
	 * {@code containerClickSort} mode.
	 */
	private static class_2561 buildContainerSortTooltip(String baseKey) {
		return sortTooltip(baseKey, plainClickKey());
	}

	private static class_2561 sortTooltip(String baseKey, String plainClickKey) {
		// A title followed by four lines, each pairing a gesture label with its result in a second
		// format: click gives the given key, shift-click columns, ctrl-click rows, alt-click
		// compact.
		return class_2561.method_43471(baseKey)
			.method_10852(class_2561.method_43470("\n"))
			.method_10852(class_2561.method_43471("sorted.button.sort.click").method_27692(class_124.field_1080))
			.method_10852(class_2561.method_43471(plainClickKey).method_27692(class_124.field_1068))
			.method_10852(class_2561.method_43470("\n"))
			.method_10852(class_2561.method_43471("sorted.button.sort.shift_click").method_27692(class_124.field_1080))
			.method_10852(class_2561.method_43471("sorted.button.sort.columns").method_27692(class_124.field_1068))
			.method_10852(class_2561.method_43470("\n"))
			.method_10852(class_2561.method_43471("sorted.button.sort.ctrl_click").method_27692(class_124.field_1080))
			.method_10852(class_2561.method_43471("sorted.button.sort.rows").method_27692(class_124.field_1068))
			.method_10852(class_2561.method_43470("\n"))
			.method_10852(class_2561.method_43471("sorted.button.sort.alt_click").method_27692(class_124.field_1080))
			.method_10852(class_2561.method_43471("sorted.button.sort.compact").method_27692(class_124.field_1068));
	}

	private static String plainClickKey() {
		// The switch has no default, so adding a mode to the config enum stops this from compiling
		// until that mode is handled.
		return switch (ConfigManager.get().containerClickSort) {
			case AUTO -> "sorted.button.sort.auto";
			case COMPACT -> "sorted.button.sort.compact";
			case COLUMNS -> "sorted.button.sort.columns";
			case ROWS -> "sorted.button.sort.rows";
		};
	}
}
