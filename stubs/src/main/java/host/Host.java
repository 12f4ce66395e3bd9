// The stand-in host's game process: it loads the mod as NeoForge does, runs the integrated server and the client,
// and carries out the console words (see the README). It does the host's part and no more.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Host implements Function<String, Boolean> {
    private final Path runDir;
    private final IEventBus modBus = new EventBus();
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private Set<UUID> ops;

    public Host(Path runDir) throws IOException {
        this.runDir = runDir.toAbsolutePath();
        Files.createDirectories(this.runDir);
        FMLPaths.loadAbsolutePaths(this.runDir);
        loadMod();
        startServer();
    }

    // ---- loading the mod, as NeoForge does ----

    private void loadMod() {
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("No mod on the classpath");
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // Mod and subscriber classes are found by searching each class file's bytes for the
            // annotation descriptor text and then checking by reflection, whereas NeoForge reads
            // annotations from a bytecode scan of the mod file.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(f), StandardCharsets.ISO_8859_1);
                boolean mod = bytes.contains("Lnet/neoforged/fml/common/Mod;");
                boolean sub = bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;");
                if (!mod && !sub) continue;
                String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, Host.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.class)) mods.add(c);
                if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
            }
            Class.forName(Items.class.getName());
            for (Class<?> c : mods) c.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The integrated client is a physical client, so client-only subscribers are registered too.
        for (Class<?> c : subscribers) {
            boolean modBusSubscriber = c.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (modBusSubscriber ? modBus : NeoForge.EVENT_BUS).register(c);
        }
        // RegisterEvent is posted only for the item and attachment type registries, where NeoForge
        // posts it once for every registry.
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    // ---- the integrated server ----

    private Path world() {
        return runDir.resolve("world");
    }

    private void startServer() throws IOException {
        ops = new HashSet<>();
        Path opsFile = world().resolve("ops.txt");
        if (Files.exists(opsFile)) for (String s : Files.readAllLines(opsFile)) if (!s.isBlank()) ops.add(UUID.fromString(s));
        server = new MinecraftServer(world(), ops);
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher, new CommandBuildContext() {}));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        NetworkRegistry.flush();
        Out.line("[server] started on " + world());
    }

    private void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) leave(p);
        save();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        Out.line("[server] stopped");
    }

    private void save() {
        server.overworld().getDataStorage().save();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) savePlayer(p);
        try {
            Files.createDirectories(world());
            List<String> lines = new ArrayList<>();
            for (UUID id : ops) lines.add(id.toString());
            Files.write(world().resolve("ops.txt"), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void tick() {
        server.tickServer();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        NetworkRegistry.flush();
        Minecraft.getInstance().tick();
        ScreenDriver.frame();
        NetworkRegistry.flush();
    }

    // ---- players and their data ----

    private Path playerFile(UUID id) {
        return world().resolve("playerdata").resolve(id + ".dat");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void savePlayer(ServerPlayer p) {
        // Only attachments that have a codec, the main inventory and the held slot are kept,
        // written as SNBT text, whereas Minecraft saves much more player data as compressed binary
        // NBT.
        CompoundTag root = new CompoundTag();
        CompoundTag data = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : p.attachments().entrySet()) {
            Codec codec = e.getKey().codec();
            if (codec == null) continue;
            ((java.util.Optional<Tag>) codec.encodeStart(NbtOps.INSTANCE, e.getValue()).result()).ifPresent(t ->
                    data.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey()).toString(), t));
        }
        root.put("attachments", data);
        ListTag inv = new ListTag();
        List<ItemStack> items = p.getInventory().items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag s = new CompoundTag();
            s.putInt("Slot", i);
            s.putString("id", BuiltInRegistries.ITEM.getKey(items.get(i).getItem()).toString());
            s.putInt("count", items.get(i).getCount());
            s.put("components", items.get(i).getComponentsPatch().asTag());
            inv.add(s);
        }
        root.put("Inventory", inv);
        root.putInt("SelectedItemSlot", p.getInventory().selected);
        try {
            Files.createDirectories(playerFile(p.getUUID()).getParent());
            Files.writeString(playerFile(p.getUUID()), root.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadPlayer(ServerPlayer p) throws IOException, CommandSyntaxException {
        if (!Files.exists(playerFile(p.getUUID()))) return;
        CompoundTag root = TagParser.parseTag(Files.readString(playerFile(p.getUUID()), StandardCharsets.UTF_8));
        CompoundTag data = root.getCompound("attachments");
        for (String key : data.getAllKeys()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.getOptional(ResourceLocation.tryParse(key)).orElse(null);
            if (type == null || type.codec() == null) continue;
            type.codec().parse(NbtOps.INSTANCE, data.get(key)).result().ifPresent(v -> p.attachments().put(type, v));
        }
        ListTag inv = root.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < inv.size(); i++) {
            CompoundTag s = inv.getCompound(i);
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(s.getString("id"))).orElse(Items.AIR);
            ItemStack st = new ItemStack(item, s.getInt("count"));
            st.applyComponents(DataComponentPatch.of(s.getCompound("components")));
            p.getInventory().items.set(s.getInt("Slot"), st);
        }
        p.getInventory().selected = root.getInt("SelectedItemSlot");
    }

    private ServerPlayer clientPlayer() {
        return NetworkRegistry.serverSide;
    }

    /** The client closes its connection: its cached state is dropped, as on leaving a world. */
    private void disconnectClient() {
        if (clientPlayer() == null) return;
        NetworkRegistry.flush();
        Minecraft.getInstance().setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NetworkRegistry.disconnect();
        Minecraft.getInstance().player = null;
    }

    /** The client connects as {@code p}, and the server greets it as it greets every joining connection. */
    private void connectClient(ServerPlayer p) {
        disconnectClient();
        LocalPlayer local = new LocalPlayer(p.getGameProfile());
        // The client player shares the server player's Inventory object, so a change on either
        // side shows on the other at once, while in Minecraft the client holds its own copy that
        // packets keep up to date.
        local.setInventory(p.getInventory());
        local.setShiftKeyDown(p.isShiftKeyDown());
        Minecraft.getInstance().player = local;
        NetworkRegistry.serverSide = p;
        NetworkRegistry.clientSide = local;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
    }

    private void leave(ServerPlayer p) {
        if (p == clientPlayer()) disconnectClient();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        savePlayer(p);
        server.getPlayerList().getPlayers().remove(p);
        Out.line("[server] " + p.getGameProfile().getName() + " left the game");
    }

    // ---- the console ----

    @Override
    public Boolean apply(String line) {
        String[] w = line.split("\\s+");
        String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1).strip();
        try {
            boolean go = word(line, w, rest);
            NetworkRegistry.flush();
            return go;
        } catch (Exception e) {
            Out.line("error: " + e);
            return true;
        }
    }

    private boolean word(String line, String[] w, String rest) throws Exception {
        if (line.startsWith("/")) {
            command(line.substring(1), needPlayer());
            return true;
        }
        ServerPlayer me = clientPlayer();
        switch (w[0]) {
            case "login" -> {
                if (server.getPlayerList().getPlayerByName(rest) != null) {
                    Out.line("error: " + rest + " is already logged in");
                    return true;
                }
                ServerPlayer p = new ServerPlayer(server, rest);
                if (ops.isEmpty()) server.getPlayerList().op(p.getGameProfile());
                loadPlayer(p);
                server.getPlayerList().getPlayers().add(p);
                Out.line("[server] " + rest + " joined the game");
                connectClient(p);
            }
            case "as" -> {
                ServerPlayer p = server.getPlayerList().getPlayerByName(rest);
                if (p == null) Out.line("error: " + rest + " is not logged in");
                else connectClient(p);
            }
            case "logout" -> leave(needPlayer());
            case "give" -> {
                ServerPlayer p = needPlayer();
                Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.tryParse(w[1])).orElse(null);
                if (item == null || item == Items.AIR) {
                    Out.line("error: unknown item " + w[1]);
                    return true;
                }
                int count = w.length > 2 ? Integer.parseInt(w[2]) : 1;
                ItemStack st = new ItemStack(item, count);
                if (!p.getInventory().add(st)) p.drop(st, false);
                Out.line("gave " + count + " " + w[1] + " to " + p.getGameProfile().getName());
            }
            case "hold" -> {
                ServerPlayer p = needPlayer();
                List<ItemStack> items = p.getInventory().items;
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).isEmpty() && items.get(i).getItem().toString().equals(
                            String.valueOf(ResourceLocation.tryParse(w[1])))) {
                        p.getInventory().selected = i;
                        Out.line("holding " + items.get(i));
                        return true;
                    }
                }
                Out.line("error: no " + w[1] + " in the inventory");
            }
            case "sneak" -> {
                ServerPlayer p = needPlayer();
                p.setShiftKeyDown(rest.equals("on"));
                // Sneaking is set on both sides directly here, while in Minecraft the client sends
                // it to the server.
                Minecraft.getInstance().player.setShiftKeyDown(rest.equals("on"));
                Out.line(p.getGameProfile().getName() + (p.isShiftKeyDown() ? " sneaks" : " stands"));
            }
            case "use" -> {
                ServerPlayer p = needPlayer();
                ItemStack held = p.getMainHandItem();
                if (held.isEmpty()) {
                    Out.line("error: nothing in hand");
                    return true;
                }
                LocalPlayer local = Minecraft.getInstance().player;
                // Item.use runs on the client player and then on the server player directly, while
                // in Minecraft the client sends the use to the server as a packet.
                held.getItem().use(local.level(), local, InteractionHand.MAIN_HAND);
                held.getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
            }
            case "inv" -> {
                ServerPlayer p = needPlayer();
                List<ItemStack> items = p.getInventory().items;
                Out.line("[inventory " + p.getGameProfile().getName() + "]");
                for (int i = 0; i < items.size(); i++)
                    if (!items.get(i).isEmpty())
                        Out.line("  " + i + ": " + items.get(i) + (i == p.getInventory().selected ? " (held)" : ""));
            }
            case "creative" -> {
                BuildCreativeModeTabContentsEvent e = modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES));
                Out.line("[creative Tools & Utilities]");
                for (ItemStack st : e.getEntries()) Out.line("  " + st.getItem() + " \"" + st.getHoverName().getString() + "\"");
            }
            case "console" -> command(rest.substring(1), null);
            case "complete" -> {
                String input = line.substring(line.indexOf(' ') + 2);
                List<String> words = new ArrayList<>();
                for (Suggestion s : dispatcher.getCompletionSuggestions(input, new CommandSourceStack(server, needPlayer())).join().getList())
                    words.add(s.getText());
                Out.line("[complete] " + String.join(" ", words));
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                boolean realtime = !"false".equals(System.getProperty("host.realtime"));
                long next = System.nanoTime();
                for (int i = 0; i < n; i++) {
                    tick();
                    next += 50_000_000L;
                    long wait = next - System.nanoTime();
                    if (realtime && wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                }
            }
            case "net" -> NetworkRegistry.print = rest.equals("on");
            case "save" -> {
                save();
                Out.line("[server] saved the world");
            }
            case "restart" -> {
                stopServer();
                startServer();
            }
            case "quit" -> {
                stopServer();
                return false;
            }
            default -> ScreenDriver.run(w, rest);
        }
        return true;
    }

    private ServerPlayer needPlayer() {
        if (clientPlayer() == null) throw new IllegalStateException("no player: login first");
        return clientPlayer();
    }

    private void command(String input, ServerPlayer player) {
        CommandSourceStack source = new CommandSourceStack(server, player);
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(net.minecraft.network.chat.Component.literal(e.getMessage()));
        }
    }
}
