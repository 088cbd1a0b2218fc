/*
 * Draws a small item carousel near the top-right of the HUD for the current draw notice, scrolling
 * a strip of item stacks until it lands on the drawn item. Per-draw state is rebuilt whenever the
 * notice's draw id changes, then each frame reads elapsed time to position the strip, pulse the
 * centre border, play tick and landing sounds and pick a phase label. render returns the draw id
 * once the animation plus an 800 ms hold has passed, which tells the caller the notice can be
 * dismissed. contains and reset let callers hit-test the panel and drop its state.
 */
package org.calnolio.neoforge.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.calnolio.common.client.CarouselDisplayCount;
import org.calnolio.common.client.CarouselSequence;
import org.calnolio.common.client.CarouselTimeline;

public final class MiniCarouselOverlay {
    private static final int VISIBLE_CELLS = 5;
    private static final int CELL_SIZE = 22;
    private static final int CELL_GAP = 2;
    /**
     * 5 cells of 22 plus 4 gaps of 2 gives a 118-pixel strip.
     */
    private static final int WIDTH = VISIBLE_CELLS * CELL_SIZE + (VISIBLE_CELLS - 1) * CELL_GAP;
    private static final int HEIGHT = 44;
    private static final int DEFAULT_TOP_PADDING = 6;
    private static final int RIGHT = 8;
    private static final int REVEAL_HOLD_MILLIS = 800;
    private String activeDrawId;
    private long startedAtMillis;
    private List<ItemStack> activeStacks = List.of();
    private CarouselTimeline activeTimeline;
    private int activeResultIndex;
    private int lastSelectedIndex = -1;
    private boolean finalSoundPlayed;
    private boolean reducedMotion;

