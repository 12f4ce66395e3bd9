package org.jalmeza.game.registry;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jalmeza.game.pass.PassProgress;
import org.jalmeza.game.profile.ProfileData;
import org.jalmeza.game.tetris.TetrisData;

public final class ModAttachments {

    /**
     * Attachment ids live in the "game" namespace; renaming a key orphans the saved data stored
     * under the old one.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "game");

    /** Per-player token balance. */
    @SuppressWarnings("unused")
    public static final Supplier<AttachmentType<Long>> TOKENS = ATTACHMENTS.register("tokens",
            () -> AttachmentType.builder(() -> 0L)
                    .serialize(Codec.LONG)
                    .copyOnDeath()
                    .build());

    /** Per-player account: level XP + lifetime match record. */
    @SuppressWarnings("unused")
    public static final Supplier<AttachmentType<ProfileData>> PROFILE = ATTACHMENTS.register("profile",
            () -> AttachmentType.builder(() -> ProfileData.EMPTY)
                    .serialize(ProfileData.CODEC)
                    .copyOnDeath()
                    .build());

    /** Per-player Pass progress keyed by pass id. Persists across death. */
    @SuppressWarnings("unused")
    public static final Supplier<AttachmentType<Map<String, PassProgress>>> PASSES = ATTACHMENTS.register("passes",
            () -> AttachmentType.<Map<String, PassProgress>>builder(() -> new HashMap<>())
                    .serialize(Codec.unboundedMap(Codec.STRING, PassProgress.CODEC))
                    .copyOnDeath()
                    .build());

    /** Per-player Tetris state. Persists across death. */
    @SuppressWarnings("unused")
    public static final Supplier<AttachmentType<TetrisData>> TETRIS = ATTACHMENTS.register("tetris",
            () -> AttachmentType.builder(() -> TetrisData.EMPTY)
                    .serialize(TetrisData.CODEC)
                    .copyOnDeath()
                    .build());

    /**
     * Holder of static registrations only.
     */
    private ModAttachments() {
    }
}
