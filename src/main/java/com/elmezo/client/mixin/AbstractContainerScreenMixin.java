/*
 * Adds inventory-management buttons and item keep rules to every container screen except the
 * creative one. After init, the buttons are created hidden and anchored to the panel. The tick
 * hook hands the screen to MenuDetector from the second tick on, and the render hook moves the
 * buttons with the panel each frame. Alt with a click or scroll over a filled slot changes that
 * item's keep rule. The slot hook draws a marker on kept items, and a click outside the panel is
 * cancelled while a connector sort is active.
 */
package com.elmezo.client.mixin;

import com.elmezo.ModState;
import com.elmezo.client.KeepBudget;
import com.elmezo.client.KeepIndicator;
import com.elmezo.client.McCompat;
import com.elmezo.client.MenuDetector;
import com.elmezo.client.Modifiers;
import com.elmezo.client.ScreenAccess;
import com.elmezo.client.SortedClient;
import com.elmezo.client.gui.ContainerSearchScreen;
import com.elmezo.client.gui.SortButtonWidget;
import com.elmezo.config.KeepRules;
import com.elmezo.sort.InventorySorter;
import com.elmezo.sort.SortQueue;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Targets the shared base class, so every subclass, creative included, runs these hooks; each
 * handler that must skip the creative screen checks for it.
 */
@Mixin(AbstractContainerScreen.class)
public abstract class AbstractContainerScreenMixin<T extends AbstractContainerMenu> extends Screen {

    /**
     * leftPos and topPos give the panel's top-left corner on screen, and every button position
     * below is an offset from these fields and imageWidth/imageHeight.
     */
    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow protected int imageWidth;
    @Shadow protected int imageHeight;
    @Shadow protected int titleLabelY;
    @Shadow protected T menu;
    /**
     * Is null while the mouse is over no slot; sorted$wantsKeepRule checks this before any helper
     * reads it.
     */
    @Shadow protected Slot hoveredSlot;

    /**
     * Counts containerTick calls for this screen, starting from 0.
     */
    @Unique
    private int sorted$buttonTicks = 0;

