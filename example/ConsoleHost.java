/*
 * Runs a Forge mod and one integrated server in a single process, driven by typed text lines
 * instead of a window. start() repeats the host's loading sequence: events on the mod and Forge
 * buses, the title screen, then the server, one logged-in player and a client that joins it. run()
 * turns each line into simulated keys, mouse buttons, turns or direct server calls, then advances
 * ticks. Each tick passes client actions to the server, ticks the server, passes its packets back,
 * copies the player and nearby entities into client-side copies, and ticks the client. Everything
 * printed gathers in one buffer as "[kind] text" lines, and each call returns it and empties it.
 */
import com.example.epicclassmod.EpicClassMod;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import io.netty.buffer.Unpooled;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundEntityEventPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.server.ServerLifecycleHooks;
import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent;
import yesman.epicfight.api.data.reloader.SkillManager;
import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.api.forgeevent.SkillBuildEvent;
import yesman.epicfight.api.forgeevent.WeaponCapabilityPresetRegistryEvent;
import yesman.epicfight.main.EpicFightMod;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;
import yesman.epicfight.world.capabilities.item.WeaponCapability;

/**
 * The host's part, as Forge and Minecraft would do it: loads the mod, opens the title screen,
 * starts one server with one player whose client lives in this JVM (as single-player does), and
 * turns typed lines into what that player would do, printing what the player would see.
 */
public final class ConsoleHost {
    /**
     * Passed as the window argument to every key, character and mouse-button call made here.
     */
    private static final long WINDOW = 1L;
    /**
     * The codes keyCode returns for "shift" and "escape"; key() and click() press KEY_SHIFT around
     * a shifted press, and "close" presses KEY_ESCAPE.
     */
    private static final int KEY_SHIFT = 340, KEY_ESCAPE = 256;

    /**
     * Created in start(); nearly every verb reaches the client through it.
     */
    private Minecraft mc;
    private MinecraftServer server;
    /**
     * The current server player; "respawn" and "relog" replace it, and tick() sees the change by
     * comparing it with mirrored.
     */
    private ServerPlayer player;
    /**
     * The one "Dev" profile, reused on each relog, so the player keeps the same UUID.
     */
    private GameProfile profile;
    /**
     * Made fresh on each join; slash lines typed in run() go out through it, and tick() takes the
     * queued commands back from it.
     */
    private ClientPacketListener connection;
    /** The server player the client's LocalPlayer was made for (a respawn makes a new one). */
    private ServerPlayer mirrored;
    /**
     * Client copies of the server's entities, keyed by entity id; mirrorEntities fills it, and a
     * new client level or leave() empties it. The player itself is never stored here.
     */
    private final Map<Integer, Entity> copies = new HashMap<>();
    /**
     * Players added by "join"; collect() prints their messages under their names.
     */
    private final List<ServerPlayer> others = new ArrayList<>();
    /**
     * Compared by identity in noteScreen, so each change of screen is reported once.
     */
    private Screen lastScreen;
    /**
     * Shared by every output path; flush() returns its text and empties it.
     */
    private final StringBuilder out = new StringBuilder();
    private LevelRenderer levelRenderer;
    /**
     * The last sneak and sprint key states applied, so sendInput acts only when a state changes.
     */
    private boolean sneaking, sprinting;
    /** The folder the host runs in; its datapacks/ holds the world's data packs. */
    private final Path runFolder;

    /**
     * The empty path resolves against the working directory.
     */
    public ConsoleHost() { this(Path.of("")); }

    public ConsoleHost(Path runFolder) { this.runFolder = runFolder; }