    /**
     * @return the draw id that can be dismissed, otherwise null
     */
    public String render(GuiGraphics graphics, NeoForgeClientState.Presentation presentation) {
        String drawId = presentation.notice().result().drawId();
        // A new draw id, or the null left by reset, rebuilds the sequence, stacks and timeline and
        // restarts the clock. Otherwise the same draw keeps animating from its start time.
        if (!drawId.equals(activeDrawId)) {
            activeDrawId = drawId;
            startedAtMillis = Util.getMillis();
            CarouselSequence sequence = presentation.carouselSequence(registryCandidates(), 16, 4);
            activeStacks = createStacks(presentation, sequence);
            activeResultIndex = sequence.resultIndex();
            reducedMotion = NeoForgeClientConfig.preferences().reducedMotion();
            // The reduced-motion choice is captured once per draw, so toggling the setting
            // mid-animation takes effect only on the next draw.
            activeTimeline = reducedMotion
                    ? CarouselTimeline.reducedMotion(activeResultIndex)
                    : new CarouselTimeline(2_200, activeStacks.size(), activeResultIndex,
                    CarouselTimeline.landingOffset(drawId));
            lastSelectedIndex = -1;
            finalSoundPlayed = false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        float opacity = NeoForgeClientConfig.preferences().miniOpacity();
        int left = left(graphics.guiWidth());
        int top = topForGuiHeight(graphics.guiHeight());
        graphics.fill(left - 4, top - 4, left + WIDTH + 4, top + HEIGHT, withAlpha(0x12161D, opacity));

        // Clamped at zero so a clock reading earlier than the start never yields negative time.
        long elapsed = Math.max(0L, Util.getMillis() - startedAtMillis);
        // The strip position is a fractional item index. At 7.25, index 7 is centred, offset a
        // quarter cell, and it draws at relative slot 2 - 0.25 = 1.75, which is round(1.75 * 24) =
        // 42 pixels from the left.
        double position = activeResultIndex - activeTimeline.displayCenterOffset(elapsed);
        int centerIndex = (int) Math.floor(position);
        double fraction = position - centerIndex;
        int selectedSlot = VISIBLE_CELLS / 2;
        // While rolling, the centre border pulses on a sine with a period of about 880 ms. Once
        // the timeline is complete, its own reveal pulse takes over.
        double pulse = activeTimeline.isComplete(elapsed) ? activeTimeline.revealPulse(elapsed)
                : (Math.sin(elapsed / 140.0D) + 1.0D) * 0.5D;
        for (int slot = 0; slot < VISIBLE_CELLS; slot++) {
            int x = left + slot * (CELL_SIZE + CELL_GAP);
            int border = slot == selectedSlot
                    ? blend(0xD9A92E, 0xF0C84B, pulse)
                    : 0x4F5967;
            graphics.fill(x, top, x + CELL_SIZE, top + CELL_SIZE, withAlpha(border, opacity));
            graphics.fill(x + 1, top + 1, x + CELL_SIZE - 1, top + CELL_SIZE - 1, withAlpha(0x171B22, opacity));
        }
        // The scissor clips items to the cell strip. One extra index on each side is drawn so
        // partly visible cells slide in and out at the edges.
        graphics.enableScissor(left, top, left + WIDTH, top + CELL_SIZE);
        int firstIndex = Math.max(0, centerIndex - selectedSlot - 1);
        int lastIndex = Math.min(activeStacks.size() - 1, centerIndex + selectedSlot + 1);
        // Item opacity is applied through the shader colour, which is reset to opaque before any
        // later drawing.
        graphics.setColor(1.0F, 1.0F, 1.0F, opacity);
        for (int index = firstIndex; index <= lastIndex; index++) {
            double relativeSlot = selectedSlot + index - centerIndex - fraction;
            int cellX = left + (int) Math.round(relativeSlot * (CELL_SIZE + CELL_GAP));
            ItemStack stack = activeStacks.get(index);
            graphics.renderItem(stack, cellX + 3, top + 3);
            graphics.renderItemDecorations(minecraft.font, stack, cellX + 3, top + 3);
        }
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.disableScissor();
        graphics.drawCenteredString(minecraft.font,
                Component.translatable(labelKey(activeTimeline.phase(elapsed))),
                left + (WIDTH / 2), top + CELL_SIZE + 4, withAlpha(0xFFFFFF, opacity));
        playFeedback(minecraft, presentation, elapsed);
        return elapsed >= activeTimeline.durationMillis() + REVEAL_HOLD_MILLIS ? drawId : null;
    }

    private void playFeedback(Minecraft minecraft, NeoForgeClientState.Presentation presentation, long elapsed) {
        int selectedIndex = activeTimeline.selectedIndex(elapsed);
        // A tick plays only when the selected index changes after the first frame, since
        // lastSelectedIndex starts at -1. It is skipped entirely under reduced motion.
        if (!reducedMotion && lastSelectedIndex >= 0 && selectedIndex != lastSelectedIndex
                && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.10F,
                    activeTimeline.tickPitch(elapsed));
        }
        lastSelectedIndex = selectedIndex;
        // The landing sound plays once per draw, louder and lower-pitched for special results.
        if (!finalSoundPlayed && activeTimeline.isComplete(elapsed) && minecraft.player != null) {
            finalSoundPlayed = true;
            minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP,
                    presentation.notice().result().special() ? 0.45F : 0.28F,
                    presentation.notice().result().special() ? 1.05F : 1.30F);
        }
    }

    /**
     * Matches the background rectangle drawn in render, including the 4-pixel margin on the left,
     * top and right.
     */
    public boolean contains(int guiWidth, int guiHeight, double mouseX, double mouseY) {
        int left = left(guiWidth);
        int top = topForGuiHeight(guiHeight);
        return mouseX >= left - 4
                && mouseX < left + WIDTH + 4
                && mouseY >= top - 4
                && mouseY < top + HEIGHT;
    }

    /**
     * Clearing activeDrawId forces the next render to rebuild everything for whatever notice it
     * receives.
     */
    public void reset() {
        this.activeDrawId = null;
        this.startedAtMillis = 0L;
        this.activeStacks = List.of();
        this.activeTimeline = null;
        this.activeResultIndex = 0;
        this.lastSelectedIndex = -1;
        this.finalSoundPlayed = false;
    }

    private static String labelKey(CarouselTimeline.Phase phase) {
        return switch (phase) {
            case ROLLING -> "overlay.calnolio.draw.rolling";
            case BRAKING -> "overlay.calnolio.draw.braking";
            case REVEALED -> "overlay.calnolio.draw.ready";
        };
    }

    private static int left(int guiWidth) {
        return guiWidth - RIGHT - WIDTH;
    }

    static int topForGuiHeight(int guiHeight) {
        // For non-negative heights the smaller of height/3 and height/8 is height/8, floored at
        // 28. A 240-high GUI gives 30 + 6 = 36, and a 200-high one gives 28 + 6 = 34.
        int vanillaOverlayHeight = Math.max(28, Math.min(guiHeight / 3, guiHeight / 8));
        return vanillaOverlayHeight + DEFAULT_TOP_PADDING;
    }

    private static int withAlpha(int rgb, float opacity) {
        // Opacity is scaled to 0–255 and clamped. The config floor of 0.35 gives alpha
        // round(89.25) = 89.
        int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255.0F)));
        return (alpha << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Interpolates each RGB channel linearly, with the amount clamped to 0–1. Halfway between 0xD9
     * and 0xF0 the red channel is round(228.5) = 229.
     */
    private static int blend(int from, int to, double amount) {
        double clamped = Math.max(0.0D, Math.min(1.0D, amount));
        int red = channel(from, to, clamped, 16);
        int green = channel(from, to, clamped, 8);
        int blue = channel(from, to, clamped, 0);
        return (red << 16) | (green << 8) | blue;
    }

    private static int channel(int from, int to, double amount, int shift) {
        int start = (from >> shift) & 0xFF;
        int end = (to >> shift) & 0xFF;
        return (int) Math.round(start + (end - start) * amount);
    }

    private static List<ItemStack> createStacks(NeoForgeClientState.Presentation presentation,
                                                CarouselSequence sequence) {
        List<String> ids = sequence.itemIds();
        List<ItemStack> stacks = new ArrayList<>(ids.size());
        for (int index = 0; index < ids.size(); index++) {
            // The result cell always shows the presentation's own stack, whatever id the sequence
            // holds there.
            if (index == sequence.resultIndex()) {
                stacks.add(presentation.stack());
            } else {
                ResourceLocation id = ResourceLocation.tryParse(ids.get(index));
                Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
                ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
                // Filler cells get a display count from the draw id, cell index and max stack
                // size. Empty stacks are left at their default count.
                if (!stack.isEmpty()) {
                    stack.setCount(CarouselDisplayCount.forCell(
                            presentation.notice().result().drawId(), index, stack.getMaxStackSize()));
                }
                stacks.add(stack);
            }
        }
        return List.copyOf(stacks);
    }

    private static List<String> registryCandidates() {
        // Every item registry key as a string, collected again for each new draw.
        return BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::toString).toList();
    }
}
