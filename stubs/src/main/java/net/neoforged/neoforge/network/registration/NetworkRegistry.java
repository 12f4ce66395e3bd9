// Stand-in for NeoForge's NetworkRegistry: the registered payloads, and the one connection between the integrated
// server and its client. Every payload is encoded and decoded with its codec on the way; handlers and the work they
// enqueue run on the receiving side's main-thread queue, which the host drains between console words and ticks.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import host.Out;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
            boolean toClient, String version) {}

    private static final Map<ResourceLocation, Entry> PAYLOADS = new HashMap<>();
    private static final Deque<Runnable> SERVER_TASKS = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENT_TASKS = new ArrayDeque<>();

    /** The server player whose client is connected, and the client's own player; null when none is. */
    public static ServerPlayer serverSide;
    public static Player clientSide;
    /** When set, each delivered payload prints on the console. */
    public static boolean print;

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
            IPayloadHandler<?> handler, boolean toClient, String version) {
        PAYLOADS.put(type.id(), new Entry(codec, handler, toClient, version));
    }

    /** Sends a payload to the client when {@code target} is the connected player; other players have no client here. */
    public static void toClient(ServerPlayer target, CustomPacketPayload payload) {
        if (target == serverSide && clientSide != null) deliver(payload, true);
    }

    public static void toServer(CustomPacketPayload payload) {
        if (serverSide != null) deliver(payload, false);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toClient) {
        Entry e = PAYLOADS.get(payload.type().id());
        if (e == null || e.toClient() != toClient)
            throw new IllegalStateException("Payload not registered for this direction: " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec) e.codec()).encode(buf, payload);
        CustomPacketPayload received = (CustomPacketPayload) ((StreamCodec) e.codec()).decode(buf);
        Player player = toClient ? clientSide : serverSide;
        Deque<Runnable> queue = toClient ? CLIENT_TASKS : SERVER_TASKS;
        IPayloadContext ctx = new IPayloadContext() {
            public Player player() {
                return player;
            }

            public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> f = new CompletableFuture<>();
                queue.add(() -> {
                    task.run();
                    f.complete(null);
                });
                return f;
            }
        };
        queue.add(() -> {
            if (print) Out.line("[net " + (toClient ? "to " : "from ") + player.getGameProfile().getName() + "] " + received);
            ((IPayloadHandler) e.handler()).handle(received, ctx);
        });
    }

    /** Runs the queued payloads and work of both sides until nothing is left. */
    public static void flush() {
        while (!SERVER_TASKS.isEmpty() || !CLIENT_TASKS.isEmpty()) {
            Runnable r = SERVER_TASKS.isEmpty() ? CLIENT_TASKS.poll() : SERVER_TASKS.poll();
            r.run();
        }
    }

    /** A closed connection drops what was still in flight. */
    public static void disconnect() {
        SERVER_TASKS.clear();
        CLIENT_TASKS.clear();
        serverSide = null;
        clientSide = null;
    }
}
