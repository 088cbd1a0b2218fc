/*
 * Lets an admin pick items for the "drawItemBlacklist" setting in the shared AdminScreenModel,
 * from a searchable, paged list of every registered item except air. The item list is read once at
 * construction; each init pass filters it by the current query, clamps the page, and lays out one
 * toggle button per visible row plus paging, clear and done controls. Every change to the query,
 * page or selection is followed by rebuild, which clears all widgets and runs init again, so the
 * layout always reflects the model. Query and page live in fields so they survive those rebuilds.
 */
package org.calnolio.neoforge.client.admin;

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

import org.calnolio.client.admin.AdminScreenModel;

public final class ItemListScreen extends Screen {
    private final AdminConfigScreen parent;
    private final AdminScreenModel model;
    /**
     * Immutable, sorted by id and built once per screen instance, so display names follow the
     * language active when the screen was opened.
     */
    private final List<ItemEntry> allItems;
    /**
     * Raw search text, put back into the new search box on each rebuild so typing is not lost.
     */
    private String query = "";
    private int page;
    /**
     * Set by the search box responder and consumed in tick, so the rebuild happens on the next
     * tick rather than inside the edit box's own callback, which rebuild would remove along with
     * every other widget.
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
        int panelWidth = Math.min(520, this.width - 24);
        int left = (this.width - panelWidth) / 2;
        this.searchBox = new EditBox(this.font, left, 38, panelWidth, 20,
                Component.translatable("screen.calnolio.admin.items.search"));
        this.searchBox.setMaxLength(128);
        this.searchBox.setValue(this.query);
        this.searchBox.setHint(Component.translatable("screen.calnolio.admin.items.search"));
        this.searchBox.setResponder(value -> {
            this.query = value;
            this.page = 0;
            this.refreshPending = true;
        });
        this.addRenderableWidget(this.searchBox);

        List<ItemEntry> filtered = filteredItems();
        int rows = rowCount();
        // Ceiling division with a floor of one page: 25 matches over 10 rows gives (25 + 9) / 10 =
        // 3 pages, and no matches still gives one empty page.
        int pages = Math.max(1, (filtered.size() + rows - 1) / rows);
        // A narrower query can leave the stored page past the end, e.g. page 2 when only one page
        // now matches, so it is pulled back to the last page.
        this.page = Math.min(this.page, pages - 1);
        int start = this.page * rows;
        Set<String> selected = selectedIds();
        for (int row = 0; row < rows && start + row < filtered.size(); row++) {
            ItemEntry entry = filtered.get(start + row);
            // Membership is read from the model on every layout, so a toggle shows as soon as the
            // rebuild that follows it runs.
            String marker = selected.contains(entry.id()) ? "[x] " : "[ ] ";
            String label = marker + entry.name() + "  " + entry.id();
            this.addRenderableWidget(Button.builder(Component.literal(AdminConfigScreen.abbreviate(label, 66)),
                            button -> toggle(entry.id())).bounds(left, 64 + row * 22, panelWidth, 20)
                    .build());
        }

        int controlsY = this.height - 28;
        // Both paging buttons clamp against the page count computed in this pass; if the query
        // changed since then, init clamps the page again on the rebuild that follows.
        Button previous = this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
                    this.page = Math.max(0, this.page - 1);
                    rebuild();
                }).bounds(left, controlsY, 36, 20).build());
        previous.active = this.page > 0;
        Button next = this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
                    this.page = Math.min(pages - 1, this.page + 1);
                    rebuild();
                }).bounds(left + 40, controlsY, 36, 20).build());
        next.active = this.page + 1 < pages;
        this.addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.items.clear"),
                        button -> {
                            // An empty value is read back by selectedIds as an empty set.
                            this.model.set("drawItemBlacklist", "");
                            rebuild();
                        }).bounds(left + panelWidth - 176, controlsY, 80, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.calnolio.admin.items.done"),
                        button -> onClose())
                .bounds(left + panelWidth - 92, controlsY, 92, 20)
                .build());
        this.setInitialFocus(this.searchBox);
    }

    @Override
    public void tick() {
        // Several keystrokes within one tick cause only a single rebuild.
        if (this.refreshPending) {
            this.refreshPending = false;
            rebuild();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
        // The third argument is itself translated, from a key built from the lower-cased
        // "itemListMode" value, so each mode needs its own "screen.calnolio.admin.value." entry.
        Component summary = Component.translatable("screen.calnolio.admin.items.summary",
                selectedIds().size(), this.allItems.size(), Component.translatable(
                        "screen.calnolio.admin.value." + this.model.rawValue("itemListMode")
                                .toLowerCase(Locale.ROOT)));
        graphics.drawCenteredString(this.font, summary, this.width / 2, 25, 0xFFAAB3BF);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /** The background is drawn once, first thing in render; the base render, which draws it too, leaves it out. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    private void toggle(String id) {
        Set<String> selected = selectedIds();
        // Set.add returns false when the id is already present, so one call both detects an
        // existing selection and, through remove, undoes it.
        if (!selected.add(id)) {
            selected.remove(id);
        }
        // Stored sorted and joined with ", " so the value does not depend on click order: toggling
        // "minecraft:stone" into "minecraft:dirt" gives "minecraft:dirt, minecraft:stone".
        this.model.set("drawItemBlacklist", String.join(", ", selected.stream().sorted().toList()));
        rebuild();
    }

    private Set<String> selectedIds() {
        Set<String> selected = new LinkedHashSet<>();
        // Splits on any run of CR, LF, comma or semicolon, so hand-edited values in any of those
        // styles are read; pieces are trimmed, blanks dropped and duplicates collapsed by the set,
        // and an empty value yields an empty set.
        for (String value : this.model.rawValue("drawItemBlacklist").split("[\\r\\n,;]+")) {
            if (!value.isBlank()) {
                selected.add(value.trim());
            }
        }
        return selected;
    }

    private List<ItemEntry> filteredItems() {
        String needle = this.query.trim().toLowerCase(Locale.ROOT);
        if (needle.isEmpty()) {
            // With no query the shared immutable list itself is returned, not a copy.
            return this.allItems;
        }
        return this.allItems.stream()
                .filter(entry -> entry.id().contains(needle)
                        || entry.name().toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }

    private int rowCount() {
        // About one row per 22 pixels of height left after 105 reserved pixels, clamped to 4..10:
        // height 325 gives (325 - 105) / 22 = 10 rows, height 150 gives 2 and is raised to 4.
        return Math.max(4, Math.min(10, (this.height - 105) / 22));
    }

    private void rebuild() {
        // Clearing first keeps init from stacking a second copy of every widget on top of the old
        // ones.
        this.clearWidgets();
        init();
    }

    @Override
    public void onClose() {
        // Returns to the parent admin screen instead of closing all screens, so the edited model
        // stays in view there.
        this.minecraft.setScreen(this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind the screen in single-player.
        return false;
    }

    private static List<ItemEntry> loadItems() {
        List<ItemEntry> entries = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            Item item = BuiltInRegistries.ITEM.get(id);
            // Air is skipped; a stack of it is empty.
            if (item == Items.AIR) {
                continue;
            }
            // Names come from a fresh stack's hover name, rendered to plain text in the current
            // language.
            entries.add(new ItemEntry(id.toString(), new ItemStack(item).getHoverName().getString()));
        }
        entries.sort(Comparator.comparing(ItemEntry::id));
        return List.copyOf(entries);
    }

    private record ItemEntry(String id, String name) {
    }
}
