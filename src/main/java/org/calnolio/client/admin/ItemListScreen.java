/*
 * Lets the admin build the drawItemBlacklist setting by toggling entries in a searchable, paged
 * list of every registered item except air. The selection lives only in the model's raw string for
 * that key. It is parsed again on each read and written back sorted and comma-joined on each
 * toggle. Any change of page, selection or search rebuilds the whole widget set by clearing it and
 * running init again. init filters the list, clamps the page and lays out one toggle button per
 * visible row. Search keystrokes only set a flag, and the next tick performs that rebuild.
 */
package org.calnolio.client.admin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ItemListScreen extends Screen {

    private final AdminConfigScreen parent;
    private final AdminScreenModel model;
    /**
     * Loaded once, in the constructor, and not refreshed while the screen is open.
     */
    private final List<ItemEntry> allItems;
    private String query = "";
    /**
     * Kept across rebuilds; the search responder resets it to 0, and init clamps it to the current
     * page count.
     */
    private int page;
    /**
     * Lets the rebuild, which discards and recreates the search box, run on the next tick instead
     * of inside the box's own responder.
     */
    private boolean refreshPending;
    private EditBox searchBox;

    public ItemListScreen(AdminConfigScreen parent, AdminScreenModel model) {
        super(Component.translatable("screen.calnolio.admin.items.title"));
        this.parent = parent;
        this.model = model;
        this.allItems = loadItems();
    }

    @Override
    protected void init() {
        int panelWidth = Math.min(520, width - 24);
        int left = (width - panelWidth) / 2;
        searchBox = new EditBox(font, left, 38, panelWidth, 20,
                Component.translatable("screen.calnolio.admin.items.search"));
        searchBox.setMaxLength(128);
        // The box is recreated on every rebuild, so the typed query is put back here.
        searchBox.setValue(query);
        searchBox.setHint(Component.translatable("screen.calnolio.admin.items.search"));
        searchBox.setResponder(value -> {
            query = value;
            page = 0;
            refreshPending = true;
        });
        addRenderableWidget(searchBox);

        List<ItemEntry> filtered = filteredItems();
        int rows = rowCount();
        // Ceiling division with at least one page: 25 matches at 10 rows gives 3 pages, and 0
        // matches gives 1.
        int pageCount = Math.max(1, (filtered.size() + rows - 1) / rows);
        // Pulls the page back when a narrower filter shrinks the list; for example, page 2 with
        // only 5 matches becomes page 0.
        page = Math.min(page, pageCount - 1);
        int start = page * rows;
        // Parsed once per rebuild, then used for every row's [x] or [ ] marker.
        Set<String> selected = selectedIds();
        for (int row = 0; row < rows && start + row < filtered.size(); row++) {
            ItemEntry entry = filtered.get(start + row);
            String marker = selected.contains(entry.id()) ? "[x] " : "[ ] ";
            String label = marker + entry.name() + "  " + entry.id();
            // The label is shortened by AdminConfigScreen.abbreviate to a limit of 66; clicking
            // the button toggles the full id.
            addRenderableWidget(Button.builder(Component.literal(AdminConfigScreen.abbreviate(label, 66)),
                            button -> toggle(entry.id()))
                    .bounds(left, 64 + row * 22, panelWidth, 20).build());
        }

        int controlsY = height - 28;
        Button previous = addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            page = Math.max(0, page - 1);
            rebuild();
        }).bounds(left, controlsY, 36, 20).build());
        previous.active = page > 0;
        Button next = addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            // pageCount is the value from the init call that built this button; the rebuild
            // computes it again.
            page = Math.min(pageCount - 1, page + 1);
            rebuild();
        }).bounds(left + 40, controlsY, 36, 20).build());
        next.active = page + 1 < pageCount;
        addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.items.clear"), button -> {
                    // An empty string parses to no entries, so every marker turns to [ ].
                    model.set("drawItemBlacklist", "");
                    rebuild();
                })
                .bounds(left + panelWidth - 176, controlsY, 80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.items.done"),
                        button -> onClose())
                .bounds(left + panelWidth - 92, controlsY, 92, 20).build());
        // Set again after each rebuild, so typing keeps going to the new search box.
        setInitialFocus(searchBox);
    }

    @Override
    public void tick() {
        if (refreshPending) {
            // Cleared before rebuilding, so each burst of keystrokes causes one rebuild per tick.
            refreshPending = false;
            rebuild();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 12, 0xFFFFFFFF);
        // Counts parsed entries, which need not match registered items. The third argument is the
        // itemListMode value, lower-cased into a translation key.
        Component summary = Component.translatable("screen.calnolio.admin.items.summary",
                selectedIds().size(), allItems.size(),
                Component.translatable("screen.calnolio.admin.value." + model.rawValue("itemListMode")
                        .toLowerCase(Locale.ROOT)));
        graphics.drawCenteredString(font, summary, width / 2, 25, 0xFFAAB3BF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void toggle(String id) {
        Set<String> selected = selectedIds();
        // add returns false when the id is already present, and in that case the id is removed
        // instead.
        if (!selected.add(id)) selected.remove(id);
        // Written back sorted: toggling c on "b, a" stores "a, b, c".
        model.set("drawItemBlacklist", String.join(", ", selected.stream().sorted().toList()));
        rebuild();
    }

    private Set<String> selectedIds() {
        Set<String> selected = new LinkedHashSet<>();
        // Any run of CR, LF, comma or semicolon splits entries, so "a;; b\nc" gives a, b and c
        // once trimmed. Blank pieces are skipped, and the set merges duplicates while keeping
        // first-seen order.
        for (String value : model.rawValue("drawItemBlacklist").split("[\\r\\n,;]+")) {
            if (!value.isBlank()) selected.add(value.trim());
        }
        return selected;
    }

    private List<ItemEntry> filteredItems() {
        // The lower-cased needle is compared against the id as it is and against the lower-cased
        // display name. An empty needle returns the unfiltered list.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) return allItems;
        return allItems.stream()
                .filter(entry -> entry.id().contains(needle) || entry.name().toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }

    private int rowCount() {
        // Between 4 and 10 rows of 22 pixels; a height of 300 gives (300 - 105) / 22 = 8.
        return Math.max(4, Math.min(10, (height - 105) / 22));
    }

    private void rebuild() {
        clearWidgets();
        init();
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Display names come from each item's default stack, in the client language that is active
     * when the screen is built.
     */
    private static List<ItemEntry> loadItems() {
        List<ItemEntry> entries = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            Item item = BuiltInRegistries.ITEM.get(id);
            if (item == Items.AIR) continue;
            entries.add(new ItemEntry(id.toString(), new ItemStack(item).getHoverName().getString()));
        }
        // Sorted by id string, so the list order and paging don't depend on the order in which the
        // registry iterates.
        entries.sort(Comparator.comparing(ItemEntry::id));
        return List.copyOf(entries);
    }

    private record ItemEntry(String id, String name) {
    }
}
