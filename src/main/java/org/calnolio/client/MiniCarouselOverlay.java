/*
 * Draws a five-cell item carousel in the top-right corner of the GUI for a draw notice: items
 * scroll toward the result cell, and tick and landing sounds play. render is called every frame
 * with the current presentation. When the draw id changes, it rebuilds the item strip, result
 * index and timeline and restarts the clock, so all mutable fields belong to one draw at a time.
 * render returns the draw id once the timeline and a short hold have passed, and null until then.
 * contains uses the same layout math for hit testing, and reset clears the per-draw state so the
 * next render starts fresh.
 */
package org.calnolio.client;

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
	 * With five 22-pixel cells and four 2-pixel gaps this is 5*22 + 4*2 = 118 pixels.
	 */
	private static final int WIDTH = VISIBLE_CELLS * CELL_SIZE + (VISIBLE_CELLS - 1) * CELL_GAP;
	private static final int HEIGHT = 44;
	private static final int DEFAULT_TOP_PADDING = 6;
	private static final int RIGHT = 8;
	/**
	 * Extra time after the timeline ends before render reports the draw as finished.
	 */
	private static final int REVEAL_HOLD_MILLIS = 800;

	private String activeDrawId;
	private long startedAtMillis;
	private List<ItemStack> activeStacks = List.of();
	private CarouselTimeline activeTimeline;
	private int activeResultIndex;
	/**
	 * A value of -1 means no frame has been seen yet, so the first frame of a draw never plays a
	 * tick.
	 */
	private int lastSelectedIndex = -1;
	private boolean finalSoundPlayed;
	private boolean reducedMotion;

	public String render(GuiGraphics graphics, ForgeClientState.Presentation presentation) {
		String drawId = presentation.notice().result().drawId();
		// The strip and the timeline are built only when the draw id differs from the loaded one;
		// the same id on later frames keeps the original start time. After reset the loaded id is
		// null, so any id triggers a rebuild.
		if (!drawId.equals(activeDrawId)) {
			activeDrawId = drawId;
			startedAtMillis = Util.getMillis();
			// The candidate pool is every registered item id, gathered again on each new draw.
			var sequence = presentation.carouselSequence(registryCandidates(), 16, 4);
			activeStacks = createStacks(presentation, sequence);
			activeResultIndex = sequence.resultIndex();
			// Reduced motion is read once per draw, so changing it mid-animation takes effect only
			// on the next draw.
			reducedMotion = ClientConfig.preferences().reducedMotion();
			activeTimeline = reducedMotion
				? CarouselTimeline.reducedMotion(activeResultIndex)
				: new CarouselTimeline(
					2200,
					activeStacks.size(),
					activeResultIndex,
					CarouselTimeline.landingOffset(drawId));
			lastSelectedIndex = -1;
			finalSoundPlayed = false;
		}
		Minecraft minecraft = Minecraft.getInstance();
		float opacity = ClientConfig.preferences().miniOpacity();
		int left = left(graphics.guiWidth());
		int top = topForGuiHeight(graphics.guiHeight());
		// The backdrop extends 4 pixels beyond the cells on the left, right and top; the label
		// fits inside its lower part.
		graphics.fill(left - 4, top - 4, left + WIDTH + 4, top + HEIGHT, withAlpha(0x12161D, opacity));
		long elapsed = Math.max(0, Util.getMillis() - startedAtMillis);
		// position is the fractional strip index under the middle cell; when the offset reaches 0
		// the result sits centred. For example, result 12 with offset 2.3 gives position 9.7,
		// centerIndex 9 and fraction 0.7.
		double position = activeResultIndex - activeTimeline.displayCenterOffset(elapsed);
		int centerIndex = (int) Math.floor(position);
		double fraction = position - centerIndex;
		int selectedSlot = VISIBLE_CELLS / 2;
		double pulse = activeTimeline.isComplete(elapsed)
			? activeTimeline.revealPulse(elapsed)
			: (Math.sin(elapsed / 140.0) + 1.0) * 0.5;
		// Cell frames are fixed, and the items scroll over them; only the middle frame pulses.
		for (int slot = 0; slot < VISIBLE_CELLS; slot++) {
			int x = left + slot * (CELL_SIZE + CELL_GAP);
			int border = slot == selectedSlot ? blend(0xD9A92E, 0xF0C84B, pulse) : 0x4F5967;
			graphics.fill(x, top, x + CELL_SIZE, top + CELL_SIZE, withAlpha(border, opacity));
			graphics.fill(x + 1, top + 1, x + CELL_SIZE - 1, top + CELL_SIZE - 1, withAlpha(0x171B22, opacity));
		}
		// The scissor clips items that slide partly past the outer edges.
		graphics.enableScissor(left, top, left + WIDTH, top + CELL_SIZE);
		// One extra index on each side lets items partly in view at the edges be drawn. The range
		// is clamped to the list bounds.
		int firstIndex = Math.max(0, centerIndex - selectedSlot - 1);
		int lastIndex = Math.min(activeStacks.size() - 1, centerIndex + selectedSlot + 1);
		// The tint fades the items by the same opacity; it is restored to opaque afterwards so
		// later drawing is not faded.
		graphics.setColor(1.0F, 1.0F, 1.0F, opacity);
		for (int index = firstIndex; index <= lastIndex; index++) {
			// Continuing the example, index 10 gives 2 + 10 - 9 - 0.7 = 2.3 slots, which is
			// round(2.3 * 24) = 55 pixels from the left.
			double relativeSlot = selectedSlot + index - centerIndex - fraction;
			int cellX = left + (int) Math.round(relativeSlot * (CELL_SIZE + CELL_GAP));
			ItemStack stack = activeStacks.get(index);
			graphics.renderItem(stack, cellX + 3, top + 3);
			graphics.renderItemDecorations(minecraft.font, stack, cellX + 3, top + 3);
		}
		graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		graphics.disableScissor();
		graphics.drawCenteredString(
			minecraft.font,
			Component.translatable(labelKey(activeTimeline.phase(elapsed))),
			left + WIDTH / 2,
			top + CELL_SIZE + 4,
			withAlpha(0xFFFFFF, opacity));
		playFeedback(minecraft, presentation, elapsed);
		// The draw id is returned only once elapsed is at least the duration plus 800 ms; this is
		// the caller's signal that the overlay is done.
		return elapsed >= activeTimeline.durationMillis() + REVEAL_HOLD_MILLIS ? drawId : null;
	}

	/**
	 * A quiet tick plays whenever the selected strip index changes, with pitch from the timeline.
	 * Ticks are skipped under reduced motion and on the first frame.
	 */
	private void playFeedback(Minecraft minecraft, ForgeClientState.Presentation presentation, long elapsed) {
		int selectedIndex = activeTimeline.selectedIndex(elapsed);
		if (!reducedMotion && lastSelectedIndex >= 0
			&& selectedIndex != lastSelectedIndex
			&& minecraft.player != null) {
			minecraft.player.playSound(
				SoundEvents.EXPERIENCE_ORB_PICKUP,
				0.10F,
				activeTimeline.tickPitch(elapsed));
		}
		lastSelectedIndex = selectedIndex;
		// The flag makes the landing sound play once per draw. If there is no player yet, the
		// sound waits for a frame where one exists.
		if (!finalSoundPlayed && activeTimeline.isComplete(elapsed) && minecraft.player != null) {
			finalSoundPlayed = true;
			minecraft.player.playSound(
				SoundEvents.EXPERIENCE_ORB_PICKUP,
				presentation.notice().result().special() ? 0.45F : 0.28F,
				presentation.notice().result().special() ? 1.05F : 1.3F);
		}
	}

	/**
	 * Hit testing uses the same bounds as the backdrop fill in render.
	 */
	public boolean contains(int guiWidth, int guiHeight, double mouseX, double mouseY) {
		int left = left(guiWidth);
		int top = topForGuiHeight(guiHeight);
		return mouseX >= left - 4 && mouseX < left + WIDTH + 4
			&& mouseY >= top - 4 && mouseY < top + HEIGHT;
	}

	public void reset() {
		activeDrawId = null;
		startedAtMillis = 0;
		activeStacks = List.of();
		activeTimeline = null;
		activeResultIndex = 0;
		lastSelectedIndex = -1;
		finalSoundPlayed = false;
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

	/**
	 * Keeps the overlay below a band one eighth of the GUI height, and never less than 28 pixels.
	 * For example, height 240 gives 30 and a top of 36; height 180 gives 22, which is raised to
	 * 28, for a top of 34.
	 */
	static int topForGuiHeight(int guiHeight) {
		int vanillaOverlayHeight = Math.max(28, Math.min(guiHeight / 3, guiHeight / 8));
		return vanillaOverlayHeight + DEFAULT_TOP_PADDING;
	}

	private static int withAlpha(int rgb, float opacity) {
		// Opacity maps to an alpha of 0 to 255, clamped. For example, 0.5 gives round(127.5) =
		// 128.
		int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255.0F)));
		return (alpha << 24) | (rgb & 0x00FFFFFF);
	}

	/**
	 * Interpolates each RGB channel linearly, with amount clamped to 0 to 1. The result has no
	 * alpha, which withAlpha adds afterwards.
	 */
	private static int blend(int from, int to, double amount) {
		double clamped = Math.max(0.0, Math.min(1.0, amount));
		int red = channel(from, to, clamped, 16);
		int green = channel(from, to, clamped, 8);
		int blue = channel(from, to, clamped, 0);
		return (red << 16) | (green << 8) | blue;
	}

	private static int channel(int from, int to, double amount, int shift) {
		int start = (from >> shift) & 0xFF;
		int end = (to >> shift) & 0xFF;
		// For example, a channel going from 0xA9 to 0xC8 at amount 0.5 gives round(169 + 31 * 0.5)
		// = 185.
		return (int) Math.round(start + (end - start) * amount);
	}

	private static List<ItemStack> createStacks(
		ForgeClientState.Presentation presentation,
		CarouselSequence sequence) {
		List<String> ids = sequence.itemIds();
		List<ItemStack> stacks = new ArrayList<>(ids.size());
		for (int index = 0; index < ids.size(); index++) {
			// The result cell uses the presentation's own stack, so the landing item matches the
			// actual reward.
			if (index == sequence.resultIndex()) {
				stacks.add(presentation.stack());
				continue;
			}
			ResourceLocation id = ResourceLocation.tryParse(ids.get(index));
			Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
			// An unparsable id or a null registry lookup yields an empty stack, which keeps its
			// cell and gets no count.
			ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
			if (!stack.isEmpty()) {
				stack.setCount(CarouselDisplayCount.forCell(
					presentation.notice().result().drawId(),
					index,
					stack.getMaxStackSize()));
			}
			stacks.add(stack);
		}
		// An unmodifiable copy is stored, so the strip cannot change during the animation.
		return List.copyOf(stacks);
	}

	private static List<String> registryCandidates() {
		return BuiltInRegistries.ITEM.keySet().stream().map(ResourceLocation::toString).toList();
	}
}
