// Stand-in for Minecraft's Player: profile, inventory, sneaking, messages and dropped items.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Gives a player a profile whose id is its UUID, an inventory, a sneaking flag and a list of
 * dropped stacks.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private Inventory inventory = new Inventory();
    private boolean sneaking;
    /** Stacks this player dropped into the world, newest last. */
    public final List<ItemEntity> dropped = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    @Override
    public Component getName() {
        return Component.literal(profile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** The host hands a client player the inventory the server keeps for it. */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        // The off hand is always empty in this stub, unlike Minecraft's offhand slot.
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : ItemStack.EMPTY;
    }

    public boolean isShiftKeyDown() {
        return sneaking;
    }

    public void setShiftKeyDown(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public ItemEntity drop(ItemStack stack, boolean includeThrower) {
        ItemEntity e = new ItemEntity(stack.copy());
        dropped.add(e);
        stack.setCount(0);
        return e;
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);
}
