/*
 * Shows one draw result as a horizontal strip of item cells that scrolls, settles on the awarded
 * stack, then reveals a result panel and buttons. The constructor builds the strip from a
 * CarouselSequence, whose resultIndex holds the real reward, and a CarouselTimeline. Every frame
 * and tick derives elapsed time from startedAtMillis. The constructor backdates that clock by the
 * full duration for already-revealed presentations, and a click backdates it to skip ahead. render
 * places cells from the timeline and, once complete, draws the result and shows the buttons; tick
 * plays sounds and reports completion once for non-replay presentations.
 */
package org.calnolio.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.calnolio.common.client.CarouselDisplayCount;
import org.calnolio.common.client.CarouselSequence;
import org.calnolio.common.client.CarouselTimeline;
import org.calnolio.common.reward.RewardValueTier;
import org.calnolio.network.ForgeNetwork;

public final class DrawCarouselScreen extends Screen {
    /**
     * Odd on purpose: the middle slot, 7 / 2 = 3, is the selected cell under the centre marker.
     */
    private static final int VISIBLE_CELLS = 7;
    private static final int CELL_SIZE = 40;
    private static final int CELL_GAP = 4;
    /**
     * Horizontal step between cell left edges; the strip is 44 * 7 - 4 = 304 pixels wide.
     */
    private static final int STRIDE = CELL_SIZE + CELL_GAP;
    /**
     * Length of the normal spin; with reduced motion the timeline comes from
     * CarouselTimeline.reducedMotion instead and this value is unused.
     */
    private static final int NORMAL_DURATION_MILLIS = 3200;
    private static final int ACCENT_COLOR = 0xFFF0C84B;

    private final ForgeClientState.Presentation presentation;
    private final List<ItemStack> carouselStacks;
    private final CarouselTimeline timeline;
    private final boolean reducedMotion;
    /**
     * The only clock reference: every elapsed value is now minus this, clamped at zero, so moving
     * it skips or replays the animation.
     */
    private long startedAtMillis;
    /**
     * -1 means no tick has run yet, so the first tick only records the index and plays no tick
     * sound.
     */
    private int lastSelectedIndex = -1;
    private boolean finalSoundPlayed;
    private boolean completionSent;
    private Button historyButton;
    private Button rerollButton;
    private Button closeButton;

    public DrawCarouselScreen(ForgeClientState.Presentation presentation) {
        // Replay takes priority over revealed when choosing the title key.
        super(Component.translatable(presentation.replay()
                ? "screen.calnolio.draw.replay_title"
                : presentation.revealed()
                ? "screen.calnolio.draw.result_title"
                : "screen.calnolio.draw.title"));
        this.presentation = presentation;
        // The sequence is built from every registered item id; its resultIndex is where the
        // awarded stack is placed and where the strip must stop.
        CarouselSequence sequence = presentation.carouselSequence(registryCandidates(), 30, 5);
        this.carouselStacks = createCarouselStacks(presentation, sequence);
        int resultIndex = sequence.resultIndex();
        this.reducedMotion = ClientConfig.preferences().reducedMotion();
        // In the normal timeline the landing offset is computed from the draw id rather than
        // chosen freshly on each opening.
        this.timeline = reducedMotion
                ? CarouselTimeline.reducedMotion(resultIndex)
                : new CarouselTimeline(
                NORMAL_DURATION_MILLIS,
                carouselStacks.size(),
                resultIndex,
                CarouselTimeline.landingOffset(presentation.notice().result().drawId()));
        // A presentation that is already revealed is treated as having run its full duration, so
        // it opens on the final frame; finalSoundPlayed is set for the same reason, so the
        // level-up sound is not repeated.
        this.startedAtMillis = Util.getMillis() - (presentation.revealed() ? timeline.durationMillis() : 0L);
        this.finalSoundPlayed = presentation.revealed();
    }

