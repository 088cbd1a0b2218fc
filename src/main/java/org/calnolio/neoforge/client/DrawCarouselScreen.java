/*
 * Shows a draw result as a horizontal strip of item cells that slides toward the result item, then
 * reveals a result panel and action buttons. The constructor builds the item list from a carousel
 * sequence and picks a timeline, and each frame converts the wall-clock time since startedAtMillis
 * into an offset, phase, pulse and completion flag from that timeline. Render, tick and
 * mouseClicked all share startedAtMillis, so moving it backwards, as a click does, jumps every
 * part of the animation to its end at once. The buttons are created hidden in init and are shown
 * only once the timeline reports completion.
 */
package org.calnolio.neoforge.client;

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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.calnolio.common.client.CarouselDisplayCount;
import org.calnolio.common.client.CarouselSequence;
import org.calnolio.common.client.CarouselTimeline;
import org.calnolio.common.reward.RewardValueTier;
import org.calnolio.neoforge.network.NeoForgeNetwork;

/** Multi-phase client presentation for draw and replay reveal animations. */
public final class DrawCarouselScreen extends Screen {
    /**
     * Odd so there is one middle cell: 7 / 2 gives index 3 as the center, and the strip is 7 * 44
     * - 4 = 304 pixels wide.
     */
    private static final int VISIBLE_CELLS = 7;
    private static final int CELL_SIZE = 40;
    private static final int CELL_GAP = 4;
    private static final int STRIDE = CELL_SIZE + CELL_GAP;
    /**
     * Used only when reduced motion is off; the reduced-motion timeline sets its own duration.
     */
    private static final int NORMAL_DURATION_MILLIS = 3_200;
    private static final int ACCENT_COLOR = 0xfff0c84b;

    private final NeoForgeClientState.Presentation presentation;
    private final List<ItemStack> carouselStacks;
    private final CarouselTimeline timeline;
    /**
     * Not final because a click backdates it to skip the animation.
     */
    private long startedAtMillis;
    private final boolean reducedMotion;
    /**
     * Starts at -1 so the first tick records an index without playing a step sound.
     */
    private int lastSelectedIndex = -1;
    /**
     * Starts true for already-revealed presentations, so reopening a result does not replay the
     * final sound.
     */
    private boolean finalSoundPlayed;
    /**
     * Makes sure the completion message goes out at most once per screen.
     */
    private boolean completionSent;
    private Button historyButton;
    private Button rerollButton;
    private Button closeButton;

    /** Creates a presentation using the client-held result and registry candidates. */
    public DrawCarouselScreen(NeoForgeClientState.Presentation presentation) {
        // Replay wins over revealed when choosing the title key.
        super(Component.translatable(presentation.replay()
            ? "screen.calnolio.draw.replay_title"
            : presentation.revealed() ? "screen.calnolio.draw.result_title" : "screen.calnolio.draw.title"));
        this.presentation = presentation;
        CarouselSequence sequence = presentation.carouselSequence(registryCandidates(), 30, 5);
        this.carouselStacks = createCarouselStacks(presentation, sequence);
        int resultIndex = sequence.resultIndex();
        this.reducedMotion = NeoForgeClientConfig.preferences().reducedMotion();
        this.timeline = reducedMotion
            ? CarouselTimeline.reducedMotion(resultIndex)
            : new CarouselTimeline(
                NORMAL_DURATION_MILLIS,
                carouselStacks.size(),
                resultIndex,
                CarouselTimeline.landingOffset(presentation.notice().result().drawId())
            );
        // A revealed presentation is backdated by the full duration, so its first frame is already
        // complete; for example, with 3200 ms the start lies 3200 ms in the past.
        this.startedAtMillis = Util.getMillis() - (presentation.revealed() ? timeline.durationMillis() : 0);
        this.finalSoundPlayed = presentation.revealed();
    }

