/*
 * Admin configuration screen with four section tabs, a field list for the current section, an
 * editor for the selected field and a row of action buttons. Edits go straight into the shared
 * AdminScreenModel; the screen itself keeps only the selected section and field and the layout
 * numbers. Each click that changes selection or model state calls rebuildWidgets, which clears the
 * widgets and reruns init, so the tab and field markers and the editor type are always recomputed
 * from the model. render draws the field feedback, description and status every frame and
 * refreshes the apply and refresh buttons from the model. The item browser, change preview and
 * manual grant screens receive this screen as their parent.
 */
package org.calnolio.client.admin;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.calnolio.client.ForgeClientState;
import org.calnolio.common.admin.AdminFormModel;
import org.calnolio.common.admin.AdminUpdateStatus;
import org.calnolio.network.ForgeNetwork;

public final class AdminConfigScreen extends Screen {
	private static final int PANEL_MAX_WIDTH = 620;
	private static final int FIELD_LIST_WIDTH = 164;
	private static final int ACCENT = 0xFFF0C84B;
	private static final int MUTED = 0xFFAAB3BF;
	private static final int ERROR = 0xFFFF7070;
	private final ForgeClientState state;
	private final AdminScreenModel model;
	private AdminSection section = AdminSection.SCHEDULE;
	/**
	 * The selected field survives section switches; init replaces it with the section's first
	 * field when it is not in that section.
	 */
	private String selectedField = "drawTime";
	private EditBox valueBox;
	private Button applyButton;
	private Button refreshButton;
	private int panelLeft;
	private int panelWidth;
	private int editorLeft;
	private int editorWidth;

	public AdminConfigScreen(ForgeClientState state, AdminScreenModel model) {
		super(Component.translatable("screen.calnolio.admin.title"));
		this.state = state;
		this.model = model;
	}

