// Stand-in for Minecraft's Villager: its profession and that profession's default trades (a few of
// the game's, "cost [+ cost] > result" a trade).
package net.minecraft.world.entity.npc.villager;

import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private static final Map<String, String> DEFAULT_TRADES = Map.of(
        "farmer", "20 wheat > 1 emerald; 1 emerald > 6 bread",
        "librarian", "24 paper > 1 emerald; 9 emerald > 1 bookshelf",
        "cartographer", "24 paper > 1 emerald; 7 emerald + 1 compass > 1 map",
        "armorer", "15 coal > 1 emerald; 5 emerald > 1 iron_helmet",
        "weaponsmith", "15 coal > 1 emerald; 3 emerald > 1 iron_axe",
        "cleric", "32 rotten_flesh > 1 emerald; 1 emerald > 2 redstone",
        "fisherman", "20 string > 1 emerald; 1 emerald + 6 cod > 6 cooked_cod",
        "fletcher", "32 stick > 1 emerald; 1 emerald > 16 arrow");

    private final VillagerData villagerData;

    public Villager(Level level, String name, ResourceKey<VillagerProfession> profession, double x, double y, double z) {
        super(level, name, x, y, z);
        villagerData = new VillagerData(new Holder<>(profession, new VillagerProfession()));
    }

    public VillagerData getVillagerData() { return villagerData; }

    @Override
    protected void updateTrades() {
        // In this stub, each profession gets the same fixed trades and an unknown profession gets
        // none, while the game draws random trades from the profession's table for each level.
        String trades = DEFAULT_TRADES.get(villagerData.profession().key().identifier().getPath());
        if (trades == null) return;
        for (String trade : trades.split("; ")) {
            String[] costsAndResult = trade.split(" > ");
            String[] costs = costsAndResult[0].split(" \\+ ");
            Optional<ItemCost> costB = costs.length > 1 ? Optional.of(cost(costs[1])) : Optional.empty();
            // Every offer gets 12 uses, 1 xp and a 0.05 multiplier here, while in the game these
            // differ from trade to trade.
            offers.add(new MerchantOffer(cost(costs[0]), costB, cost(costsAndResult[1]).itemStack(), 12, 1, 0.05f));
        }
    }

    private static ItemCost cost(String countAndPath) {
        String[] parts = countAndPath.split(" ");
        return new ItemCost(BuiltInRegistries.ITEM.getOptional(new Identifier("minecraft", parts[1])).orElseThrow(), Integer.parseInt(parts[0]));
    }
}