    @Override
    protected void init() {
        // Buttons sit 28 px above the bottom but never above y = 206; height 200 gives 206, height
        // 300 gives 272.
        int y = Math.max(206, this.height - 28);
        // Three 100-wide buttons with 4 px gaps are centered: offsets -154, -50 and 54 from the
        // middle.
        historyButton = addRenderableWidget(Button.builder(
            Component.translatable("screen.calnolio.draw.history"),
            button -> NeoForgeNetwork.requestHistory()
        ).bounds(this.width / 2 - 154, y, 100, 20).build());
        rerollButton = addRenderableWidget(Button.builder(
            Component.translatable("screen.calnolio.draw.reroll"),
            button -> requestReroll()
        ).bounds(this.width / 2 - 50, y, 100, 20).build());
        closeButton = addRenderableWidget(Button.builder(
            Component.translatable("screen.calnolio.draw.close"),
            button -> onClose()
        ).bounds(this.width / 2 + 54, y, 100, 20).build());
        // Hidden until render sees the timeline complete.
        historyButton.visible = false;
        rerollButton.visible = false;
        closeButton.visible = false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Called through super because this class overrides renderBackground to do nothing.
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        // Clamped so a clock reading before the start never gives negative time.
        long elapsed = Math.max(0L, Util.getMillis() - startedAtMillis);
        boolean complete = timeline.isComplete(elapsed);
        // The strip sits at a third of the height, kept within 58 to 90; height 240 gives 80,
        // height 120 gives 58.
        int stripY = Math.max(58, Math.min(this.height / 3, 90));
        graphics.drawCenteredString(font, title, this.width / 2, 16, 0xffffffff);
        graphics.drawCenteredString(font, Component.translatable(
            "screen.calnolio.draw.phase." + timeline.phase(elapsed).name().toLowerCase()
        ), this.width / 2, 32, complete ? ACCENT_COLOR : 0xffc8cfd8);
        ItemStack hoveredStack = renderCarousel(graphics, mouseX, mouseY, stripY, elapsed);
        if (complete) {
            renderResult(graphics, stripY + CELL_SIZE + 16, elapsed);
            renderSpecialBurst(graphics, stripY + CELL_SIZE + 16, elapsed);
        }
        historyButton.visible = complete;
        closeButton.visible = complete;
        // Reroll is offered only for a finished live draw whose source is "draw", never for a
        // replay.
        rerollButton.visible = complete
            && !presentation.replay()
            && "draw".equals(presentation.notice().result().source());
        // Widgets are drawn after the carousel and panel so the buttons sit on top, and the
        // tooltip is drawn last so it covers them.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (complete && hoveredStack != null && !hoveredStack.isEmpty()) {
            graphics.renderTooltip(font, hoveredStack, mouseX, mouseY);
        }
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private ItemStack renderCarousel(GuiGraphics graphics, int mouseX, int mouseY, int y, long elapsed) {
        double displayOffset = timeline.displayCenterOffset(elapsed);
        // The fractional list index under the marker; resultIndex 20 with offset 2.5 gives 17.5,
        // so centerIndex is 17 and fraction is 0.5.
        double centerPosition = timeline.resultIndex() - displayOffset;
        int centerIndex = (int) Math.floor(centerPosition);
        double fraction = centerPosition - centerIndex;
        int stripWidth = VISIBLE_CELLS * STRIDE - CELL_GAP;
        int left = (this.width - stripWidth) / 2;
        int centerCell = VISIBLE_CELLS / 2;
        // While running, the highlight pulses with a sine mapped to 0..1, a period of about 723
        // ms; after completion it follows the timeline's reveal pulse.
        double pulse = timeline.isComplete(elapsed)
            ? timeline.revealPulse(elapsed)
            : (Math.sin(elapsed / 115.0D) + 1.0D) * 0.5D;
        ItemStack hovered = null;

        // Cell frames stay fixed; only the items drawn afterwards slide across them.
        for (int cell = 0; cell < VISIBLE_CELLS; cell++) {
            int cellX = left + cell * STRIDE;
            boolean selected = cell == centerCell;
            int borderColor = selected ? blend(0xffd9a92e, ACCENT_COLOR, pulse) : 0xff59616d;
            graphics.fill(cellX, y, cellX + CELL_SIZE, y + CELL_SIZE, borderColor);
            graphics.fill(cellX + 2, y + 2, cellX + CELL_SIZE - 2, y + CELL_SIZE - 2, selected ? 0xf51a2029 : 0xe5191d24);
            if (selected) {
                graphics.fill(cellX + 4, y + CELL_SIZE - 3, cellX + CELL_SIZE - 4, y + CELL_SIZE - 1, ACCENT_COLOR);
            }
        }

        // Clips items that slide partly past either end of the strip.
        graphics.enableScissor(left, y, left + stripWidth, y + CELL_SIZE);
        // One extra item on each side is drawn so items entering or leaving at the edges appear
        // partly; with centerIndex 17 this is 13 to 21, clamped to the list.
        int first = Math.max(0, centerIndex - centerCell - 1);
        int last = Math.min(carouselStacks.size() - 1, centerIndex + centerCell + 1);
        for (int index = first; index <= last; index++) {
            // The relative slot is measured in cells from the strip's left edge; relativeSlot ==
            // centerCell means the item is centered.
            double relativeSlot = centerCell + index - centerIndex - fraction;
            int itemLeft = left + (int) Math.round(relativeSlot * STRIDE);
            ItemStack stack = carouselStacks.get(index);
            // Emphasis is 1 at the center and drops linearly to 0 one cell away; with fraction
            // 0.5, index 17 sits at slot 2.5, giving emphasis 0.5 and scale 1.08.
            double emphasis = Math.max(0.0D, 1.0D - Math.abs(relativeSlot - centerCell));
            float scale = (float) (1.0D + emphasis * 0.16D);
            // Only the result item grows further with the reveal pulse, by up to 0.28.
            if (timeline.isComplete(elapsed) && index == timeline.resultIndex()) {
                scale += (float) (timeline.revealPulse(elapsed) * 0.28D);
            }
            renderScaledItem(graphics, stack, itemLeft + CELL_SIZE / 2, y + CELL_SIZE / 2, scale);
            // Hit testing uses the drawn slot, so during motion the hovered item changes as items
            // slide; the tooltip is shown only once complete.
            if (mouseX >= itemLeft && mouseX < itemLeft + CELL_SIZE && mouseY >= y && mouseY < y + CELL_SIZE) {
                hovered = stack;
            }
        }
        graphics.disableScissor();

        int markerX = this.width / 2;
        graphics.fill(markerX - 1, y - 7, markerX + 1, y + 1, ACCENT_COLOR);
        graphics.fill(markerX - 1, y + CELL_SIZE - 1, markerX + 1, y + CELL_SIZE + 7, ACCENT_COLOR);
        return hovered;
    }

