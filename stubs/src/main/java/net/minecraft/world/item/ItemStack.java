// Stand-in for Minecraft's ItemStack: item, count and data components (the item's defaults plus this stack's
// changes), with NBT save/parse and a network codec that carry the changed components.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    /** Writes count, item id and changed components; an empty stack is refused. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                write(buffer, stack);
            },
            buffer -> {
                ItemStack stack = read(buffer);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            });
    /** Like STREAM_CODEC, but an empty stack travels as a zero count. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
        this.components = new HashMap<>(this.item.components());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    // ---- components

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isDamageableItem() {
        // Minecraft also returns false for a stack that has the unbreakable component; this stub
        // does not check it.
        return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE);
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public boolean isEnchanted() {
        return !getEnchantments().isEmpty();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        set(DataComponents.ENCHANTMENTS, getEnchantments().upgrade(enchantment, level));
    }

    /** The item's rarity, raised one step (common/uncommon to rare, rare to epic) when enchanted. */
    public Rarity getRarity() {
        Rarity base = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (!isEnchanted()) {
            return base;
        }
        return switch (base) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE, EPIC -> Rarity.EPIC;
        };
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** Stand-in tooltip: name in rarity colour, enchantments, dye, lore, then attribute modifiers. */
    public List<Component> getTooltipLines() {
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.empty().append(getHoverName()).withStyle(getRarity().color());
        if (has(DataComponents.CUSTOM_NAME)) {
            name.withStyle(ChatFormatting.ITALIC);
        }
        lines.add(name);
        getEnchantments().entrySet().forEach(entry -> lines.add(Enchantment.getFullname(entry.getKey(), entry.getValue())));
        DyedItemColor dye = get(DataComponents.DYED_COLOR);
        if (dye != null && dye.showInTooltip()) {
            // Minecraft shows the hex colour only in advanced tooltips and otherwise adds a plain
            // "Dyed" line; this stub always shows the colour.
            lines.add(Component.literal(String.format("Color: #%06X", dye.rgb())).withStyle(ChatFormatting.GRAY));
        }
        lines.addAll(getOrDefault(DataComponents.LORE, ItemLore.EMPTY).lines());
        ItemAttributeModifiers modifiers = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (modifiers.showInTooltip()) {
            // Minecraft groups these lines under a header for each slot group and shows weapon
            // damage and speed with the base value added, in dark green; this stub lists each
            // modifier flat.
            for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
                double amount = entry.modifier().amount();
                String number = entry.modifier().operation() == net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE
                        ? format(amount) : format(amount * 100.0D) + "%";
                lines.add(Component.literal((amount >= 0 ? "+" : "") + number + " ").append(entry.attribute().value().getDisplayName())
                        .withStyle(amount >= 0 ? ChatFormatting.BLUE : ChatFormatting.RED));
            }
        }
        return lines;
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100.0D) / 100.0D);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return isSameItem(first, second) && (first.isEmpty() && second.isEmpty() || first.components.equals(second.components));
    }

    // ---- NBT: {id, count, components: {"minecraft:x": value, "!minecraft:y": {}}} (only the changes from the item)

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag patch = writePatch(registries);
        if (!patch.isEmpty()) {
            tag.put("components", patch);
        }
        return tag;
    }

    /** Empty for a non-compound, an unknown item or air, or a count outside 1..99. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag input) {
        if (!(input instanceof CompoundTag tag)) {
            return Optional.empty();
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);
        int count = tag.contains("count", Tag.TAG_ANY_NUMERIC) ? tag.getInt("count") : 1;
        if (item.isEmpty() || item.get() == Items.AIR || count < 1 || count > 99) {
            return Optional.empty();
        }
        ItemStack stack = new ItemStack(item.get(), count);
        stack.readPatch(tag.getCompound("components"), registries);
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    private CompoundTag writePatch(HolderLookup.Provider registries) {
        CompoundTag patch = new CompoundTag();
        Map<DataComponentType<?>, Object> defaults = item.components();
        for (Map.Entry<DataComponentType<?>, Object> entry : components.entrySet()) {
            if (!Objects.equals(defaults.get(entry.getKey()), entry.getValue())) {
                patch.put(entry.getKey().toString(), entry.getKey().save(entry.getValue(), registries));
            }
        }
        for (DataComponentType<?> type : defaults.keySet()) {
            if (!components.containsKey(type)) {
                patch.put("!" + type, new CompoundTag());
            }
        }
        return patch;
    }

    private void readPatch(CompoundTag patch, HolderLookup.Provider registries) {
        for (String key : patch.getAllKeys()) {
            boolean removal = key.startsWith("!");
            ResourceLocation id = ResourceLocation.tryParse(removal ? key.substring(1) : key);
            DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
            if (type == null) {
                continue;
            }
            Object value = removal ? null : type.load(patch.get(key), registries);
            if (removal) {
                components.remove(type);
            } else if (value != null) {
                components.put(type, value);
            }
        }
    }

    // ---- network

    private static void write(RegistryFriendlyByteBuf buffer, ItemStack stack) {
        if (stack.isEmpty()) {
            buffer.writeVarInt(0);
            return;
        }
        buffer.writeVarInt(stack.count);
        // Minecraft sends the item as a registry id number and the changes as a component patch;
        // this stub writes the id as a resource location and the patch as NBT.
        buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        buffer.writeNbt(stack.writePatch(buffer.registryAccess()));
    }

    private static ItemStack read(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        ResourceLocation id = buffer.readResourceLocation();
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
        ItemStack stack = new ItemStack(item, count);
        stack.readPatch(buffer.readNbt(), buffer.registryAccess());
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem());
    }
}
