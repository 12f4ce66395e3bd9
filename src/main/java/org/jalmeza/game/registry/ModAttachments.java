/*
 * Registers five per-player data slots under the "game" namespace: the token balance, the profile,
 * the pass progress map, the tetris data and the arcade data. Each slot has a default-value
 * factory and a codec, so the value is saved with its holder. Each slot is also marked
 * copyOnDeath, so it carries over to the respawned player. The suppliers can be resolved only
 * after the ATTACHMENTS register has run.
 */
package org.jalmeza.game.registry;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jalmeza.game.arcade.ArcadeData;
import org.jalmeza.game.pass.PassProgress;
import org.jalmeza.game.profile.ProfileData;
import org.jalmeza.game.tetris.TetrisData;

public final class ModAttachments {

    private ModAttachments() {}

    /**
     * Deferred register that holds all five types; the supplier fields below are filled from it
     * once registration fires.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "game");

    /**
     * The balance defaults to 0 and is stored as a plain long.
     */
    public static final Supplier<AttachmentType<Long>> TOKENS = ATTACHMENTS.register(
            "tokens",
            () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<ProfileData>> PROFILE = ATTACHMENTS.register(
            "profile",
            () -> AttachmentType.builder(() -> ProfileData.EMPTY)
                    .serialize(ProfileData.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * The default is a new HashMap for each holder, while the other slots all start from a shared
     * EMPTY instance; the map is saved as string keys to PassProgress values.
     */
    public static final Supplier<AttachmentType<Map<String, PassProgress>>> PASSES = ATTACHMENTS.register(
            "passes",
            () -> AttachmentType.<Map<String, PassProgress>>builder(HashMap::new)
                    .serialize(Codec.unboundedMap(Codec.STRING, PassProgress.CODEC))
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<TetrisData>> TETRIS = ATTACHMENTS.register(
            "tetris",
            () -> AttachmentType.builder(() -> TetrisData.EMPTY)
                    .serialize(TetrisData.CODEC)
                    .copyOnDeath()
                    .build());

    public static final Supplier<AttachmentType<ArcadeData>> ARCADE = ATTACHMENTS.register(
            "arcade",
            () -> AttachmentType.builder(() -> ArcadeData.EMPTY)
                    .serialize(ArcadeData.CODEC)
                    .copyOnDeath()
                    .build());
}