	@Override
	protected void init() {
		// The panel is at least 304 and at most 620 pixels wide. For example, a GUI width of 400
		// gives a 384-pixel panel at left 8.
		panelWidth = Math.min(PANEL_MAX_WIDTH, Math.max(304, width - 16));
		panelLeft = (width - panelWidth) / 2;
		// The list is a third of the panel, clamped to 116 to 164. Continuing the example, 384
		// gives 128, editorLeft 148 and editorWidth max(116, 8 + 384 - 148 - 8) = 236.
		int listWidth = Math.min(FIELD_LIST_WIDTH, Math.max(116, panelWidth / 3));
		editorLeft = panelLeft + listWidth + 12;
		editorWidth = Math.max(116, panelLeft + panelWidth - editorLeft - 8);
		// The last tab takes the remainder of the division so the tabs fill the panel exactly.
		int tabWidth = panelWidth / AdminSection.values().length;
		for (int index = 0; index < AdminSection.values().length; index++) {
			AdminSection candidate = AdminSection.values()[index];
			Component label = Component.translatable(
				"screen.calnolio.admin.section." + candidate.name().toLowerCase());
			if (candidate == section) {
				label = Component.literal("> ").append(label);
			}
			addRenderableWidget(Button.builder(label, button -> {
				section = candidate;
				rebuildWidgets();
			}).bounds(
				panelLeft + index * tabWidth,
				34,
				index == AdminSection.values().length - 1
					? panelWidth - index * tabWidth
					: tabWidth,
				20).build());
		}
		List<String> fields = fieldsFor(section);
		if (!fields.contains(selectedField)) {
			selectedField = fields.get(0);
		}
		int fieldY = 62;
		for (String field : fields) {
			Component label = Component.translatable("screen.calnolio.admin.field." + field);
			if (field.equals(selectedField)) {
				// A selected field shows "* " instead of "> " when it has changes, and an
				// unselected changed field also shows "* ".
				label = Component.literal(model.isChanged(field) ? "* " : "> ").append(label);
			} else if (model.isChanged(field)) {
				label = Component.literal("* ").append(label);
			}
			addRenderableWidget(Button.builder(label, button -> {
				selectedField = field;
				rebuildWidgets();
			}).bounds(panelLeft, fieldY, listWidth, 18).build());
			fieldY += 20;
		}
		// Cyclic fields get a button that steps the model value. Other fields get a text box whose
		// responder writes each edit into the model.
		if (isCyclic(selectedField)) {
			addRenderableWidget(Button.builder(valueComponent(selectedField), button -> {
				model.cycle(selectedField);
				rebuildWidgets();
			}).bounds(editorLeft, 80, editorWidth, 20).build());
		} else {
			valueBox = new EditBox(
				font,
				editorLeft,
				80,
				editorWidth,
				20,
				Component.translatable("screen.calnolio.admin.value"));
			valueBox.setMaxLength(maxLength(selectedField));
			// The value is set before the responder is attached, so filling the box does not call
			// model.set.
			valueBox.setValue(model.rawValue(selectedField));
			valueBox.setResponder(value -> model.set(selectedField, value));
			addRenderableWidget(valueBox);
		}
		int resetLeft = editorLeft;
		int resetWidth = Math.min(104, editorWidth);
		// The blacklist field also gets a browse button, and the reset button shrinks to share the
		// row with it.
		if ("drawItemBlacklist".equals(selectedField)) {
			int browseWidth = Math.max(72, editorWidth / 2);
			addRenderableWidget(Button.builder(
				Component.translatable("screen.calnolio.admin.browse_items"),
				button -> minecraft.setScreen(new ItemListScreen(this, model)))
				.bounds(editorLeft, 104, browseWidth, 18)
				.build());
			resetLeft = editorLeft + browseWidth + 4;
			resetWidth = Math.max(52, editorWidth - browseWidth - 4);
		}
		addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.reset_field"), button -> {
			model.reset(selectedField);
			rebuildWidgets();
		}).bounds(resetLeft, 104, resetWidth, 18).build());
		int actionY = height - 26;
		int gap = 4;
		// Five action buttons share the panel width with 4-pixel gaps; for a 384-pixel panel each
		// is (384 - 16) / 5 = 73. The close button takes the remainder.
		int actionWidth = (panelWidth - gap * 4) / 5;
		refreshButton = addRenderableWidget(Button.builder(
			Component.translatable("screen.calnolio.admin.refresh"),
			button -> {
				// Disabling is immediate feedback only; render sets the active state from
				// model.awaiting() on every frame.
				button.active = false;
				ForgeNetwork.requestAdminConfig();
			})
			.bounds(panelLeft, actionY, actionWidth, 20)
			.build());
		addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.reset_all"), button -> {
			model.resetAll();
			rebuildWidgets();
		}).bounds(panelLeft + actionWidth + gap, actionY, actionWidth, 20).build());
		// The button's label shows the number of changed keys and opens the change preview. Its
		// enabled state is set in render.
		applyButton = addRenderableWidget(Button.builder(
			reviewComponent(),
			button -> minecraft.setScreen(new ChangePreviewScreen(this, model)))
			.bounds(panelLeft + (actionWidth + gap) * 2, actionY, actionWidth, 20)
			.build());
		addRenderableWidget(Button.builder(
			Component.translatable("screen.calnolio.admin.grant"),
			button -> minecraft.setScreen(new ManualDrawScreen(this)))
			.bounds(panelLeft + (actionWidth + gap) * 3, actionY, actionWidth, 20)
			.build());
		addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.close"), button -> onClose())
			.bounds(panelLeft + (actionWidth + gap) * 4, actionY, panelWidth - (actionWidth + gap) * 4, 20)
			.build());
	}

	@Override
	protected void rebuildWidgets() {
		clearWidgets();
		// Clearing the box keeps a stale text box from lingering when the next field is cyclic.
		valueBox = null;
		init();
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The base background is called directly because the renderBackground override below draws
		// nothing.
		super.renderBackground(graphics, mouseX, mouseY, partialTick);
		graphics.fill(
			panelLeft - 4,
			8,
			panelLeft + panelWidth + 4,
			height - 32,
			0xD811151C);
		graphics.fill(
			panelLeft - 4,
			31,
			panelLeft + panelWidth + 4,
			32,
			0xFF39424F);
		graphics.drawString(font, title, panelLeft, 14, 0xFFFFFFFF, false);
		Component revision = Component.translatable(
			"screen.calnolio.admin.revision",
			model.baseRevision());
		// The revision is right-aligned to the panel's edge.
		graphics.drawString(font, revision, panelLeft + panelWidth - font.width(revision), 14, MUTED, false);
		Component fieldTitle = Component.translatable("screen.calnolio.admin.field." + selectedField);
		graphics.drawString(
			font,
			fieldTitle,
			editorLeft,
			64,
			model.isChanged(selectedField) ? ACCENT : 0xFFFFFFFF,
			false);
		renderFieldFeedback(graphics);
		renderDescription(graphics);
		renderStatus(graphics);
		// These are recomputed each frame from the model so they also track changes that do not go
		// through rebuildWidgets.
		applyButton.active = model.canApply();
		applyButton.setMessage(reviewComponent());
		refreshButton.active = !model.awaiting();
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	/** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}

	/**
	 * A field error replaces the context line. The server's value is drawn on its own line below
	 * either way, cut to 42 characters.
	 */
	private void renderFieldFeedback(GuiGraphics graphics) {
		var error = model.error(selectedField).orElse(null);
		if (error != null) {
			drawFirstLine(graphics, errorComponent(error), editorLeft, 128, ERROR, editorWidth);
		} else {
			String context = model.contextValue(selectedField);
			if (!context.isBlank()) {
				drawFirstLine(
					graphics,
					Component.translatable("screen.calnolio.admin.context", context),
					editorLeft,
					128,
					MUTED,
					editorWidth);
			}
		}
		drawFirstLine(
			graphics,
			Component.translatable(
				"screen.calnolio.admin.server_value",
				abbreviate(model.baseValue(selectedField), 42)),
			editorLeft,
			143,
			0xFF788699,
			editorWidth);
	}

	/**
	 * Only one status line is shown, chosen in priority order: saving, rebased, last server
	 * status, validation error count, unsaved change count, and up to date.
	 */
	private void renderStatus(GuiGraphics graphics) {
		Component status;
		int color;
		if (model.awaiting()) {
			status = Component.translatable("screen.calnolio.admin.saving");
			color = ACCENT;
		} else if (model.rebased()) {
			status = Component.translatable("screen.calnolio.admin.rebased");
			color = 0xFF7FD5C8;
		} else if (model.lastStatus() != null) {
			status = Component.translatable(statusKey(model.lastStatus()));
			color = model.lastStatus() == AdminUpdateStatus.APPLIED ? 0xFF72D49B : ERROR;
		} else if (!model.validationErrors().isEmpty()) {
			status = Component.translatable(
				"screen.calnolio.admin.validation_count",
				model.validationErrors().size());
			color = ERROR;
		} else if (!model.changedKeys().isEmpty()) {
			status = Component.translatable("screen.calnolio.admin.unsaved", model.changedKeys().size());
			color = ACCENT;
		} else {
			status = Component.translatable("screen.calnolio.admin.up_to_date");
			color = 0xFF72D49B;
		}
		drawFirstLine(
			graphics,
			status,
			editorLeft,
			Math.max(160, height - 47),
			color,
			editorWidth);
	}

	private void renderDescription(GuiGraphics graphics) {
		// Below 220 pixels of height there is no room, so the description is skipped; otherwise up
		// to three wrapped lines start at y 163.
		if (height < 220) {
			return;
		}
		Component description = Component.translatable(
			"screen.calnolio.admin.description." + selectedField);
		List<FormattedCharSequence> lines = font.split(description, editorWidth);
		int y = 163;
		for (int index = 0; index < Math.min(3, lines.size()); index++) {
			graphics.drawString(font, lines.get(index), editorLeft, y, MUTED, false);
			y += font.lineHeight + 2;
		}
	}

	private Component errorComponent(AdminFormModel.FieldError error) {
		// Server errors carry their message in the detail, so it is shown literally instead of as
		// a translation.
		if ("screen.calnolio.admin.error.server".equals(error.translationKey())) {
			return Component.literal(error.detail());
		}
		return error.detail().isBlank()
			? Component.translatable(error.translationKey())
			: Component.translatable(error.translationKey(), error.detail());
	}

	private Component valueComponent(String field) {
		// The raw value picks the label key; for example, a value of TRUE gives
		// screen.calnolio.admin.value.true.
		String value = model.rawValue(field).toLowerCase();
		return Component.translatable("screen.calnolio.admin.value." + value);
	}

	private Component reviewComponent() {
		return Component.translatable("screen.calnolio.admin.review", model.changedKeys().size());
	}

	private void drawFirstLine(
		GuiGraphics graphics,
		Component component,
		int x,
		int y,
		int color,
		int maxWidth) {
		// Only the first wrapped line is drawn, so longer text is cut at maxWidth.
		List<FormattedCharSequence> lines = font.split(component, maxWidth);
		if (!lines.isEmpty()) {
			graphics.drawString(font, lines.get(0), x, y, color, false);
		}
	}

	private static String statusKey(AdminUpdateStatus status) {
		return switch (status) {
			case APPLIED -> "calnolio.admin.applied";
			case STALE_REVISION -> "calnolio.admin.stale_revision";
			case INVALID -> "calnolio.admin.invalid";
			case DENIED -> "calnolio.admin.denied";
			case PERSISTENCE_FAILED -> "calnolio.admin.persistence_failed";
		};
	}

	/**
	 * Only these three fields use the cycling button instead of a text box.
	 */
	private static boolean isCyclic(String field) {
		return "mobSpawnEnabled".equals(field)
			|| "presentationPolicy".equals(field)
			|| "itemListMode".equals(field);
	}

	private static int maxLength(String field) {
		return switch (field) {
			case "drawItemBlacklist" -> 4096;
			case "loreText" -> 1024;
			case "loreColor" -> 32;
			default -> 64;
		};
	}

	/**
	 * The list order sets the button order and the default field picked when switching sections.
	 */
	static List<String> fieldsFor(AdminSection section) {
		return switch (section) {
			case SCHEDULE -> List.of("drawTime", "drawMean", "drawStdDev");
			case LOOT -> List.of(
				"itemListMode",
				"drawItemBlacklist",
				"loreText",
				"loreColor",
				"enchantLevelMax",
				"potionLevelMax");
			case EVENTS -> List.of(
				"potionChance",
				"mobSpawnChance",
				"mobSpawnMax",
				"mobSpawnEnabled");
			case PRESENTATION -> List.of(
				"presentationPolicy",
				"mobSizeBonusMax",
				"creeperRadiusMax",
				"expLambda");
		};
	}

	/**
	 * Newlines become spaces so the value fits on one line. A longer value keeps maximum - 3
	 * characters plus "...", so a 50-character value with maximum 42 becomes 39 characters plus
	 * "...". At least one character is kept even for tiny maximums.
	 */
	static String abbreviate(String value, int maximum) {
		String singleLine = value.replace('\n', ' ').replace('\r', ' ');
		return singleLine.length() <= maximum
			? singleLine
			: singleLine.substring(0, Math.max(1, maximum - 3)) + "...";
	}

	@Override
	public void onClose() {
		// Closing clears the screen entirely instead of returning to a parent.
		minecraft.setScreen(null);
	}

	@Override
	public boolean isPauseScreen() {
		// Returning false keeps the game running while the screen is open.
		return false;
	}
}