    private void renderResult(GuiGraphics graphics, int top, long elapsed) {
        ItemStack stack = presentation.stack();
        RewardValueTier tier = RewardValueClassifier.classify(stack);
        int panelWidth = Math.min(320, this.width - 28);
        int panelLeft = (this.width - panelWidth) / 2;
        int panelHeight = 78;
        // The panel stops 38 px above the screen bottom, so on short screens it is shorter than 78
        // px.
        int bottom = Math.min(this.height - 38, top + panelHeight);
        // A special result uses the accent border instead of the tier color.
        int borderColor = presentation.notice().result().special() ? ACCENT_COLOR : RewardValueClassifier.color(tier);
        graphics.fill(panelLeft, top, panelLeft + panelWidth, bottom, borderColor);
        graphics.fill(panelLeft + 1, top + 1, panelLeft + panelWidth - 1, bottom - 1, 0xe7101318);

        float scale = 1.15F + (float) (timeline.revealPulse(elapsed) * 0.35D);
        renderScaledItem(graphics, stack, panelLeft + 21, top + 20, scale);

        // Only the first wrapped line of the name is drawn.
        var nameLines = font.split(stack.getHoverName(), panelWidth - 58);
        if (!nameLines.isEmpty()) {
            graphics.drawString(font, nameLines.get(0), panelLeft + 46, top + 8, 0xffffffff, false);
        }
        graphics.drawString(font, Component.translatable(
            "screen.calnolio.draw.count",
            presentation.notice().result().count()
        ), panelLeft + 46, top + 22, 0xffc8cfd8, false);
        Component special = Component.translatable(presentation.notice().result().special()
            ? "screen.calnolio.draw.special"
            : "screen.calnolio.draw.standard");
        Component valueTier = Component.translatable(
            "screen.calnolio.draw.value_tier",
            Component.translatable("screen.calnolio.draw.value_tier." + tier.name().toLowerCase()),
            special
        );
        graphics.drawString(font, valueTier, panelLeft + 46, top + 36, RewardValueClassifier.color(tier), false);

        List<Component> tooltip = Screen.getTooltipFromItem(minecraft, stack);
        int tooltipY = top + 53;
        for (int index = 1; index < tooltip.size() && index < 3 && tooltipY + font.lineHeight <= bottom; index++) {
            var lines = font.split(tooltip.get(index), panelWidth - 20);
            if (!lines.isEmpty()) {
                graphics.drawString(font, lines.get(0), panelLeft + 10, tooltipY, 0xffaab3bf, false);
                tooltipY += font.lineHeight + 1;
            }
        }
    }

    private void renderSpecialBurst(GuiGraphics graphics, int top, long elapsed) {
        // The burst is left out under reduced motion and for non-special results.
        if (reducedMotion || !presentation.notice().result().special()) {
            return;
        }
        double pulse = timeline.revealPulse(elapsed);
        if (pulse <= 0.0D) {
            return;
        }
        int centerX = this.width / 2;
        int centerY = top + 30;
        // The ring shrinks as the pulse rises: 62 px at pulse 0, 28 px at pulse 1, 45 px at pulse
        // 0.5.
        int baseRadius = 28 + (int) Math.round((1.0D - pulse) * 34.0D);
        for (int index = 0; index < 12; index++) {
            // Twelve dots evenly spaced, rotating by elapsed / 420 radians, on an ellipse
            // flattened to 0.55 of its width.
            double angle = Math.PI * 2.0D * index / 12.0D + elapsed / 420.0D;
            int x = centerX + (int) Math.round(Math.cos(angle) * baseRadius);
            int y = centerY + (int) Math.round(Math.sin(angle) * baseRadius * 0.55D);
            int color = index % 2 == 0 ? ACCENT_COLOR : 0xff55d6c5;
            graphics.fill(x - 1, y - 1, x + 2, y + 2, color);
        }
        graphics.drawCenteredString(
            font,
            Component.translatable("screen.calnolio.draw.special_burst"),
            centerX,
            top - 12,
            ACCENT_COLOR
        );
    }