    @Override
    protected void init() {
        // Buttons sit 28 pixels above the bottom edge but never above y 206, keeping them below
        // the strip and result panel on short windows.
        int buttonY = Math.max(206, height - 28);
        historyButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.calnolio.draw.history"),
                        button -> ForgeNetwork.requestHistory())
                .bounds(width / 2 - 154, buttonY, 100, 20)
                .build());
        rerollButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.calnolio.draw.reroll"),
                        button -> requestReroll())
                .bounds(width / 2 - 50, buttonY, 100, 20)
                .build());
        closeButton = addRenderableWidget(Button.builder(
                        Component.translatable("screen.calnolio.draw.close"),
                        button -> onClose())
                .bounds(width / 2 + 54, buttonY, 100, 20)
                .build());
        // Hidden until render finds the timeline complete; render then sets visibility on every
        // frame.
        historyButton.visible = false;
        rerollButton.visible = false;
        closeButton.visible = false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn here through super because this class's own renderBackground is
        // empty.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        long elapsed = Math.max(0L, Util.getMillis() - startedAtMillis);
        boolean complete = timeline.isComplete(elapsed);
        // Strip top is height / 3, clamped to 58..90; for example, height 240 gives 80, height 120
        // gives 58, and height 400 gives 90.
        int stripY = Math.max(58, Math.min(height / 3, 90));

        graphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFFFF);
        // The phase label key is the timeline phase enum name in lower case.
        graphics.drawCenteredString(
                font,
                Component.translatable("screen.calnolio.draw.phase."
                        + timeline.phase(elapsed).name().toLowerCase()),
                width / 2,
                32,
                complete ? ACCENT_COLOR : 0xFFC8CFD8);

        ItemStack hovered = renderCarousel(graphics, mouseX, mouseY, stripY, elapsed);
        if (complete) {
            renderResult(graphics, stripY + CELL_SIZE + 16, elapsed);
            renderSpecialBurst(graphics, stripY + CELL_SIZE + 16, elapsed);
        }

        historyButton.visible = complete;
        closeButton.visible = complete;
        // Reroll is offered only for a live result whose source is "draw", never for replays.
        rerollButton.visible = complete
                && !presentation.replay()
                && "draw".equals(presentation.notice().result().source());
        // Widgets are drawn after the custom content so buttons sit on top; the item tooltip
        // follows so it covers both.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (complete && hovered != null && !hovered.isEmpty()) {
            graphics.renderTooltip(font, hovered, mouseX, mouseY);
        }
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private ItemStack renderCarousel(GuiGraphics graphics, int mouseX, int mouseY, int y, long elapsed) {
        // Fractional strip index currently under the marker; for example, resultIndex 25 and
        // offset 2.3 give position 22.7, centerIndex 22 and fraction 0.7.
        double position = timeline.resultIndex() - timeline.displayCenterOffset(elapsed);
        int centerIndex = (int) Math.floor(position);
        double fraction = position - centerIndex;
        int stripWidth = STRIDE * VISIBLE_CELLS - CELL_GAP;
        int left = (width - stripWidth) / 2;
        int selectedSlot = VISIBLE_CELLS / 2;
        // After completion the border pulse follows the reveal pulse; while spinning it is a sine
        // mapped to 0..1, repeating about every 723 ms (2π × 115).
        double pulse = timeline.isComplete(elapsed)
                ? timeline.revealPulse(elapsed)
                : (Math.sin(elapsed / 115.0) + 1.0) * 0.5;
        ItemStack hovered = null;

        // The first pass draws the fixed frames; only the middle slot gets the blended border, the
        // darker fill and the accent underline.
        for (int slot = 0; slot < VISIBLE_CELLS; slot++) {
            int x = left + slot * STRIDE;
            boolean selected = slot == selectedSlot;
            int border = selected ? blend(0xFFD9A92E, ACCENT_COLOR, pulse) : 0xFF59616D;
            graphics.fill(x, y, x + CELL_SIZE, y + CELL_SIZE, border);
            graphics.fill(x + 2, y + 2, x + CELL_SIZE - 2, y + CELL_SIZE - 2, selected
                    ? 0xF51A2029
                    : 0xE5191D24);
            if (selected) {
                graphics.fill(x + 4, y + CELL_SIZE - 3, x + CELL_SIZE - 4, y + CELL_SIZE - 1, ACCENT_COLOR);
            }
        }

        // The scissor clips items that slide past either end of the strip.
        graphics.enableScissor(left, y, left + stripWidth, y + CELL_SIZE);
        // One extra index is drawn on each side so items entering or leaving at the edges show
        // while partly visible; centerIndex 22 draws indices 18 to 26, clamped to the list bounds.
        int firstIndex = Math.max(0, centerIndex - selectedSlot - 1);
        int lastIndex = Math.min(carouselStacks.size() - 1, centerIndex + selectedSlot + 1);
        for (int index = firstIndex; index <= lastIndex; index++) {
            // Cell position in slot units; with centerIndex 22 and fraction 0.7, index 22 lands at
            // 2.3, so cellX = left + round(2.3 × 44) = left + 101.
            double relativeSlot = selectedSlot + index - centerIndex - fraction;
            int cellX = left + (int) Math.round(relativeSlot * STRIDE);
            ItemStack stack = carouselStacks.get(index);
            double distance = Math.abs(relativeSlot - selectedSlot);
            // Items grow linearly from 1.0 at one slot away to 1.16 at the centre; once complete,
            // the result item adds up to 0.28 more with the pulse.
            float scale = (float) (1.0 + Math.max(0.0, 1.0 - distance) * 0.16);
            if (timeline.isComplete(elapsed) && index == timeline.resultIndex()) {
                scale += (float) (timeline.revealPulse(elapsed) * 0.28);
            }
            renderScaledItem(graphics, stack, cellX + CELL_SIZE / 2, y + CELL_SIZE / 2, scale);

            // Hover tests the item's moving cell box, not the fixed frame; when boxes overlap, the
            // later index wins.
            if (mouseX >= cellX && mouseX < cellX + CELL_SIZE && mouseY >= y && mouseY < y + CELL_SIZE) {
                hovered = stack;
            }
        }
        graphics.disableScissor();

        int markerX = width / 2;
        // Two short accent bars above and below the strip mark its centre.
        graphics.fill(markerX - 1, y - 7, markerX + 1, y + 1, ACCENT_COLOR);
        graphics.fill(markerX - 1, y + CELL_SIZE - 1, markerX + 1, y + CELL_SIZE + 7, ACCENT_COLOR);
        return hovered;
    }

    private void renderResult(GuiGraphics graphics, int y, long elapsed) {
        ItemStack stack = presentation.stack();
        RewardValueTier valueTier = RewardValueClassifier.classify(stack);
        int panelWidth = Math.min(320, width - 28);
        int left = (width - panelWidth) / 2;
        // The panel is at most 78 pixels tall and ends at least 38 above the bottom, 10 pixels
        // clear of the buttons when they sit at height - 28.
        int bottom = Math.min(height - 38, y + 78);
        // Special results use the accent border whatever their value tier.
        int border = presentation.notice().result().special()
                ? ACCENT_COLOR
                : RewardValueClassifier.color(valueTier);
        graphics.fill(left, y, left + panelWidth, bottom, border);
        graphics.fill(left + 1, y + 1, left + panelWidth - 1, bottom - 1, 0xE7101318);

        float scale = 1.15F + (float) (timeline.revealPulse(elapsed) * 0.35);
        renderScaledItem(graphics, stack, left + 21, y + 20, scale);

        // Only the first wrapped line of the item name fits beside the icon.
        List<FormattedCharSequence> nameLines = font.split(stack.getHoverName(), panelWidth - 58);
        if (!nameLines.isEmpty()) {
            graphics.drawString(font, nameLines.get(0), left + 46, y + 8, 0xFFFFFFFF, false);
        }
        graphics.drawString(
                font,
                Component.translatable(
                        "screen.calnolio.draw.count",
                        presentation.notice().result().count()),
                left + 46,
                y + 22,
                0xFFC8CFD8,
                false);
        Component special = Component.translatable(presentation.notice().result().special()
                ? "screen.calnolio.draw.special"
                : "screen.calnolio.draw.standard");
        Component value = Component.translatable(
                "screen.calnolio.draw.value_tier",
                Component.translatable("screen.calnolio.draw.value_tier."
                        + valueTier.name().toLowerCase()),
                special);
        graphics.drawString(font, value, left + 46, y + 36, RewardValueClassifier.color(valueTier), false);

        List<Component> tooltip = Screen.getTooltipFromItem(minecraft, stack);
        int loreY = y + 53;
        // Stops once the next line would pass the panel bottom; loreY advances only when a line
        // was actually drawn.
        for (int index = 1; index < tooltip.size() && index < 3 && loreY + font.lineHeight <= bottom; index++) {
            List<FormattedCharSequence> lines = font.split(tooltip.get(index), panelWidth - 20);
            if (!lines.isEmpty()) {
                graphics.drawString(font, lines.get(0), left + 10, loreY, 0xFFAAB3BF, false);
                loreY += font.lineHeight + 1;
            }
        }
    }

    /**
     * The burst needs full motion, a special result and a positive reveal pulse.
     */
    private void renderSpecialBurst(GuiGraphics graphics, int resultY, long elapsed) {
        if (reducedMotion || !presentation.notice().result().special()) {
            return;
        }
        double pulse = timeline.revealPulse(elapsed);
        if (pulse <= 0.0) {
            return;
        }
        int centerX = width / 2;
        int centerY = resultY + 30;
        // The ring shrinks as the pulse grows: 62 pixels at pulse 0, 28 at pulse 1, and 28 + 17 =
        // 45 at pulse 0.5.
        int radius = 28 + (int) Math.round((1.0 - pulse) * 34.0);
        for (int index = 0; index < 12; index++) {
            // Twelve dots evenly spaced and rotating with time, one full turn about every 2639 ms
            // (2π × 420); the vertical radius is squashed to 55% to form an ellipse.
            double angle = Math.PI * 2.0 * index / 12.0 + elapsed / 420.0;
            int x = centerX + (int) Math.round(Math.cos(angle) * radius);
            int y = centerY + (int) Math.round(Math.sin(angle) * radius * 0.55);
            int color = index % 2 == 0 ? ACCENT_COLOR : 0xFF55D6C5;
            graphics.fill(x - 1, y - 1, x + 2, y + 2, color);
        }
        graphics.drawCenteredString(
                font,
                Component.translatable("screen.calnolio.draw.special_burst"),
                centerX,
                resultY - 12,
                ACCENT_COLOR);
    }

    @Override
    public void tick() {
        long elapsed = Math.max(0L, Util.getMillis() - startedAtMillis);
        int selectedIndex = timeline.selectedIndex(elapsed);
        // A quiet tick plays whenever the index under the marker changes, with pitch from the
        // timeline; it is skipped on the first tick and under reduced motion.
        if (!reducedMotion && lastSelectedIndex >= 0
                && selectedIndex != lastSelectedIndex && minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(
                    SoundEvents.EXPERIENCE_ORB_PICKUP,
                    0.18F,
                    timeline.tickPitch(elapsed));
        }
        lastSelectedIndex = selectedIndex;
        // The level-up sound plays once, louder and lower for special results.
        if (!finalSoundPlayed && timeline.isComplete(elapsed) && minecraft != null && minecraft.player != null) {
            finalSoundPlayed = true;
            minecraft.player.playSound(
                    SoundEvents.PLAYER_LEVELUP,
                    presentation.notice().result().special() ? 0.85F : 0.55F,
                    presentation.notice().result().special() ? 1.05F : 1.25F);
        }
        // Completion is reported at most once per screen, on the first tick where the timeline is
        // complete, and never for replays.
        if (!completionSent && !presentation.replay() && timeline.isComplete(elapsed)) {
            completionSent = true;
            ForgeNetwork.completePresentation(presentation.notice().result().drawId());
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets get the click first, so pressing a button is never taken as a skip.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        long elapsed = Math.max(0L, Util.getMillis() - startedAtMillis);
        // A left click while the carousel is still spinning jumps straight to the result.
        if (button == 0 && !timeline.isComplete(elapsed)) {
            // Backdating makes elapsed equal the full duration; the next tick then plays the final
            // sound and reports completion as usual.
            startedAtMillis = Util.getMillis() - timeline.durationMillis();
            return true;
        }
        return false;
    }

    /**
     * Sends the reroll command and closes the screen; does nothing when there is no player.
     */
    private void requestReroll() {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand("calnolio reroll");
            minecraft.setScreen(null);
        }
    }

    /**
     * Items render at 16 pixels, so they are drawn at -8, -8 after translating to the centre; this
     * makes scaling grow around the cell centre.
     */
    private void renderScaledItem(GuiGraphics graphics, ItemStack stack, int centerX, int centerY, float scale) {
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.renderItem(stack, -8, -8);
        graphics.renderItemDecorations(font, stack, -8, -8);
        graphics.pose().popPose();
    }

    /**
     * Linear mix of each ARGB channel with the amount clamped to 0..1; at 0.5 the red channel of
     * 0xD9 and 0xF0 gives round(228.5) = 229.
     */
    private static int blend(int from, int to, double amount) {
        double clamped = Math.max(0.0, Math.min(1.0, amount));
        int alpha = channel(from, to, clamped, 24);
        int red = channel(from, to, clamped, 16);
        int green = channel(from, to, clamped, 8);
        int blue = channel(from, to, clamped, 0);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * The 0xFF mask drops the sign bits that >> copies in when the alpha byte is high.
     */
    private static int channel(int from, int to, double amount, int shift) {
        int start = (from >> shift) & 0xFF;
        int end = (to >> shift) & 0xFF;
        return (int) Math.round(start + (end - start) * amount);
    }

    /**
     * Returning false keeps the game running while the carousel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The cell at resultIndex gets the awarded stack itself; the other cells are built from their
     * ids. Ids that cannot be parsed or resolved become EMPTY but keep their place, so indices
     * stay aligned with the sequence and the timeline.
     */
    private static List<ItemStack> createCarouselStacks(
            ForgeClientState.Presentation presentation,
            CarouselSequence sequence) {
        List<String> itemIds = sequence.itemIds();
        List<ItemStack> stacks = new ArrayList<>(itemIds.size());
        for (int index = 0; index < itemIds.size(); index++) {
            if (index == sequence.resultIndex()) {
                stacks.add(presentation.stack());
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(itemIds.get(index));
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
            if (!stack.isEmpty()) {
                // Decoy counts come from the draw id, the cell index and the item's max stack
                // size.
                stack.setCount(CarouselDisplayCount.forCell(
                        presentation.notice().result().drawId(),
                        index,
                        stack.getMaxStackSize()));
            }
            stacks.add(stack);
        }
        // Returned as an unmodifiable list so the strip cannot change after construction.
        return List.copyOf(stacks);
    }

    private static List<String> registryCandidates() {
        return BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::toString).toList();
    }
}
