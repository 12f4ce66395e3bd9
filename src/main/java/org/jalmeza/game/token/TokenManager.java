package org.jalmeza.game.token;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.network.SyncBalancePayload;
import org.jalmeza.game.registry.ModAttachments;

/**
 * Token balances and the medium-agnostic unit layer: tokens are an abstract
 * integer balance, converted to world items (the configured unit) on
 * withdraw and back on deposit. Every balance change pushes a SyncBalancePayload.
 */
public final class TokenManager {
    private TokenManager() {}

    public static long get(Player player) {
        return player.getData(ModAttachments.TOKENS);
    }

    public static void set(ServerPlayer player, long value) {
        player.setData(ModAttachments.TOKENS, Math.max(0L, value));
        sync(player);
    }

    public static void add(ServerPlayer player, long delta) {
        set(player, get(player) + delta);
    }

    /** Removes the balance if affordable; reports whether it was. */
    public static boolean take(ServerPlayer player, long amount) {
        if (amount < 0 || get(player) < amount) return false;
        set(player, get(player) - amount);
        return true;
    }

    /** The configured unit item used for deposit/withdraw. */
    public static Item unit(MinecraftServer server) {
        return TokenUnitData.get(server).unit();
    }

    public static void sync(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player,
                new SyncBalancePayload(get(player),
                        BuiltInRegistries.ITEM.getKey(unit(player.getServer()))));
    }

    /** A plain unit stack: right item, no data components / custom names. */
    public static boolean isPlainUnit(ItemStack stack, Item unit) {
        return stack.is(unit) && stack.getComponentsPatch().isEmpty();
    }

    public static int count(Player player, Item unit) {
        int total = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (isPlainUnit(stack, unit)) total += stack.getCount();
        }
        return total;
    }

    /** Converts up to `amount` inventory units into balance. Returns converted count. */
    public static int deposit(ServerPlayer player, int amount) {
        Item unit = unit(player.getServer());
        int n = Math.min(amount, count(player, unit));
        if (n <= 0) return 0;
        int left = n;
        for (ItemStack stack : player.getInventory().items) {
            if (left <= 0) break;
            if (isPlainUnit(stack, unit)) {
                int t = Math.min(left, stack.getCount());
                stack.shrink(t);
                left -= t;
            }
        }
        add(player, n);
        return n;
    }

    /** Converts up to `amount` (clamped to balance) into items; overflow drops. Returns withdrawn count. */
    public static int withdraw(ServerPlayer player, int amount) {
        int n = (int) Math.min(amount, get(player));
        if (n <= 0) return 0;
        Item unit = unit(player.getServer());
        take(player, n);
        int left = n;
        while (left > 0) {
            ItemStack stack = new ItemStack(unit, Math.min(left, unit.getDefaultMaxStackSize()));
            left -= stack.getCount();
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
        return n;
    }

    /** Credits immediately if online, otherwise records it as a pending payout. */
    public static void credit(MinecraftServer server, UUID id, long amount) {
        if (amount <= 0) return;
        ServerPlayer player = server.getPlayerList().getPlayer(id);
        if (player != null) {
            add(player, amount);
        } else {
            PayoutData.get(server).add(id, amount);
        }
    }

    /** Pays out any winnings accumulated while the player was offline. */
    public static void claimPending(ServerPlayer player) {
        long owed = PayoutData.get(player.getServer()).take(player.getUUID());
        if (owed > 0) {
            add(player, owed);
            player.sendSystemMessage(Component.translatable("game.msg.payout", owed));
        }
    }
}
