package org.jalmeza.game.registry;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jalmeza.game.profile.ProfileData;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "game");

    /** Cantidad de tokens del jugador (persistente, copiado al morir). */
    public static final Supplier<AttachmentType<Long>> TOKENS = ATTACHMENTS.register("tokens",
            () -> AttachmentType.builder(() -> 0L).serialize(Codec.LONG).copyOnDeath().build());

    /** Perfil del jugador (XP y estadísticas; el nivel se deriva). Sobrevive la muerte. */
    public static final Supplier<AttachmentType<ProfileData>> PROFILE = ATTACHMENTS.register("profile",
            () -> AttachmentType.builder(() -> ProfileData.EMPTY).serialize(ProfileData.CODEC).copyOnDeath().build());

    private ModAttachments() {}
}
