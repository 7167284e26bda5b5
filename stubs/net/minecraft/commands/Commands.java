// Stand-in for Minecraft's Commands: only what this mod calls.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The server's command dispatcher. The constructor registers the vanilla commands the console
 * needs, as plain working commands (permission level 2):
 * give [targets] item [count]; summon entity [x y z [nbt]]; setblock x y z block;
 * loot give targets loot table; tp [targets] x y z; kill [targets]; time set ticks|day|noon|night|midnight;
 * item replace entity targets weapon.mainhand|weapon.offhand|armor.head|... with item [count];
 * reload (the data packs again).
 */
public class Commands {
    public enum CommandSelection { ALL, DEDICATED, INTEGRATED }

    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ENTITY = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown entity '" + id + "'"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown block type '" + id + "'"));
    private static final SimpleCommandExceptionType ERROR_SUMMON_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Unable to summon entity"));
    private static final SimpleCommandExceptionType ERROR_SETBLOCK_FAILED = new SimpleCommandExceptionType(new LiteralMessage("Could not set the block"));

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /**
     * Only these ten commands exist here; Minecraft's Commands takes a selection and a build
     * context and registers the full vanilla set.
     */
    public Commands() {
        registerGive();
        registerSummon();
        registerSetblock();
        registerLoot();
        registerTeleport();
        registerKill();
        registerItem();
        registerTime();
        registerEffect();
        registerReload();
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    // host: the tree to post in RegisterCommandsEvent.
    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    // host: runs a typed command ("/" optional); errors go to the source as failure messages. Returns the command's result, 0 on failure.
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String text = command.startsWith("/") ? command.substring(1) : command;
        ParseResults<CommandSourceStack> parse = dispatcher.parse(text, source);
        try {
            return dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                StringBuilder b = new StringBuilder();
                // Minecraft styles this context in colour and ends it with a translated
                // here-marker; this stub builds plain text.
                if (cursor > 10) b.append("...");
                b.append(e.getInput(), Math.max(0, cursor - 10), cursor);
                b.append(e.getInput().substring(cursor)).append("<--[HERE]");
                source.m_81352_(Component.m_237113_(b.toString()));
            }
            return 0;
        } catch (RuntimeException e) {
            System.err.println("[commands] '" + text + "' failed: " + e);
            e.printStackTrace();
            source.m_81352_(Component.m_237115_("command.failed"));
            return 0;
        }
    }

    private static boolean op(CommandSourceStack s) { return s.m_6761_(2); }

    private static String name(Entity e) { return e.m_7755_().getString(); }

    // ----- give -----
    private void registerGive() {
        // Unlike Minecraft's give, targets may be left out (the source must then be a player), the
        // item is a bare id with no NBT, and there is no cap on the count.
        dispatcher.register(m_82127_("give").requires(Commands::op)
                .then(m_82129_("item", ResourceLocationArgument.id())
                        .executes(c -> give(c, self(c), 1))
                        .then(m_82129_("count", IntegerArgumentType.integer(1))
                                .executes(c -> give(c, self(c), IntegerArgumentType.getInteger(c, "count")))))
                .then(m_82129_("targets", EntityArgument.players())
                        .then(m_82129_("item", ResourceLocationArgument.id())
                                .executes(c -> give(c, EntityArgument.getPlayers(c, "targets"), 1))
                                .then(m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(c -> give(c, EntityArgument.getPlayers(c, "targets"), IntegerArgumentType.getInteger(c, "count")))))));
    }

    private static Collection<ServerPlayer> self(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        return List.of(c.getSource().m_81375_());
    }

    private static int give(CommandContext<CommandSourceStack> c, Collection<ServerPlayer> targets, int count) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "item");
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) throw ERROR_UNKNOWN_ITEM.create(id);
        for (ServerPlayer p : targets) giveTo(p, item, count);
        ServerPlayer first = targets.iterator().next();
        c.getSource().m_288197_(() -> targets.size() == 1
                ? Component.m_237110_("commands.give.success.single", count, id.toString(), name(first))
                : Component.m_237110_("commands.give.success.multiple", count, id.toString(), targets.size()), true);
        return targets.size();
    }

    /** Whole stacks into the inventory; what does not fit is dropped at the player. */
    private static void giveTo(ServerPlayer p, Item item, int count) {
        int max = new ItemStack(item).m_41741_();
        int left = count;
        while (left > 0) {
            int n = Math.min(max, left);
            left -= n;
            ItemStack stack = new ItemStack(item, n);
            if (!p.m_150109_().m_36054_(stack) || !stack.m_41619_()) p.m_36176_(stack, false);
        }
    }

    // ----- summon -----
    private void registerSummon() {
        dispatcher.register(m_82127_("summon").requires(Commands::op)
                .then(m_82129_("entity", ResourceLocationArgument.id())
                        .executes(c -> summon(c, c.getSource().m_81371_(), null))
                        .then(m_82129_("pos", Vec3Argument.m_120841_())
                                .executes(c -> summon(c, Vec3Argument.m_120844_(c, "pos"), null))
                                .then(m_82129_("nbt", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                                        .executes(c -> summon(c, Vec3Argument.m_120844_(c, "pos"), net.minecraft.nbt.TagParser.m_129359_(
                                                com.mojang.brigadier.arguments.StringArgumentType.getString(c, "nbt"))))))));
    }

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 pos, net.minecraft.nbt.CompoundTag nbt) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "entity");
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        if (type == null) throw ERROR_UNKNOWN_ENTITY.create(id);
        ServerLevel level = c.getSource().m_81372_();
        Entity e = type.m_20615_(level);
        if (e == null) throw ERROR_SUMMON_FAILED.create();
        // Minecraft runs a mob's finalizeSpawn when no tags are given (random gear, variants);
        // this stub never does.
        if (nbt != null) { // the given tags over the new entity's own
            net.minecraft.nbt.CompoundTag full = e.m_20240_(new net.minecraft.nbt.CompoundTag());
            for (String k : nbt.m_128431_()) full.m_128365_(k, nbt.m_128423_(k));
            e.m_20258_(full);
        }
        e.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, e.m_146908_(), e.m_146909_());
        if (!level.m_7967_(e)) throw ERROR_SUMMON_FAILED.create();
        c.getSource().m_288197_(() -> Component.m_237110_("commands.summon.success", name(e)), true);
        return 1;
    }

    // ----- setblock -----
    private void registerSetblock() {
        dispatcher.register(m_82127_("setblock").requires(Commands::op)
                .then(m_82129_("pos", BlockPosArgument.blockPos())
                        .then(m_82129_("block", ResourceLocationArgument.id())
                                .executes(Commands::setblock))));
    }

    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getBlockPos(c, "pos");
        ResourceLocation id = ResourceLocationArgument.getId(c, "block");
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null) throw ERROR_UNKNOWN_BLOCK.create(id);
        // Only the block's default state is placed; Minecraft's setblock also takes state
        // properties, NBT and a replace, destroy or keep mode.
        if (!c.getSource().m_81372_().m_7731_(pos, block.m_49966_(), 3)) throw ERROR_SETBLOCK_FAILED.create();
        c.getSource().m_288197_(() -> Component.m_237110_("commands.setblock.success", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), true);
        return 1;
    }

    // ----- loot give <targets> loot <table> -----
    private void registerLoot() {
        dispatcher.register(m_82127_("loot").requires(Commands::op)
                .then(m_82127_("give")
                        .then(m_82129_("targets", EntityArgument.players())
                                .then(m_82127_("loot")
                                        .then(m_82129_("loot_table", ResourceLocationArgument.id())
                                                .executes(Commands::lootGive))))));
    }

    private static int lootGive(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(c, "targets");
        ResourceLocation table = ResourceLocationArgument.getId(c, "loot_table");
        ServerLevel level = c.getSource().m_81372_();
        ObjectArrayList<ItemStack> items = c.getSource().m_81377_().getLootData().getLootTable(table).m_287195_(new LootParams(level));
        List<ItemStack> given = new ArrayList<>();
        for (ServerPlayer p : targets) {
            for (ItemStack s : items) {
                ItemStack copy = s.m_41777_();
                given.add(s.m_41777_());
                if (!p.m_150109_().m_36054_(copy) || !copy.m_41619_()) p.m_36176_(copy, false);
            }
        }
        StringBuilder list = new StringBuilder();
        for (ItemStack s : items) {
            if (list.length() > 0) list.append(", ");
            list.append(s.m_41613_()).append(' ').append(ForgeRegistries.ITEMS.getKey(s.m_41720_()));
        }
        c.getSource().m_288197_(() -> Component.m_237110_("commands.drop.success.multiple", items.size(), list.toString()), true);
        return given.size();
    }

    // ----- tp -----
    private void registerTeleport() {
        for (String name : new String[] { "tp", "teleport" }) {
            // Only coordinates are taken; Minecraft's tp also takes a destination entity, rotation
            // and facing, and without targets moves any source entity, not only a player.
            dispatcher.register(m_82127_(name).requires(Commands::op)
                    .then(m_82129_("location", Vec3Argument.m_120841_())
                            .executes(c -> teleport(c, List.of(c.getSource().m_81375_()))))
                    .then(m_82129_("targets", EntityArgument.entities())
                            .then(m_82129_("location", Vec3Argument.m_120841_())
                                    .executes(c -> teleport(c, EntityArgument.getEntities(c, "targets"))))));
        }
    }

    private static int teleport(CommandContext<CommandSourceStack> c, Collection<? extends Entity> targets) {
        Vec3 pos = Vec3Argument.m_120844_(c, "location");
        for (Entity e : targets) e.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        Entity first = targets.iterator().next();
        String x = String.format(Locale.ROOT, "%f", pos.f_82479_), y = String.format(Locale.ROOT, "%f", pos.f_82480_), z = String.format(Locale.ROOT, "%f", pos.f_82481_);
        c.getSource().m_288197_(() -> targets.size() == 1
                ? Component.m_237110_("commands.teleport.success.location.single", name(first), x, y, z)
                : Component.m_237110_("commands.teleport.success.location.multiple", targets.size(), x, y, z), true);
        return targets.size();
    }

    // ----- item replace -----
    private void registerItem() {
        dispatcher.register(m_82127_("item").requires(Commands::op)
                .then(m_82127_("replace").then(m_82127_("entity").then(m_82129_("targets", EntityArgument.entities())
                        .then(m_82129_("slot", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .then(m_82127_("with").then(m_82129_("item", ResourceLocationArgument.id())
                                        .executes(c -> replace(c, 1))
                                        .then(m_82129_("count", IntegerArgumentType.integer(1))
                                                .executes(c -> replace(c, IntegerArgumentType.getInteger(c, "count")))))))))));
    }

    /** The slot names of the equipment: weapon.mainhand, weapon.offhand, armor.head/chest/legs/feet. */
    private static int replace(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        String slot = com.mojang.brigadier.arguments.StringArgumentType.getString(c, "slot");
        // Only equipment slots are known; Minecraft's slot argument also takes container, hotbar
        // and inventory slots.
        net.minecraft.world.entity.EquipmentSlot eq = switch (slot) {
            case "weapon", "weapon.mainhand" -> net.minecraft.world.entity.EquipmentSlot.MAINHAND;
            case "weapon.offhand" -> net.minecraft.world.entity.EquipmentSlot.OFFHAND;
            case "armor.head" -> net.minecraft.world.entity.EquipmentSlot.HEAD;
            case "armor.chest" -> net.minecraft.world.entity.EquipmentSlot.CHEST;
            case "armor.legs" -> net.minecraft.world.entity.EquipmentSlot.LEGS;
            case "armor.feet" -> net.minecraft.world.entity.EquipmentSlot.FEET;
            default -> throw new SimpleCommandExceptionType(new LiteralMessage("Unknown slot '" + slot + "'")).create();
        };
        ResourceLocation id = ResourceLocationArgument.getId(c, "item");
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) throw ERROR_UNKNOWN_ITEM.create(id);
        Collection<? extends Entity> targets = EntityArgument.getEntities(c, "targets");
        int done = 0;
        for (Entity e : targets) {
            if (e instanceof net.minecraft.world.entity.LivingEntity le) { le.m_8061_(eq, new ItemStack(item, count)); done++; }
        }
        int n = done;
        c.getSource().m_288197_(() -> Component.m_237110_("commands.item.entity.set.success.multiple", n, id.toString()), true);
        return done;
    }

    // ----- kill -----
    private void registerKill() {
        // Without targets Minecraft kills the source entity of any kind; here the source must be a
        // player.
        dispatcher.register(m_82127_("kill").requires(Commands::op)
                .executes(c -> kill(c, List.of(c.getSource().m_81375_())))
                .then(m_82129_("targets", EntityArgument.entities())
                        .executes(c -> kill(c, EntityArgument.getEntities(c, "targets")))));
    }

    private static int kill(CommandContext<CommandSourceStack> c, Collection<? extends Entity> targets) {
        for (Entity e : targets) e.m_6074_();
        Entity first = targets.iterator().next();
        c.getSource().m_288197_(() -> targets.size() == 1
                ? Component.m_237110_("commands.kill.success.single", name(first))
                : Component.m_237110_("commands.kill.success.multiple", targets.size()), true);
        return targets.size();
    }

    // ----- time set -----
    private void registerTime() {
        // Minecraft's time argument also takes units (d, s, t), and its set returns the day time
        // modulo 24000; here the value is plain ticks and is returned as given.
        LiteralArgumentBuilder<CommandSourceStack> set = m_82127_("set")
                .then(m_82129_("time", IntegerArgumentType.integer(0)).executes(c -> setTime(c, IntegerArgumentType.getInteger(c, "time"))));
        String[] names = { "day", "noon", "night", "midnight" };
        int[] ticks = { 1000, 6000, 13000, 18000 };
        for (int i = 0; i < names.length; i++) {
            int t = ticks[i];
            set.then(m_82127_(names[i]).executes(c -> setTime(c, t)));
        }
        dispatcher.register(m_82127_("time").requires(Commands::op).then(set));
    }

    private static int setTime(CommandContext<CommandSourceStack> c, int time) {
        for (ServerLevel level : c.getSource().m_81377_().m_129785_()) level.m_8615_(time);
        c.getSource().m_288197_(() -> Component.m_237110_("commands.time.set", time), true);
        return time;
    }

    // ----- effect give / clear -----
    private void registerEffect() {
        dispatcher.register(m_82127_("effect").requires(Commands::op)
                .then(m_82127_("give").then(m_82129_("targets", EntityArgument.entities())
                        .then(m_82129_("effect", ResourceLocationArgument.id())
                                .executes(c -> giveEffect(c, 30, 0))
                                .then(m_82129_("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(c -> giveEffect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                        .then(m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(c -> giveEffect(c, IntegerArgumentType.getInteger(c, "seconds"),
                                                        IntegerArgumentType.getInteger(c, "amplifier"))))))))
                .then(m_82127_("clear").then(m_82129_("targets", EntityArgument.entities()).executes(Commands::clearEffects))));
    }

    private static int giveEffect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ResourceLocation id = ResourceLocationArgument.getId(c, "effect");
        net.minecraft.world.effect.MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        if (effect == null) throw new SimpleCommandExceptionType(new LiteralMessage("Unknown effect: " + id)).create();
        int done = 0;
        for (Entity e : EntityArgument.getEntities(c, "targets")) {
            if (e instanceof net.minecraft.world.entity.LivingEntity le
                    && le.m_147207_(new net.minecraft.world.effect.MobEffectInstance(effect, seconds * 20, amplifier), c.getSource().m_81373_())) done++;
        }
        int n = done;
        c.getSource().m_288197_(() -> Component.m_237110_("commands.effect.give.success.multiple", id.toString(), n), true);
        return done;
    }

    private static int clearEffects(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        int done = 0;
        for (Entity e : EntityArgument.getEntities(c, "targets")) {
            if (!(e instanceof net.minecraft.world.entity.LivingEntity le) || le.m_21220_().isEmpty()) continue;
            for (var inst : List.copyOf(le.m_21220_())) le.m_21195_(inst.m_19544_());
            done++;
        }
        int n = done;
        c.getSource().m_288197_(() -> Component.m_237110_("commands.effect.clear.everything.success.multiple", n), true);
        return done;
    }

    // ----- reload -----
    private void registerReload() {
        dispatcher.register(m_82127_("reload").requires(Commands::op).executes(c -> {
            c.getSource().m_288197_(() -> Component.m_237115_("commands.reload.success"), true);
            c.getSource().m_81377_().reloadResources();
            return 0;
        }));
    }
}
