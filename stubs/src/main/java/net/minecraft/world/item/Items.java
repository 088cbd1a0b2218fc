// Stand-in for Minecraft's Items: a small vanilla set covering each rarity, stack sizes 1/16/64 and damageable items.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Items {
    /**
     * AIR is an ordinary registered item here, while Minecraft registers it as an AirItem tied to
     * the air block.
     */
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item DIRT = register("dirt", new Item.Properties());
    public static final Item OAK_LOG = register("oak_log", new Item.Properties());
    public static final Item TORCH = register("torch", new Item.Properties());
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties());
    public static final Item APPLE = register("apple", new Item.Properties());
    public static final Item BREAD = register("bread", new Item.Properties());
    public static final Item ARROW = register("arrow", new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item ENDER_PEARL = register("ender_pearl", new Item.Properties().stacksTo(16));
    public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
    public static final Item SNOWBALL = register("snowball", new Item.Properties().stacksTo(16));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1));
    public static final Item CAKE = register("cake", new Item.Properties().stacksTo(1));
    public static final Item SADDLE = register("saddle", new Item.Properties().stacksTo(1));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item.Properties().durability(1561));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250));
    public static final Item BOW = register("bow", new Item.Properties().durability(384));
    public static final Item LEATHER_CHESTPLATE = register("leather_chestplate", new Item.Properties().durability(80));
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item FISHING_ROD = register("fishing_rod", new Item.Properties().durability(64));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item NETHER_STAR = register("nether_star", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item HEART_OF_THE_SEA = register("heart_of_the_sea", new Item.Properties().rarity(Rarity.UNCOMMON));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item ELYTRA = register("elytra", new Item.Properties().durability(432).rarity(Rarity.UNCOMMON));
    public static final Item GOLDEN_APPLE = register("golden_apple", new Item.Properties().rarity(Rarity.RARE));
    public static final Item BEACON = register("beacon", new Item.Properties().rarity(Rarity.RARE));
    public static final Item END_CRYSTAL = register("end_crystal", new Item.Properties().rarity(Rarity.RARE));
    public static final Item TRIDENT = register("trident", new Item.Properties().durability(250).rarity(Rarity.RARE));
    public static final Item ENCHANTED_GOLDEN_APPLE = register("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC));
    public static final Item DRAGON_EGG = register("dragon_egg", new Item.Properties().rarity(Rarity.EPIC));
    public static final Item MACE = register("mace", new Item.Properties().durability(500).rarity(Rarity.EPIC));

    private Items() {
    }

    /** Loads this class, which registers the items. */
    public static void bootstrap() {
    }

    private static Item register(String name, Item.Properties properties) {
        // Every entry becomes a plain Item with only stack size, durability and rarity. In
        // Minecraft many of these are subclasses with their own behaviour, such as SwordItem,
        // BowItem and BucketItem, and they carry extra default components such as food or attack
        // damage.
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
