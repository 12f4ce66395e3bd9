package org.jalmeza.game.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jalmeza.game.session.SessionManager;

/**
 * The key to the hub: using it opens the hub (or the open session, or a pending invitation), and
 * using it while sneaking opens the wallet. It is never consumed.
 */
public class MasterTokenItem extends Item {

    public MasterTokenItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp) SessionManager.open(sp, sp.isShiftKeyDown());
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }
}
