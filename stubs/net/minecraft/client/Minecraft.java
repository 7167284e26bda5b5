// Stand-in for Minecraft's Minecraft: only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

// The client of the console host: one instance, driven by the host's client tick.
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer f_91074_;           // player
    public ClientLevel f_91073_;           // level
    public Screen f_91080_;                // screen
    public MultiPlayerGameMode f_91072_;   // gameMode
    public HitResult f_91077_;             // hitResult: what the crosshair points at
    public final Font f_91062_;            // font
    public final Options f_91066_;         // options
    public final GameRenderer f_91063_;    // gameRenderer
    public final Gui f_91065_;             // gui (Forge's ForgeGui)
    public final KeyboardHandler f_91068_; // host: keyboardHandler, where the host types keys
    public final MouseHandler f_91067_;    // host: mouseHandler, where the host moves and clicks

    private final User user;
    private final Window window = new Window(1L, 854, 480, 2.0);
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ResourceManager resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, java.util.List.of());
    private ClientPacketListener connection;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private float frameTime;
    private int rightClickDelay;

    // host: creates the client (once) for the named user; assets come from the classpath
    public Minecraft(String userName) {
        instance = this;
        this.user = new User(userName);
        this.f_91062_ = new Font();
        this.f_91066_ = new Options();
        this.f_91063_ = new GameRenderer();
        this.f_91065_ = new ForgeGui(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher();
        this.f_91068_ = new KeyboardHandler(this);
        this.f_91067_ = new MouseHandler(this);
    }

    // getInstance
    public static Minecraft m_91087_() {
        return instance;
    }

    // getUser
    public User m_91094_() {
        return user;
    }

    // getWindow
    public Window m_91268_() {
        return window;
    }

    // getSoundManager
    public SoundManager m_91106_() {
        return soundManager;
    }

    // getMusicManager
    public MusicManager m_91397_() {
        return musicManager;
    }

    // getTextureManager
    public TextureManager m_91097_() {
        return textureManager;
    }

    // getResourceManager
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    // getEntityModels
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    // renderBuffers
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    // getItemRenderer
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    // getEntityRenderDispatcher
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    // getConnection (null while no world is joined)
    public ClientPacketListener m_91403_() {
        return connection;
    }

    // host: joins (listener set) or leaves (null) the world's connection
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    // isPaused: single player pauses while a pause screen is open
    public boolean m_91104_() {
        // Pauses for any pause screen; Minecraft pauses only in an unpublished single-player
        // world.
        return f_91080_ != null && f_91080_.m_7043_();
    }

    // getFrameTime: partial tick of the frame being drawn
    public float m_91296_() {
        // Never set here, so it stays 0; Minecraft updates it every frame.
        return frameTime;
    }

    // execute: queued, run on the client thread at the next client tick
    public void execute(Runnable task) {
        // Always queued; Minecraft runs the task at once when called on the client thread outside
        // another task.
        tasks.add(task);
    }

    // setScreen
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (old != null && screen != old) old.m_7861_();
        // No ScreenEvent.Opening is posted and no death screen replaces null here; Forge and
        // Minecraft do both.
        if (screen == null && this.f_91073_ == null) screen = new TitleScreen();
        this.f_91080_ = screen;
        if (screen != null) {
            KeyMapping.releaseAll();
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    // The use and attack keys: clicks start actions; letting go of use releases the item in use.
    private void handleKeybinds() {
        KeyMapping use = f_91066_.f_92095_, attack = f_91066_.f_92096_;
        while (f_91066_.f_92103_.m_90859_())
            f_91066_.m_92157_(f_91066_.m_92176_().m_90612_() ? CameraType.THIRD_PERSON_BACK : CameraType.FIRST_PERSON);
        if (f_91074_.m_6117_()) {
            if (!use.m_90857_()) f_91072_.m_105277_(f_91074_);
            while (attack.m_90859_()) { }
            while (use.m_90859_()) { }
        } else {
            while (attack.m_90859_()) startAttack();
            while (use.m_90859_()) startUseItem();
        }
        // Holding attack does nothing more here; Minecraft's continueAttack keeps breaking the
        // targeted block.
        if (use.m_90857_() && rightClickDelay == 0 && !f_91074_.m_6117_()) startUseItem();
    }

    private void startAttack() {
        InputEvent.InteractionKeyMappingTriggered event = ForgeHooksClient.onClickInput(0, f_91066_.f_92096_, InteractionHand.MAIN_HAND);
        if (event.isCanceled()) return;
        if (f_91077_ instanceof EntityHitResult hit) f_91072_.m_105223_(f_91074_, hit.m_82443_());
        else f_91072_.requestAttack();
        // Swings whether or not the event asks to; Forge swings only when shouldSwingHand is true.
        f_91074_.m_6674_(InteractionHand.MAIN_HAND);
    }

    // Each hand in turn: the use key event, then the item's use; the first hand that acts ends it.
    private void startUseItem() {
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = ForgeHooksClient.onClickInput(1, f_91066_.f_92095_, hand);
            if (event.isCanceled()) return;
            if (f_91077_ instanceof EntityHitResult hit && f_91072_.m_105226_(f_91074_, hit.m_82443_(), hand).m_19077_()) return;
            if (f_91077_ instanceof BlockHitResult hit && hit.m_6662_() == HitResult.Type.BLOCK
                    && f_91072_.m_233732_(f_91074_, hand, hit).m_19077_()) return;
            if (f_91074_.m_21120_(hand).m_41619_()) continue;
            InteractionResult result = f_91072_.m_233721_(f_91074_, hand);
            if (result.m_19077_()) {
                if (result.m_19080_()) f_91074_.m_6674_(hand);
                return;
            }
        }
    }

    // GameRenderer.pick: the entity within 3 blocks of the eyes, else the block within 4.5
    private void pick() {
        if (f_91074_ == null || f_91073_ == null) { f_91077_ = null; return; }
        HitResult block = f_91074_.m_19907_(4.5, 1.0F, false);
        Vec3 eye = f_91074_.m_20299_(1.0F);
        double reach = Math.min(3.0, block.m_82450_().m_82554_(eye));
        Vec3 end = eye.m_82549_(f_91074_.m_20252_(1.0F).m_82490_(reach));
        AABB box = f_91074_.m_20191_().m_82369_(f_91074_.m_20252_(1.0F).m_82490_(reach)).m_82400_(1.0);
        EntityHitResult entity = ProjectileUtil.m_37304_(f_91073_, f_91074_, eye, end, box, e -> e != f_91074_ && e.m_6087_());
        f_91077_ = entity != null ? entity : block;
    }

    // host: one client tick: queued tasks, then the tick proper between ClientTickEvent START and END
    public void m_91398_() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (rightClickDelay > 0) rightClickDelay--;
        f_91065_.m_193832_(m_91104_());
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null && !m_91104_()) f_91073_.tick();
        pick();
        if (f_91080_ == null && f_91074_ != null && f_91072_ != null) handleKeybinds();
        if (f_91074_ != null) f_91074_.updateInput();
        soundManager.m_120389_(m_91104_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
