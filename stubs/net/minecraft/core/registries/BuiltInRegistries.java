// Stand-in for Minecraft's BuiltInRegistries: the item registry, holding a part of the vanilla
// item ids with the names the game shows ("id=Shown_Name" where the name is not the id's words).
package net.minecraft.core.registries;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /**
     * Unlike the game's item registry, nothing else can be registered into this one through the
     * game, and it is never frozen.
     */
    public static final Registry<Item> ITEM = new Registry<>();

    private static final String VANILLA_ITEMS = """
        wooden_sword stone_sword iron_sword golden_sword diamond_sword netherite_sword
        wooden_pickaxe stone_pickaxe iron_pickaxe golden_pickaxe diamond_pickaxe netherite_pickaxe
        wooden_axe stone_axe iron_axe golden_axe diamond_axe netherite_axe
        wooden_shovel stone_shovel iron_shovel golden_shovel diamond_shovel netherite_shovel
        wooden_hoe stone_hoe iron_hoe golden_hoe diamond_hoe netherite_hoe
        bow crossbow arrow spectral_arrow trident mace shield fishing_rod shears flint_and_steel
        compass recovery_compass clock spyglass brush lead name_tag saddle elytra
        leather_helmet=Leather_Cap leather_chestplate=Leather_Tunic leather_leggings=Leather_Pants leather_boots
        chainmail_helmet chainmail_chestplate chainmail_leggings chainmail_boots
        iron_helmet iron_chestplate iron_leggings iron_boots golden_helmet golden_chestplate golden_leggings golden_boots
        diamond_helmet diamond_chestplate diamond_leggings diamond_boots
        netherite_helmet netherite_chestplate netherite_leggings netherite_boots turtle_helmet=Turtle_Shell
        coal charcoal diamond emerald iron_ingot gold_ingot copper_ingot netherite_ingot netherite_scrap
        raw_iron raw_gold raw_copper iron_nugget gold_nugget lapis_lazuli redstone=Redstone_Dust quartz=Nether_Quartz
        amethyst_shard stick string feather flint leather rabbit_hide paper
        book writable_book=Book_and_Quill written_book enchanted_book knowledge_book map=Empty_Map filled_map=Map
        glass_bottle experience_bottle=Bottle_o'_Enchanting bone bone_meal gunpowder slime_ball ender_pearl
        ender_eye=Eye_of_Ender blaze_rod blaze_powder ghast_tear nether_star glowstone_dust clay_ball brick nether_brick
        prismarine_shard prismarine_crystals phantom_membrane honeycomb ink_sac glow_ink_sac turtle_scute
        emerald_block emerald_ore deepslate_emerald_ore diamond_block diamond_ore deepslate_diamond_ore
        iron_block iron_ore gold_block gold_ore coal_ore coal_block lapis_block redstone_block
        bookshelf chiseled_bookshelf lectern enchanting_table crafting_table furnace blast_furnace smoker
        cartography_table fletching_table smithing_table grindstone stonecutter loom composter barrel cauldron
        brewing_stand anvil bell torch lantern chest ender_chest white_wool red_wool blue_wool white_bed red_bed
        oak_log oak_planks spruce_log birch_log cobblestone stone stone_bricks bricks glass sand gravel clay
        terracotta dirt grass_block tnt obsidian netherrack end_stone
        apple golden_apple enchanted_golden_apple bread wheat wheat_seeds carrot golden_carrot potato baked_potato
        beetroot beetroot_soup mushroom_stew rabbit_stew pumpkin pumpkin_pie melon_slice sweet_berries cookie cake
        sugar sugar_cane egg milk_bucket cod=Raw_Cod cooked_cod salmon=Raw_Salmon cooked_salmon tropical_fish
        pufferfish beef=Raw_Beef cooked_beef=Steak porkchop=Raw_Porkchop cooked_porkchop chicken=Raw_Chicken
        cooked_chicken mutton=Raw_Mutton cooked_mutton rabbit=Raw_Rabbit cooked_rabbit rotten_flesh spider_eye
        honey_bottle bucket water_bucket lava_bucket minecart oak_boat white_dye red_dye blue_dye green_dye
        yellow_dye black_dye firework_rocket totem_of_undying heart_of_the_sea nautilus_shell painting item_frame
        flower_pot armor_stand campfire
        """;

    private static final List<String> SMALL_WORDS = List.of("of", "the", "and");

    static {
        for (String entry : VANILLA_ITEMS.trim().split("\\s+")) {
            String[] idAndName = entry.split("=");
            // Names here come from the listed override or from the id's own words, while the game
            // looks each item's name up by its translation key in the active language file.
            String name = idAndName.length > 1 ? idAndName[1].replace('_', ' ') : shownName(idAndName[0]);
            ITEM.register(new Identifier("minecraft", idAndName[0]), new Item(name));
        }
    }

    /** "totem_of_undying" gives "Totem of Undying". */
    private static String shownName(String path) {
        // The game derives no names from ids, so this capitalising rule exists only in the stub.
        return Arrays.stream(path.split("_"))
            .map(word -> SMALL_WORDS.contains(word) ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1))
            .collect(Collectors.joining(" "));
    }

    private BuiltInRegistries() {}
}