    @Override
    public void tick() {
        long elapsed = Math.max(0L, Util.getMillis() - startedAtMillis);
        int selectedIndex = timeline.selectedIndex(elapsed);
        // A quiet step sound plays each time the centered index changes, at a pitch chosen by the
        // timeline.
        if (!reducedMotion && lastSelectedIndex >= 0 && selectedIndex != lastSelectedIndex && minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.18F, timeline.tickPitch(elapsed));
        }
        lastSelectedIndex = selectedIndex;
        // The closing sound plays once; special results are louder and lower in pitch.
        if (!finalSoundPlayed && timeline.isComplete(elapsed) && minecraft != null && minecraft.player != null) {
            finalSoundPlayed = true;
            minecraft.player.playSound(
                SoundEvents.PLAYER_LEVELUP,
                presentation.notice().result().special() ? 0.85F : 0.55F,
                presentation.notice().result().special() ? 1.05F : 1.25F
            );
        }
        // Replays never report completion; a live draw reports its draw id once.
        if (!completionSent && !presentation.replay() && timeline.isComplete(elapsed)) {
            completionSent = true;
            NeoForgeNetwork.completePresentation(presentation.notice().result().drawId());
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Widgets handle the click first, so pressing a button never counts as a skip.
        if (super.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        long elapsed = Math.max(0L, Util.getMillis() - startedAtMillis);
        if (button == 0 && !timeline.isComplete(elapsed)) {
            // Backdating the start by the full duration makes the next frame complete; only a left
            // click while running does this, and the click is consumed.
            startedAtMillis = Util.getMillis() - timeline.durationMillis();
            return true;
        }
        return false;
    }

    private void requestReroll() {
        if (minecraft != null && minecraft.player != null) {
            // Sends the reroll command and closes this screen; nothing happens without a player.
            minecraft.player.connection.sendCommand("calnolio reroll");
            minecraft.setScreen(null);
        }
    }

    private void renderScaledItem(GuiGraphics graphics, ItemStack stack, int centerX, int centerY, float scale) {
        graphics.pose().pushPose();
        // After translating to the center and scaling, drawing the 16x16 item at -8,-8 keeps it
        // centered at any scale.
        graphics.pose().translate(centerX, centerY, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.renderItem(stack, -8, -8);
        graphics.renderItemDecorations(font, stack, -8, -8);
        graphics.pose().popPose();
    }

    /**
     * Interpolates each ARGB byte separately, with progress clamped to 0..1; blending red 0xd9 and
     * 0xf0 at 0.5 gives 228.5, rounded to 229.
     */
    private static int blend(int start, int end, double progress) {
        double p = Math.max(0.0D, Math.min(1.0D, progress));
        int a = channel(start, end, p, 24);
        int r = channel(start, end, p, 16);
        int g = channel(start, end, p, 8);
        int b = channel(start, end, p, 0);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int channel(int start, int end, double progress, int shift) {
        // Masking with 0xff removes the sign bits that the shift brings down for the alpha byte.
        int startValue = (start >> shift) & 0xff;
        int endValue = (end >> shift) & 0xff;
        return (int) Math.round(startValue + (endValue - startValue) * progress);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    private static List<ItemStack> createCarouselStacks(
        NeoForgeClientState.Presentation presentation,
        CarouselSequence sequence
    ) {
        List<String> candidateIds = sequence.itemIds();
        List<ItemStack> stacks = new ArrayList<>(candidateIds.size());
        for (int index = 0; index < candidateIds.size(); index++) {
            // The result slot holds the presentation's own stack, so the landing item matches the
            // real reward exactly.
            if (index == sequence.resultIndex()) {
                stacks.add(presentation.stack());
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(candidateIds.get(index));
            // An unparseable id or a missing item gives an empty stack, which leaves a blank cell.
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
            if (!stack.isEmpty()) {
                // Filler counts come from the draw id and cell index, so the same draw shows the
                // same counts every time it is opened.
                stack.setCount(CarouselDisplayCount.forCell(
                    presentation.notice().result().drawId(),
                    index,
                    stack.getMaxStackSize()
                ));
            }
            stacks.add(stack);
        }
        return List.copyOf(stacks);
    }

    private static List<String> registryCandidates() {
        // Every registered item id is offered as a candidate, as a string.
        return BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::toString).toList();
    }
}