    /**
     * Prints start()'s output, then runs one line at a time until input ends, printing each line's
     * output as soon as it is returned.
     */
    public static void main(String[] args) throws IOException {
        ConsoleHost host = new ConsoleHost();
        System.out.print(host.start());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) System.out.print(host.run(line));
    }

    // ---- start ----

    /** Loads the mod, opens the title screen, starts the server and logs the player in. */
    public String start() {
        // Vanilla's bootstrap runs first; the mod's construction and the registry events below
        // come after it.
        Bootstrap.bootStrap();
        mc = new Minecraft("Dev");
        levelRenderer = new LevelRenderer(mc);
        // The mod is constructed first, so the mod bus fetched next belongs to it.
        FMLJavaModLoadingContext.constructMod(EpicClassMod.class);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Each mod class carrying @Mod.EventBusSubscriber is registered on the bus named in its
        // annotation; classes without the annotation are skipped.
        for (Class<?> c : modClasses()) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s != null) (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        new EpicFightMod();
        // Registry events are posted before Epic Fight's events, in a fixed order: animations,
        // skills, weapon presets, entity patches.
        GameData.postRegisterEvents();
        modBus.post(new AnimationManager.AnimationRegistryEvent());
        modBus.post(new SkillBuildEvent());
        modBus.post(new WeaponCapabilityPresetRegistryEvent());
        modBus.post(new EntityPatchRegistryEvent());
        // Listeners fill this map, and it is then merged into DefaultAttributes so the types they
        // registered have attribute suppliers.
        var attributes = new HashMap<net.minecraft.world.entity.EntityType<? extends LivingEntity>,
                net.minecraft.world.entity.ai.attributes.AttributeSupplier>();
        modBus.post(new EntityAttributeCreationEvent(attributes));
        DefaultAttributes.SUPPLIERS.putAll(attributes);
        // Configs load before common setup, so setup work can read them.
        ConfigTracker.INSTANCE.loadConfigs();
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        // Work that listeners enqueued during the event runs only after the post returns.
        common.runEnqueuedWork();
        // Registered against mc.f_91066_, the same options object sendInput reads; key() finds
        // mappings only once they are registered.
        modBus.post(new RegisterKeyMappingsEvent(mc.f_91066_));
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        // Overlays are set up with EpicClassMod as the active mod; printHud later picks out
        // overlays by that mod id.
        ModLoadingContext.withActiveMod(EpicClassMod.MODID, GuiOverlayManager::init);
        mc.m_91290_().m_6213_(null);
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runEnqueuedWork();
        modBus.post(new PatchedRenderersEvent.Add(new EntityRendererProvider.Context(mc.m_91290_(), mc.m_167973_())));
        postVillagerTrades();

        // No client level exists yet, which is the case where this call brings up the title
        // screen.
        mc.m_91152_(null); // the title screen
        // Recording the screen here keeps collect() from reporting it a second time.
        noteScreen();
        printScreen();
        // mc.f_91073_ is still null, so tick() takes its client-only branch.
        tick(1); // the client ticks while the title screen shows

        // Built on runFolder, whose datapacks/ folder supplies the world's data packs.
        server = new MinecraftServer(runFolder);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        // Commands are registered as for an integrated server, before the resource reload and
        // ServerStartingEvent.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher(),
                net.minecraft.commands.Commands.CommandSelection.INTEGRATED, null));
        server.reloadResources(); // the data load a server does on start
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        profile = new GameProfile(offlineUuid("Dev"), "Dev");
        server.m_6846_().m_5749_(profile);
        player = login(profile);
        joinClient();
        tick(1);
        return flush();
    }

    /**
     * Lets Forge listeners change vanilla's trade tables. Each profession's per-level arrays are
     * copied into mutable lists, the event is posted, and every list is written back as an array.
     * For example, if level 1 holds 2 listings and a listener adds one, a 3-element array replaces
     * it. Levels a listener adds are written back too.
     */
    private void postVillagerTrades() {
        for (var e : VillagerTrades.f_35627_.entrySet()) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> lists = new Int2ObjectOpenHashMap<>();
            e.getValue().forEach((lvl, arr) -> lists.put((int) lvl, new ArrayList<>(List.of(arr))));
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(lists, e.getKey()));
            lists.forEach((lvl, l) -> e.getValue().put((int) lvl, l.toArray(new VillagerTrades.ItemListing[0])));
        }
    }

    /** Every class of the mod, found where EpicClassMod was loaded from (a folder or a jar). */
    private static List<Class<?>> modClasses() {
        List<String> names = new ArrayList<>();
        try {
            // The class file's own URL shows whether the mod was loaded from a jar or from a
            // folder.
            URL url = EpicClassMod.class.getResource("EpicClassMod.class");
            String pkg = EpicClassMod.class.getPackageName().replace('.', '/');
            // From a jar, the entry names already have the form "com/example/.../X.class".
            if ("jar".equals(url.getProtocol())) {
                ((JarURLConnection) url.openConnection()).getJarFile().stream().map(e -> e.getName())
                        .filter(n -> n.startsWith(pkg) && n.endsWith(".class")).forEach(names::add);
            } else {
                // The class file's parent is its package folder. Climbing one more level per
                // package segment reaches the classes root: with "com/example/epicclassmod" (3
                // segments), ".../classes/com/example/epicclassmod" climbs to ".../classes".
                Path root = new File(url.toURI()).toPath().getParent();
                for (int i = pkg.split("/").length; i > 0; i--) root = root.getParent();
                // A final copy of root, for use inside the lambda.
                Path base = root;
                try (Stream<Path> files = Files.walk(base.resolve(pkg))) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> names.add(base.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
            // Sorting fixes the order classes are registered in, whatever the order of the jar or
            // the folder walk.
            Collections.sort(names);
            List<Class<?>> out = new ArrayList<>();
            for (String n : names) {
                // Strips ".class" (6 characters) and loads without initializing, so static
                // initializers don't run merely because the class was listed. Nested classes
                // appear with '$' in their names.
                out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, EpicClassMod.class.getClassLoader()));
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("cannot list the mod's classes", e);
        }
    }

    /**
     * A name-based UUID built from "OfflinePlayer:" plus the name, the same scheme Minecraft uses
     * in offline mode, so a given name always gets the same UUID.
     */
    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins the server at the world spawn (or where it logged out). */
    private ServerPlayer login(GameProfile who) {
        ServerLevel level = server.m_129783_();
        ServerPlayer sp = new ServerPlayer(server, level, who);
        BlockPos spawn = level.m_220360_();
        // Adding 0.5 on x and z puts the player in the middle of the spawn block rather than on
        // its corner.
        sp.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0.0F, 0.0F);
        new ServerGamePacketListenerImpl(server, new Connection(), sp);
        server.m_6846_().placeNewPlayer(sp);
        return sp;
    }

    /** The client joins the world the player is in, as single-player does. */
    private void joinClient() {
        // Each join gets a new listener; the listener from any earlier join is simply dropped.
        connection = new ClientPacketListener();
        mc.setConnection(connection);
        // The client's player list is given every player already on the server, including ones
        // added by "join".
        for (ServerPlayer sp : server.m_6846_().m_11314_()) connection.addPlayer(sp.m_36316_());
        mc.f_91072_ = new MultiPlayerGameMode();
        // There is no earlier LocalPlayer, so no Clone event is posted.
        newClientPlayer(null);
        ClientCommandHandler.init();
        // Posted only after the LocalPlayer and game mode exist, so listeners can reach both.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(mc.f_91072_, mc.f_91074_, player.f_8906_.f_9742_));
        // A client level now exists, so the call that showed the title screen in start() now
        // leaves no screen open.
        mc.m_91152_(null);
    }

    /** A new client level and LocalPlayer for the current server player (join, respawn, dimension change). */
    private void newClientPlayer(LocalPlayer old) {
        ServerLevel level = player.m_284548_();
        // The client level is kept unless none exists or the player's dimension has changed. A new
        // level shares its blocks with the server level, and the old copies are dropped because
        // they lived in the old level.
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != level.m_46472_()) {
            ClientLevel cl = new ClientLevel(level.m_46472_());
            cl.shareBlocksWith(level);
            mc.f_91073_ = cl;
            copies.clear();
        }
        LocalPlayer lp = new LocalPlayer(mc, mc.f_91073_, connection, profile);
        // The same entity id and UUID as the server player, so packets about that id reach this
        // LocalPlayer through clientEntity.
        lp.m_20234_(player.m_19879_());
        lp.m_20084_(player.m_20148_());
        lp.m_108648_(server.m_129944_(profile));
        // On a respawn or dimension change, the old LocalPlayer is removed and its selected hotbar
        // slot carries over.
        if (old != null) {
            old.m_146870_();
            lp.m_150109_().f_35977_ = old.m_150109_().f_35977_;
        }
        mc.f_91074_ = lp;
        mirrored = player;
        // The player's state is copied before the LocalPlayer is added to the level, so it enters
        // at the server position.
        mirrorPlayer();
        mc.f_91073_.m_7967_(lp);
        if (old != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.Clone(mc.f_91072_, old, lp, player.f_8906_.f_9742_));
    }

    // ---- the tick ----

    /**
     * One game tick: client-to-server packets, the server tick, server-to-client packets, the
     * player mirrored to its client, then the client tick.
     */
    private void tick(int n) {
        // Each tick follows the order below; swapping the server tick with the packet steps would
        // deliver input or output a tick late.
        for (int i = 0; i < n; i++) {
            // With no client level (title screen, or after leave()) there is no server side to
            // run, so only the client ticks and output is gathered.
            if (mc.f_91073_ == null) { mc.m_91398_(); collect(); continue; } // on the title screen only the client ticks
            // Attacks, uses and menu clicks queued by the last client tick reach the server before
            // it ticks.
            for (MultiPlayerGameMode.ServerboundAction a : mc.f_91072_.takeServerbound()) apply(a);
            for (String command : connection.takeCommands()) runCommand(player, command);
            sendInput();
            NetworkRegistry.deliverToServer(player);
            server.tick();
            NetworkRegistry.deliverToClient(player);
            for (Packet<?> p : player.f_8906_.drainSent()) receive(p);
            // A respawn puts a new ServerPlayer in player, and a portal moves it to another level;
            // either way the client's player and level are rebuilt.
            if (mirrored != player || mc.f_91073_.m_46472_() != player.m_9236_().m_46472_()) newClientPlayer(mc.f_91074_);
            mirrorPlayer();
            mirrorEntities();
            // The camera is set up from the LocalPlayer before the client tick, as if a frame had
            // just been drawn.
            mc.f_91063_.m_109153_().setup(mc.f_91074_, 1.0F); // the frame drawn before the client tick: its camera
            mc.m_91398_();
            collect();
        }
    }

    /** What the client asked the server to do with the player's hands and menus. */
    private void apply(MultiPlayerGameMode.ServerboundAction a) {
        ServerGamePacketListenerImpl c = player.f_8906_;
        switch (a.kind()) {
            // Holding an Epic Fight weapon, an attack asks the basic attack skill to run, with an
            // empty buffer and whatever entity id was given. Otherwise an attack is passed on only
            // when it has a target: a negative id means none, and nothing is sent.
            case ATTACK -> {
                // Epic Fight weapons attack through the basic attack skill (its combo animations).
                if (EpicFightCapabilities.getItemStackCapability(player.m_21205_()) instanceof WeaponCapability) {
                    EpicFightCapabilities.getEntityPatch(player, ServerPlayerPatch.class)
                            .getSkill(SkillManager.getSkill("epicfight:basic_attack"))
                            .requestExecute(new FriendlyByteBuf(Unpooled.buffer()));
                } else if (a.entityId() >= 0) {
                    c.handleAttack(a.entityId());
                }
            }
            case INTERACT -> c.handleInteract(a.entityId(), a.hand());
            case USE_ITEM_ON -> c.handleUseItemOn(a.hand(), a.hit());
            case USE_ITEM -> c.handleUseItem(a.hand());
            case RELEASE_USE_ITEM -> c.handleReleaseUseItem();
            case CONTAINER_CLICK -> c.handleContainerClick(a.containerId(), a.slot(), a.button(), a.quickMove());
            case CONTAINER_CLOSE -> c.handleContainerClose(a.containerId());
        }
    }

    /** Sneak and sprint, sent when their keys change (vanilla's player command packets). */
    private void sendInput() {
        // Key state is read from the sneak and sprint mappings. Only a change is applied, to the
        // server player and the LocalPlayer alike, so a held key acts once.
        boolean sneak = mc.f_91066_.f_92090_.m_90857_(), sprint = mc.f_91066_.f_92091_.m_90857_();
        if (sneak != sneaking) { player.m_20260_(sneak); mc.f_91074_.m_20260_(sneak); sneaking = sneak; }
        if (sprint != sprinting) { player.m_6858_(sprint); mc.f_91074_.m_6858_(sprint); sprinting = sprint; }
    }

    /** A vanilla packet for the player's client. */
    private void receive(Packet<?> p) {
        // Only these three packet kinds are handled; any other packet is dropped. Packets for ids
        // with no client entity are ignored.
        if (p instanceof ClientboundEntityEventPacket e) {
            Entity target = clientEntity(e.entityId());
            if (target != null) target.m_7822_(e.m_132100_());
        } else if (p instanceof ClientboundUpdateAttributesPacket a && clientEntity(a.m_133588_()) instanceof LivingEntity le) {
            for (AttributeInstance inst : a.m_133591_()) copyAttribute(inst, le);
        } else if (p instanceof ClientboundSoundPacket s) {
            // The sound is played in the client level at the packet's position.
            mc.f_91073_.m_7785_(s.x(), s.y(), s.z(), s.sound(), s.source(), s.volume(), s.pitch(), false);
        }
    }

    /**
     * The player's own id maps to the LocalPlayer, since copies never holds it. An id with no copy
     * gives null.
     */
    private Entity clientEntity(int id) {
        return id == player.m_19879_() ? mc.f_91074_ : copies.get(id);
    }

    /**
     * Runs a command as the given player: that player is the source entity, its position and level
     * are used, and its profile name is the source name. Callers pass the text with its "/"
     * already removed.
     */
    private void runCommand(ServerPlayer sp, String command) {
        CommandSourceStack source = new CommandSourceStack(sp::m_213846_, sp.m_20182_(), sp.m_284548_(),
                server.m_129944_(sp.m_36316_()), sp.m_36316_().getName(), server, sp);
        server.m_129892_().performPrefixedCommand(source, command);
    }

    // ---- the client's view ----

    /** What vanilla sends a client about its own player; persistent data is never sent. */
    private void mirrorPlayer() {
        LocalPlayer lp = mc.f_91074_;
        copyEntity(player, lp);
        Inventory from = player.m_150109_(), to = lp.m_150109_();
        // Stacks are compared slot by slot with m_41728_, and only those that differ are replaced
        // with copies.
        for (int i = 0; i < from.m_6643_(); i++) {
            // An unchanged stack keeps its client object, so an item in use stays the same stack.
            if (!ItemStack.m_41728_(from.m_8020_(i), to.m_8020_(i))) to.m_6836_(i, from.m_8020_(i).m_41777_());
        }
        to.f_35977_ = from.f_35977_;
        lp.f_36078_ = player.f_36078_;
        lp.f_36079_ = player.f_36079_;
        lp.f_36080_ = player.f_36080_;
        // Four ability fields, copied one by one.
        lp.m_150110_().f_35934_ = player.m_150110_().f_35934_;
        lp.m_150110_().f_35935_ = player.m_150110_().f_35935_;
        lp.m_150110_().f_35936_ = player.m_150110_().f_35936_;
        lp.m_150110_().f_35937_ = player.m_150110_().f_35937_;
        // The game type is chosen in order: a spectator check first, then creative, otherwise
        // survival.
        lp.setGameMode(player.m_5833_() ? GameType.SPECTATOR : player.m_7500_() ? GameType.CREATIVE : GameType.SURVIVAL);
        mc.f_91073_.setGameTime(player.m_9236_().m_46467_());
        mc.f_91073_.m_8615_(player.m_9236_().m_46468_());
        // The open container screen is updated only if its menu's f_38840_ matches the server
        // player's current menu. Slots are copied up to the shorter of the two lists: a client
        // menu of 46 slots against a server menu of 45 gets 45. The carried stack is copied as
        // well.
        if (mc.f_91080_ instanceof AbstractContainerScreen<?> screen
                && screen.m_6262_().f_38840_ == player.f_36096_.f_38840_) {
            var menu = screen.m_6262_();
            for (int i = 0; i < Math.min(menu.f_38839_.size(), player.f_36096_.f_38839_.size()); i++) {
                menu.f_38839_.get(i).m_5852_(player.f_36096_.f_38839_.get(i).m_7993_().m_41777_());
            }
            menu.m_142503_(player.f_36096_.m_142621_().m_41777_());
        }
    }

    /** The other entities of the player's level, as a client tracking them sees them. */
    private void mirrorEntities() {
        ClientLevel cl = mc.f_91073_;
        // Keyed by entity id, holding each copy seen this tick; it ends up replacing the tracked
        // set.
        Map<Integer, Entity> seen = new LinkedHashMap<>();
        for (Entity e : player.m_284548_().m_8583_()) {
            if (e == player) continue;
            Entity copy = copies.get(e.m_19879_());
            // A copy is made when none exists or the last one was removed. Players get a
            // RemotePlayer with their profile; other entities are built from their type in the
            // client level, and a type that builds nothing is skipped for this tick.
            if (copy == null || copy.m_213877_()) {
                copy = e instanceof Player p ? new RemotePlayer(cl, p.m_36316_()) : e.m_6095_().m_20615_(cl);
                if (copy == null) continue;
                copy.m_20234_(e.m_19879_());
                copy.m_20084_(e.m_20148_());
                copyEntity(e, copy);
                cl.m_7967_(copy);
                // Printed only when a copy is first made, with the entity id, the registry name of
                // its type and its position to one decimal.
                say("entity", e.m_19879_() + " " + net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())
                        + String.format(" at %.1f %.1f %.1f", e.m_20185_(), e.m_20186_(), e.m_20189_()));
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, e)); // the server starts sending it
            }
            // Runs every tick for every entity, so a new copy is filled in twice in its first
            // tick.
            copyEntity(e, copy);
            seen.put(e.m_19879_(), copy);
        }
        // Copies whose entity is no longer in the player's level get StopTracking, are removed
        // from the client level and are dropped from the map.
        for (Iterator<Map.Entry<Integer, Entity>> it = copies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Entity> c = it.next();
            if (!seen.containsKey(c.getKey())) {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, c.getValue()));
                c.getValue().m_146870_();
                it.remove();
            }
        }
        copies.putAll(seen);
    }

    /**
     * Copies position, rotations, head rotation, motion and the flags after them, then the
     * m_20088_ data as a whole.
     */
    private void copyEntity(Entity from, Entity to) {
        to.m_6034_(from.m_20185_(), from.m_20186_(), from.m_20189_());
        to.m_146922_(from.m_146908_());
        to.m_146926_(from.m_146909_());
        to.m_5616_(from.m_6080_());
        to.m_20256_(from.m_20184_());
        to.m_6853_(from.m_20096_());
        to.m_20225_(from.m_20145_());
        to.m_6593_(from.m_7770_());
        to.m_20088_().copyFrom(from.m_20088_());
        // Vanilla syncs a dropped item's stack; without it the client copy is empty and vanishes.
        if (from instanceof net.minecraft.world.entity.item.ItemEntity a && to instanceof net.minecraft.world.entity.item.ItemEntity b
                && !ItemStack.m_41728_(a.m_32055_(), b.m_32055_())) b.m_32045_(a.m_32055_().m_41777_());
        // For living entities, attributes, the value from m_21223_ and f_20883_ are copied.
        // Equipment is copied only into copies that aren't players, and only for slots whose
        // stacks differ.
        if (from instanceof LivingEntity a && to instanceof LivingEntity b) {
            for (AttributeInstance inst : a.m_21204_().m_22170_()) copyAttribute(inst, b);
            b.m_21153_(a.m_21223_());
            b.f_20883_ = a.f_20883_;
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (!(b instanceof Player) && !ItemStack.m_41728_(a.m_6844_(slot), b.m_6844_(slot)))
                    b.m_8061_(slot, a.m_6844_(slot).m_41777_());
            }
            // Effects the source lacks are taken off the copy. The loop runs over a snapshot
            // because removing changes the copy's collection.
            for (MobEffectInstance inst : List.copyOf(b.m_21220_())) {
                if (!a.m_21023_(inst.m_19544_())) b.m_21195_(inst.m_19544_());
            }
            for (MobEffectInstance inst : a.m_21220_()) {
                MobEffectInstance mine = b.m_21124_(inst.m_19544_());
                // An effect is added when the copy lacks it, or when either of the two compared
                // values differs; the new instance is a copy, so no instance is shared between
                // entities.
                if (mine == null || mine.m_19557_() != inst.m_19557_() || mine.m_19564_() != inst.m_19564_())
                    b.m_7292_(new MobEffectInstance(inst));
            }
        }
    }

    /**
     * Makes the target's instance of an attribute match the source's: it copies the base value,
     * removes modifiers whose id the source lacks, then adds those the target lacks. With a target
     * holding {a, b} and a source holding {b, c}, a is removed and c is added. A target without
     * the attribute is left as it is.
     */
    private static void copyAttribute(AttributeInstance from, LivingEntity to) {
        AttributeInstance mine = to.m_21051_(from.m_22099_());
        if (mine == null) return;
        mine.m_22100_(from.m_22115_());
        for (AttributeModifier m : mine.m_22122_()) if (from.m_22111_(m.m_22209_()) == null) mine.m_22120_(m.m_22209_());
        for (AttributeModifier m : from.m_22122_()) if (mine.m_22111_(m.m_22209_()) == null) mine.m_22118_(m);
    }

    // ---- what the player sees ----

    private void collect() {
        // Output is gathered in a fixed order: server messages, client messages, messages for
        // other players (labelled by their names), sounds started, then any change of screen.
        if (player != null) for (ServerPlayer.Message m : player.drainMessages()) say(m.actionBar() ? "actionbar" : "chat", m.text().getString());
        if (mc.f_91074_ != null) for (LocalPlayer.ClientMessage m : mc.f_91074_.takeMessages()) say(m.actionBar() ? "actionbar" : "chat", m.message().getString());
        for (ServerPlayer o : others) for (ServerPlayer.Message m : o.drainMessages()) say(o.m_36316_().getName(), m.text().getString());
        for (ResourceLocation sound : mc.m_91106_().takeStarted()) say("sound", sound.toString());
        noteScreen();
    }

    private void noteScreen() {
        if (mc.f_91080_ == lastScreen) return;
        lastScreen = mc.f_91080_;
        say("screen", lastScreen == null ? "closed" : lastScreen.getClass().getSimpleName());
    }

    private void say(String kind, String text) {
        out.append('[').append(kind).append("] ").append(text).append('\n');
    }

    private String flush() {
        String s = out.toString();
        out.setLength(0);
        return s;
    }

    private void printScreen() {
        // With no screen open, only a marker line is written.
        if (mc.f_91080_ == null) { out.append("(no screen)\n"); return; }
        printDrawn(drawScreen(mc.f_91067_.x(), mc.f_91067_.y()));
    }

    /** One frame of the open screen with the pointer at (x, y); the strings it drew. */
    private List<Font.DrawnText> drawScreen(double x, double y) {
        // Draws a single frame at the given pointer position through Forge's hook, then takes the
        // strings the font recorded.
        ForgeHooksClient.drawScreen(mc.f_91080_, new GuiGraphics(mc, mc.m_91269_().m_110104_()), (int) x, (int) y, 1.0F);
        return mc.f_91062_.takeDrawn();
    }

    /** One frame: the level (name tags over the entities), then the HUD; the mod's overlays that drew are named. */
    private void printHud() {
        // The level is rendered first, so name tags appear before the HUD's strings.
        levelRenderer.renderLevel(new PoseStack(), 1.0F);
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        mc.f_91065_.m_280421_(g, 1.0F);
        printDrawn(mc.f_91062_.takeDrawn());
        StringBuilder drew = new StringBuilder();
        // Only overlays in the EpicClassMod.MODID namespace are listed, by path; the line is left
        // out when none of them drew.
        for (NamedGuiOverlay o : ((ForgeGui) mc.f_91065_).drewLastFrame())
            if (o.id().m_135827_().equals(EpicClassMod.MODID)) drew.append(' ').append(o.id().m_135815_());
        if (drew.length() > 0) out.append("  [overlays]").append(drew).append('\n');
    }

    /** The strings drawn this frame; outline copies of one string are printed once. */
    private void printDrawn(List<Font.DrawnText> drawn) {
        // A string counts as a copy when one of the previous 9 entries has the same text within 2
        // pixels on both axes. "Hi" drawn at (10,10) and then at (11,10) and (9,10) prints once.
        // Blank strings are skipped.
        for (int i = 0; i < drawn.size(); i++) {
            Font.DrawnText d = drawn.get(i);
            boolean copy = false;
            for (int j = Math.max(0, i - 9); j < i && !copy; j++) {
                copy = drawn.get(j).text().equals(d.text()) && Math.abs(drawn.get(j).x() - d.x()) <= 2
                        && Math.abs(drawn.get(j).y() - d.y()) <= 2;
            }
            if (!copy && !d.text().isBlank()) out.append("  ").append(d.text()).append('\n');
        }
    }

    // ---- the verbs ----

    /** Runs one typed line and returns what it printed. */
    public String run(String line) {
        // Reloads config files changed since the previous line, so an edit takes effect before the
        // line runs.
        ConfigTracker.INSTANCE.reloadChanged(); // a config file edited since the last line
        line = line.trim();
        // An empty line returns at once: no tick and no gathering of output.
        if (line.isEmpty()) return "";
        String[] w = line.split("\\s+");
        // A bad number, a missing argument or a failure inside a verb becomes an "error:" line,
        // and output is still gathered afterwards.
        try {
            switch (w[0]) {
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "key" -> key(w[1], w.length > 2 ? w[2] : "");
                case "use" -> use(w.length > 2 && w[1].equals("hold") ? Integer.parseInt(w[2]) : 1);
                case "attack" -> attack(w.length > 1 ? Integer.parseInt(w[1]) : -1);
                // Sets the server's selected slot directly; the tick's mirror carries it to the
                // client.
                case "slot" -> { player.m_150109_().f_35977_ = Integer.parseInt(w[1]); tick(1); }
                case "look" -> { look(w); tick(1); }
                case "click" -> click(w);
                // Drops the leading "type" and sends each remaining character as a character event
                // with no modifiers and no tick.
                case "type" -> { for (char ch : line.substring(4).trim().toCharArray()) mc.f_91068_.m_90889_(WINDOW, ch, 0); }
                case "close" -> { keyPress(KEY_ESCAPE, 0); tick(1); }
                case "screen" -> printScreen();
                case "hud" -> printHud();
                // Only player is replaced here; the tick notices that it differs from mirrored and
                // rebuilds the client player.
                case "respawn" -> { player = server.m_6846_().m_11236_(player, false); tick(1); }
                case "die" -> { player.m_6074_(); tick(1); }
                case "relog" -> relog();
                case "title" -> { if (mc.f_91073_ != null) leave(); mc.m_91152_(null); tick(1); } // quit to the title screen; relog plays again
                case "dimension" -> { dimension(w[1]); tick(1); }
                case "join" -> join(w[1]);
                // Passes the name and whatever follows it: "as Bob /say hi" passes "Bob" and "/say
                // hi".
                case "as" -> as(w[1], line.substring(line.indexOf(w[1]) + w[1].length()).trim());
                default -> {
                    // The command goes out through the client connection, and the tick that
                    // follows hands it to the server through takeCommands.
                    if (line.startsWith("/")) {
                        connection.m_246623_(line.substring(1));
                        tick(1);
                    } else {
                        out.append("unknown: ").append(w[0]).append('\n');
                    }
                }
            }
        } catch (RuntimeException e) {
            out.append("error: ").append(e).append('\n');
        }
        collect();
        return flush();
    }

    /** key NAME|KEY [hold|release]: a press (and release) of a key mapping or a key. */
    private void key(String name, String mode) {
        // A named key (enter, right...) is that key, not the mapping whose name ends with it (key.right).
        KeyMapping mapping = name.length() > 1 && keyCodeOrNone(name) >= 0 ? null : KeyMapping.find(name);
        // A mapping uses its bound key code; anything else must be a key name or a single
        // character.
        int code = mapping != null ? mapping.getKey().m_84873_() : keyCode(name);
        // A mapping bound with a shift modifier is sent with modifier bit 1, and shift is pressed
        // first.
        int mods = mapping != null && mapping.getKeyModifier() == KeyModifier.SHIFT ? 1 : 0;
        // Modes: an empty mode gives press, tick, release, tick; "hold" gives only the press, with
        // no tick; "release" gives only the release, then a tick.
        if (mods != 0 && !mode.equals("release")) keyPress(KEY_SHIFT, 0);
        if (!mode.equals("release")) keyPress(code, mods);
        if (mode.isEmpty()) tick(1);
        if (!mode.equals("hold")) keyRelease(code, mods);
        if (!mode.equals("hold")) { if (mods != 0) keyRelease(KEY_SHIFT, 0); tick(1); }
    }

    /**
     * Returns -1 for a name keyCode rejects, so key() falls back to a mapping.
     */
    private static int keyCodeOrNone(String name) {
        try { return keyCode(name); } catch (IllegalArgumentException e) { return -1; }
    }

    /**
     * Single characters are upper-cased, so "e" gives 'E', which is 69; any other name longer than
     * one character is rejected.
     */
    private static int keyCode(String name) {
        return switch (name.toLowerCase()) {
            case "enter" -> 257; case "escape", "esc" -> KEY_ESCAPE; case "tab" -> 258; case "backspace" -> 259;
            case "right" -> 262; case "left" -> 263; case "down" -> 264; case "up" -> 265;
            case "space" -> 32; case "shift" -> KEY_SHIFT; case "control", "ctrl" -> 341;
            default -> {
                if (name.length() != 1) throw new IllegalArgumentException("no key " + name);
                yield Character.toUpperCase(name.charAt(0));
            }
        };
    }

    /**
     * Action 1 is a press and action 0 a release; the scancode is 0 in both.
     */
    private void keyPress(int code, int mods) { mc.f_91068_.m_90893_(WINDOW, code, 0, 1, mods); }

    private void keyRelease(int code, int mods) { mc.f_91068_.m_90893_(WINDOW, code, 0, 0, mods); }

    /** use [hold N]: the use button held for N ticks, on what the player looks at. */
    private void use(int ticks) {
        // Button 1 goes down, stays down for the given number of ticks, then comes up, followed by
        // two more ticks: "use hold 20" takes 22 ticks in all.
        mc.f_91067_.m_91530_(WINDOW, 1, 1, 0);
        tick(ticks);
        mc.f_91067_.m_91530_(WINDOW, 1, 0, 0);
        tick(2);
    }

    /** attack [id]: the attack button, at that entity when an id is given. */
    private void attack(int id) {
        // Turns toward the entity first when an id is given; press and release each get their own
        // tick, three ticks in all.
        if (id >= 0) look(new String[] { "look", String.valueOf(id) });
        tick(1);
        mc.f_91067_.m_91530_(WINDOW, 0, 1, 0);
        tick(1);
        mc.f_91067_.m_91530_(WINDOW, 0, 0, 0);
        tick(1);
    }

    /** look ID | look X Y Z: the player turns to face that entity's middle or that point. */
    private void look(String[] w) {
        Vec3 target;
        if (w.length == 2) {
            // The entity is looked up in the server player's level, and the aim point is halfway
            // up its height.
            Entity e = player.m_9236_().m_6815_(Integer.parseInt(w[1]));
            if (e == null) throw new IllegalArgumentException("no entity " + w[1]);
            target = new Vec3(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5, e.m_20189_());
        } else {
            target = new Vec3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
        }
        Vec3 d = target.m_82546_(player.m_146892_());
        // Yaw is the angle of the horizontal offset minus 90 degrees: a target straight along +z
        // gives atan2(1, 0) = 90, so yaw is 0; one along +x gives -90.
        float yaw = (float) (Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90.0);
        // Pitch is negative upward: an offset of (0, 1, 1) gives atan2(1, 1) = 45, so pitch is
        // -45.
        float pitch = (float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_)));
        // Both the server player and the LocalPlayer are turned, so the client faces the target
        // even before the next mirror.
        for (Player p : new Player[] { player, mc.f_91074_ }) {
            p.m_146922_(yaw);
            p.m_146926_(pitch);
            p.m_5616_(yaw);
        }
    }

    /** click LABEL | click X Y [right|shift]: a click on the open screen. */
    private void click(String[] w) {
        if (mc.f_91080_ == null) throw new IllegalStateException("no screen is open");
        double x, y;
        int button = 0;
        boolean shift = false;
        // The coordinate form applies only when both words are numbers; an optional fourth word
        // "right" picks button 1, and "shift" holds shift. Any other input is taken as a label.
        if (w.length >= 3 && w[1].matches("-?\\d+(\\.\\d+)?") && w[2].matches("-?\\d+(\\.\\d+)?")) {
            x = Double.parseDouble(w[1]);
            y = Double.parseDouble(w[2]);
            if (w.length > 3) { button = w[3].equals("right") ? 1 : 0; shift = w[3].equals("shift"); }
        } else {
            // The label is every word after "click", joined with single spaces.
            String label = String.join(" ", List.of(w).subList(1, w.length));
            double[] at = find(label);
            if (at == null) throw new IllegalArgumentException("nothing labelled '" + label + "'");
            x = at[0];
            y = at[1];
        }
        // The player clicks what a frame showed: screens lay out their hit areas as they draw.
        drawScreen(x, y);
        if (shift) keyPress(KEY_SHIFT, 0);
        mc.f_91067_.moveTo(x, y);
        // With shift, the press and release carry modifier bit 1 as well as the held shift key.
        mc.f_91067_.m_91530_(WINDOW, button, 1, shift ? 1 : 0);
        mc.f_91067_.m_91530_(WINDOW, button, 0, shift ? 1 : 0);
        if (shift) keyRelease(KEY_SHIFT, 0);
        tick(1);
    }

    /** The middle of a widget with that label, else the start of a string drawn with that text. */
    private double[] find(String label) {
        List<Font.DrawnText> drawn = drawScreen(mc.f_91067_.x(), mc.f_91067_.y()); // widgets take their places as it draws
        // Widgets win over plain text. A widget matches when its f_93624_ is set and its trimmed
        // message equals the label, ignoring case; its centre is returned.
        for (GuiEventListener l : mc.f_91080_.children()) {
            if (l instanceof AbstractWidget b && b.f_93624_ && b.m_6035_().getString().trim().equalsIgnoreCase(label)) {
                return new double[] { b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0 };
            }
        }
        for (Font.DrawnText d : drawn) {
            if (d.text().trim().equalsIgnoreCase(label)) {
                // For plain text, the point is 3 pixels right of and 1 pixel below the string's
                // start.
                return new double[] { d.x() + 3, d.y() + 1 }; // its first character (scaled text can be tiny)
            }
        }
        return null;
    }

    /** The player logs out and back in (or, from the title screen, plays again); the client joins again. */
    private void relog() {
        // From the title screen there is nothing to leave, so the player simply logs in again.
        if (mc.f_91073_ != null) leave();
        player = login(profile);
        joinClient();
        tick(1);
    }

    /** The player leaves the world (the client drops it). */
    private void leave() {
        // LoggingOut is posted while the client player and game mode still exist, before they are
        // cleared.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_, player.f_8906_.f_9742_));
        server.m_6846_().m_11286_(player);
        mc.f_91074_ = null;
        // With no client level, tick() keeps to its client-only branch until the next join.
        mc.f_91073_ = null;
        mc.setConnection(null);
        copies.clear();
    }

    /** dimension ID: the player goes through a portal into that dimension (same coordinates). */
    private void dimension(String id) {
        for (ServerLevel l : server.m_129785_()) {
            // Dimensions are matched by their full id string, such as "minecraft:the_nether"; an
            // unknown id throws, and run() reports it.
            if (l.m_46472_().m_135782_().toString().equals(id)) { player.m_5489_(l); return; }
        }
        throw new IllegalArgumentException("no dimension " + id);
    }

    /** A second player (no client, not an operator) joins at the spawn. */
    private void join(String name) {
        GameProfile who = new GameProfile(offlineUuid(name), name);
        // The new player is logged in on the server alone; no client is made for it, and its
        // messages are printed by collect() under its name.
        ServerPlayer sp = login(who);
        others.add(sp);
        // Added to the client's player list, as a joining player would be.
        connection.addPlayer(who);
        tick(1);
    }

    /** as NAME /COMMAND: that player runs a command. */
    private void as(String name, String line) {
        // Looks the player up by name on the server, so this works for "Dev" as well as for joined
        // players.
        ServerPlayer sp = server.m_6846_().m_11255_(name);
        if (sp == null) throw new IllegalArgumentException("no player " + name);
        if (!line.startsWith("/")) throw new IllegalArgumentException("only commands: as " + name + " /...");
        runCommand(sp, line.substring(1));
        tick(1);
    }
}
