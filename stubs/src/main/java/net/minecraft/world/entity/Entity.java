// Stand-in for Minecraft's Entity: identity, name, random source and attached data.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

/**
 * Gives an entity its id, level, random source and a map of attachments, each created from its
 * type's default on first read.
 */
public abstract class Entity implements IAttachmentHolder {
    private final UUID uuid;
    private final Level level;
    private final RandomSource random = RandomSource.create();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();

    protected Entity(UUID uuid, Level level) {
        this.uuid = uuid;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public abstract Component getName();

    public RandomSource getRandom() {
        return random;
    }

    /**
     * Always the empty registry access in this stub, not the level's registries as in Minecraft.
     */
    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public void sendSystemMessage(Component message) {
    }

    public boolean hasPermissions(int level) {
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) {
        AttachmentType<T> t = type.get();
        return (T) attachments.computeIfAbsent(t, k -> t.createDefault());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        return (T) attachments.put(type.get(), value);
    }

    /** The host's view of every attachment this entity holds, for saving and copying on death. */
    public Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }
}