    /**
     * Exists only to satisfy Screen's constructor so the mixin compiles; Mixin does not use this
     * constructor.
     */
    protected AbstractContainerScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "containerTick", at = @At("TAIL"))
    private void sorted$revealButtons(CallbackInfo ci) {
        // The post-increment skips only the first tick: on the first tick 0 < 1 returns and the
        // count becomes 1, and from the second tick on 1 < 1 is false, so visibility is reapplied
        // every tick.
        if (sorted$buttonTicks++ < 1) return;
        MenuDetector.applyButtonVisibility((AbstractContainerScreen<?>) (Object) this);
    }

    @Inject(method = "slotClicked(Lnet/minecraft/world/inventory/Slot;IILnet/minecraft/world/inventory/ContainerInput;)V", at = @At("HEAD"), cancellable = true)
    private void sorted$blockDropDuringSort(Slot slot, int slotId, int button, ContainerInput input, CallbackInfo ci) {
        // slotId -999 is the click outside the panel. It is cancelled only while the queue runs on
        // the connector and wasRecentlyActive(400L) holds, and any other click passes through.
        if (SortQueue.RUNNING_ON_CONNECTOR && slotId == -999 && SortQueue.wasRecentlyActive(400L)) {
            ci.cancel();
        }
    }

    @Inject(method = "extractContents", at = @At("HEAD"))
    private void sorted$followPanel(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Repositions the buttons before each frame, so they follow the panel if leftPos or topPos
        // change after init.
        for (GuiEventListener e : this.children()) {
            if (e instanceof SortButtonWidget b) b.followPanel(leftPos, topPos);
        }
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addSortButtons(CallbackInfo ci) {
        // Runs before the disabled check, so the current screen is still recorded when the mod is
        // off.
        ScreenAccess.setCurrent(this);
        if (ModState.isDisabled()) return;
        if ((Object) this instanceof CreativeModeInventoryScreen) return;
        // Only chest and shulker menus count as sortable containers; every other menu gets the
        // nearby-quick-stack and nearby-quick-fill variants and loses the container-only buttons.
        boolean isSortableContainer = menu instanceof ChestMenu
            || menu instanceof ShulkerBoxMenu;
        int right = leftPos + imageWidth;
        // Places the bottom button row one pixel below the panel. For example, leftPos 100 and
        // imageWidth 176 give right = 276, so buttons sit at x 258, 240, 222 and 204, each 18
        // pixels apart.
        int invY = topPos + imageHeight + 1;
        // The cast goes through Object because the mixin class is not typed as
        // AbstractContainerScreen at compile time; the lambdas below capture this reference.
        AbstractContainerScreen<?> self = (AbstractContainerScreen<?>) (Object) this;

        addRenderableWidget(new SortButtonWidget(leftPos, invY, SortButtonWidget.SEARCH,
            Component.translatable("sorted.button.search"),
            (btn, mode) -> McCompat.setScreen(Minecraft.getInstance(), new ContainerSearchScreen(this))));
        // Each action lambda receives a mode from the widget and passes it on unchanged; the
        // tooltip lists what plain, Shift and Ctrl clicks select.
        addRenderableWidget(new SortButtonWidget(right - 18, invY, SortButtonWidget.SORT_INVENTORY,
            buildSortTooltip("sorted.button.sort_inventory"),
            (btn, mode) -> InventorySorter.sortPlayerInventory(self, mode)));
        addRenderableWidget(new SortButtonWidget(right - 36, invY, SortButtonWidget.QUICK_STACK,
            Component.translatable(isSortableContainer ? "sorted.button.quickstack" : "sorted.button.quickstack.nearby"),
            (btn, mode) -> {
                if (isSortableContainer) InventorySorter.quickStack(self, mode);
                else SortedClient.startNearbyQuickStack(mode);
            }));
        addRenderableWidget(new SortButtonWidget(right - 54, invY, SortButtonWidget.QUICK_FILL,
            Component.translatable(isSortableContainer ? "sorted.button.quickfill" : "sorted.button.quickfill.nearby"),
            (btn, mode) -> {
                if (isSortableContainer) InventorySorter.quickFill(self, mode);
                else SortedClient.startNearbyQuickFill(mode);
            }));

        if (isSortableContainer) {
            addRenderableWidget(new SortButtonWidget(right - 72, invY, SortButtonWidget.QUICK_EMPTY,
                Component.translatable("sorted.button.quickempty"),
                (btn, mode) -> InventorySorter.quickEmpty(self, mode)));
            // Container-only buttons sit 25 pixels above the title label's y, outside the panel's
            // top edge.
            addRenderableWidget(new SortButtonWidget(right - 18, topPos + titleLabelY - 25, SortButtonWidget.SORT_CONTAINER,
                buildContainerSortTooltip("sorted.button.sort_container"),
                (btn, mode) -> InventorySorter.sortContainer(self, mode)));
            // The tooltip is a Supplier, so the full or not-full text is recomputed from the
            // current inventory when it is shown; the cast gives the lambda its target type for
            // the constructor.
            addRenderableWidget(new SortButtonWidget(right - 36, topPos + titleLabelY - 25, SortButtonWidget.QUICK_DUMP,
                (Supplier<Component>) () -> buildQuickDumpTooltip(self),
                (btn, mode) -> InventorySorter.quickDump(self, mode)));
        }

        // Every SortButtonWidget among the children starts hidden at the current panel origin, and
        // the tick hook decides visibility later.
        for (GuiEventListener e : this.children()) {
            if (e instanceof SortButtonWidget b) {
                b.setShown(false);
                b.anchorTo(leftPos, topPos);
            }
        }
    }

    @Inject(method = "mouseClicked(Lnet/minecraft/client/input/MouseButtonEvent;Z)Z", at = @At("HEAD"), cancellable = true)
    private void sorted$keepRuleClick(MouseButtonEvent event, boolean doubled, CallbackInfoReturnable<Boolean> cir) {
        // Noted on every click before the keep-rule check, so Modifiers also sees clicks this hook
        // does not consume.
        Modifiers.note(event);
        if (!sorted$wantsKeepRule()) return;
        String id = sorted$hoveredItemId();
        boolean right = event.button() == McCompat.MOUSE_RIGHT;
        // A right click cycles the rule upward and any other button toggles it; the value returned
        // by KeepRules is then reported to the player.
        sorted$applyKeepRule(right ? KeepRules.cycleUp(id) : KeepRules.toggle(id));
        // Setting the return value cancels vanilla handling, so the Alt-click does not also pick
        // up the stack.
        cir.setReturnValue(true);
    }

    @Unique
    private boolean sorted$wantsKeepRule() {
        if (ModState.isDisabled()) return false;
        if ((Object) this instanceof CreativeModeInventoryScreen) return false;
        if (!KeepIndicator.altHeld()) return false;
        // Requires the mod enabled, a non-creative screen, Alt held and a non-empty hovered slot;
        // this guarantees hoveredSlot is non-null for the helpers below.
        return hoveredSlot != null && !hoveredSlot.getItem().isEmpty();
    }

    @Unique
    private String sorted$hoveredItemId() {
        // Builds the registry id of the hovered item as a namespace:path string, which is the key
        // KeepRules stores rules under.
        return BuiltInRegistries.ITEM.getKey(hoveredSlot.getItem().getItem()).toString();
    }

    /**
     * The rule change has already happened in the caller; keep is the resulting value, used only
     * for feedback.
     */
    @Unique
    private void sorted$applyKeepRule(int keep) {
        Minecraft mc = Minecraft.getInstance();
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        // The click sound plays even when no player exists; only the overlay message needs one.
        if (mc.player != null)
            mc.player.sendOverlayMessage(sorted$keepMessage(hoveredSlot.getItem(), keep));
    }

    @Unique
    private static Component sorted$keepMessage(ItemStack stack, int keep) {
        Component name = stack.getHoverName();
        // KEEP_NONE and KEEP_ALL get their own messages; any other value is shown as a stack count
        // passed into the translation.
        if (keep == KeepRules.KEEP_NONE)
            return Component.translatable("sorted.keep.cleared", name).withStyle(ChatFormatting.GRAY);
        if (keep == KeepRules.KEEP_ALL)
            return Component.translatable("sorted.keep.all", name).withStyle(ChatFormatting.GRAY);
        return Component.translatable("sorted.keep.stacks", name, keep).withStyle(ChatFormatting.GRAY);
    }

    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void sorted$keepMarkers(GuiGraphicsExtractor ctx, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        // Markers appear only while KeepIndicator.revealing() is true, drawn after vanilla has
        // drawn the slot.
        if (ModState.isDisabled() || !KeepIndicator.revealing()) return;
        if ((Object) this instanceof CreativeModeInventoryScreen) return;
        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return;
        int keep = KeepRules.keep(KeepBudget.itemId(stack));
        if (keep == KeepRules.KEEP_NONE) return;
        // A marker counts as held if the item keeps everything, if the slot is outside the player
        // Inventory, or if KeepBudget reports this inventory index as kept; otherwise it uses
        // overflow colors and no wash.
        boolean held = keep == KeepRules.KEEP_ALL
            || !(slot.container instanceof Inventory)
            || KeepBudget.isHeld(slot.getContainerSlot());
        // The wash covers the 16×16 item area of the slot.
        if (held)
            ctx.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, KeepIndicator.WASH_HELD);
        // One icon, blitted twice: a dark shadow offset by a pixel, then the light tint on top.
        McCompat.blitSprite(ctx, KeepIndicator.ICON, slot.x + 1, slot.y + 1, 16, 16,
            held ? KeepIndicator.SHADOW_HELD : KeepIndicator.SHADOW_OVERFLOW);
        McCompat.blitSprite(ctx, KeepIndicator.ICON, slot.x, slot.y, 16, 16,
            held ? KeepIndicator.TINT_HELD : KeepIndicator.TINT_OVERFLOW);
        String badge = KeepRules.badge(keep);
        // The badge is drawn at the slot's top right only when KeepRules gives non-empty text.
        if (!badge.isEmpty())
            ctx.text(font, badge, slot.x + 9, slot.y + 1, KeepIndicator.COLOR_BADGE);
    }

    @Inject(method = "mouseScrolled(DDDD)Z", at = @At("HEAD"), cancellable = true)
    private void sorted$keepRuleScroll(double mouseX, double mouseY,
                                       double horizontal, double vertical,
                                       CallbackInfoReturnable<Boolean> cir) {
        if (!sorted$wantsKeepRule()) return;
        // A step of 0 changes nothing, but the scroll is still consumed below; a positive step
        // raises the rule.
        int step = KeepIndicator.scrollSteps(vertical);
        if (step != 0) sorted$applyKeepRule(KeepRules.step(sorted$hoveredItemId(), step > 0));
        // Returns true even when step is 0, so an Alt-scroll over a filled slot never reaches
        // vanilla scrolling.
        cir.setReturnValue(true);
    }

    /**
     * Returns the plain tooltip if any player-inventory slot with inventory index 9 to 35 is empty or
     * below max stack. Otherwise it returns the "full" variant.
     */
    private Component buildQuickDumpTooltip(AbstractContainerScreen<?> screen) {
        AbstractContainerMenu containerMenu = screen.getMenu();
        for (Slot slot : containerMenu.slots) {
            // Indices 9 to 35 are the main inventory rows, so hotbar slots 0 to 8 and any slot
            // above 35 never make the tooltip read as not full.
            if (slot.container instanceof Inventory && slot.getContainerSlot() >= 9 && slot.getContainerSlot() < 36) {
                ItemStack stack = slot.getItem();
                if (stack.isEmpty() || stack.getCount() < stack.getMaxStackSize()) {
                    return Component.translatable("sorted.button.quickdump");
                }
            }
        }
        return Component.translatable("sorted.button.quickdump.full");
    }

    /**
     * Starts with the translated title; the three click-mode lines that follow are fixed English
     * literals, each on its own line.
     */
    private static Component buildSortTooltip(String baseKey) {
        return Component.translatable(baseKey)
            .append(Component.literal("\n"))
            .append(Component.literal("Click: ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal("Compact").withStyle(ChatFormatting.WHITE))
            .append(Component.literal("\n"))
            .append(Component.literal("Shift+Click: ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal("Category Columns").withStyle(ChatFormatting.WHITE))
            .append(Component.literal("\n"))
            .append(Component.literal("Ctrl+Click: ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal("Category Rows").withStyle(ChatFormatting.WHITE));
    }

    /**
     * Same layout as buildSortTooltip except that the plain click reads Auto instead of Compact.
     */
    private static Component buildContainerSortTooltip(String baseKey) {
        return Component.translatable(baseKey)
            .append(Component.literal("\n"))
            .append(Component.literal("Click: ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal("Auto").withStyle(ChatFormatting.WHITE))
            .append(Component.literal("\n"))
            .append(Component.literal("Shift+Click: ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal("Category Columns").withStyle(ChatFormatting.WHITE))
            .append(Component.literal("\n"))
            .append(Component.literal("Ctrl+Click: ").withStyle(ChatFormatting.GRAY))
            .append(Component.literal("Category Rows").withStyle(ChatFormatting.WHITE));
    }
}
