// Stand-in for Minecraft's Inventory: 36 slots; every change is reported to the owning player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    /**
     * Minecraft's inventory also has four armor slots and an offhand slot, so its container size
     * is 41, not 36 as in this stub.
     */
    private static final int SIZE = 36;

    public final Player player;
    private final List<ItemStack> items = new ArrayList<>(SIZE);

    public Inventory(Player player) {
        this.player = player;
        for (int slot = 0; slot < SIZE; slot++) {
            items.add(ItemStack.EMPTY);
        }
    }

    public int getContainerSize() {
        return SIZE;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        // Minecraft's setItem just stores the stack; reporting each change to the player is this
        // stub's own.
        ItemStack old = items.set(slot, stack);
        if (!old.isEmpty()) {
            player.onInventoryChanged(old.getItem(), -old.getCount());
        }
        if (!stack.isEmpty()) {
            player.onInventoryChanged(stack.getItem(), stack.getCount());
        }
    }

    // Merges into matching stacks first, then fills empty slots; the given stack keeps what did not fit.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Item item = stack.getItem();
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int slot = 0; slot < SIZE && !stack.isEmpty(); slot++) {
                ItemStack current = items.get(slot);
                if (pass == 0 && !current.isEmpty() && ItemStack.isSameItemSameComponents(current, stack)) {
                    int moved = Math.min(stack.getCount(), current.getMaxStackSize() - current.getCount());
                    if (moved > 0) {
                        current.grow(moved);
                        stack.shrink(moved);
                    }
                } else if (pass == 1 && current.isEmpty()) {
                    items.set(slot, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
                }
            }
        }
        int added = before - stack.getCount();
        if (added > 0) {
            player.onInventoryChanged(item, added);
        }
        return added > 0;
    }

    public int countItem(Item item) {
        int total = 0;
        for (ItemStack stack : items) {
            if (stack.is(item)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }
}
