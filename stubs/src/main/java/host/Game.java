// Host glue of the stand-in host (not a game class): one world with both sides, and the player actions the jobs start from.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Game {
    public final Launcher.LoadedMod mod;
    public final MinecraftServer server;
    public final ServerLevel level;
    public final ClientLevel clientLevel;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;
    public final Minecraft minecraft = Minecraft.getInstance();
    private final Connection connection = new Connection();

    Game(Launcher.LoadedMod mod) {
        this.mod = mod;
        RecipeManager recipes = new RecipeManager();
        try {
            recipes.replaceRecipes(Launcher.loadRecipes(mod.roots()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server = new MinecraftServer(recipes);
        level = server.overworld();
        // The client receives the same recipes, as the game syncs them on join.
        clientLevel = new ClientLevel(recipes);
        UUID id = UUID.randomUUID();
        player = new ServerPlayer(level, id);
        localPlayer = new LocalPlayer(clientLevel, id);
        player.setPos(0.5, 0, 3.5);
        localPlayer.setPos(0.5, 0, 3.5);

        ServerLifecycleHooks.setCurrentServer(server);
        PacketDistributor.serverPlayer = player;
        ServerLevel.SYNC = (serverLevel, pos) -> sync(pos);
        ServerPlayer.OPEN_MENU_HOOK = (serverPlayer, containerId, type, title, buf) -> {
            AbstractContainerMenu menu = type.create(containerId, localPlayer.getInventory(), buf);
            localPlayer.containerMenu = menu;
            openScreen(menu, title);
        };
        MultiPlayerGameMode.BUTTON_HOOK = (containerId, buttonId) -> {
            if (player.containerMenu.containerId == containerId && player.containerMenu.clickMenuButton(player, buttonId)) {
                player.containerMenu.broadcastChanges();
            }
        };
        AbstractContainerScreen.CLOSE_HOOK = containerId -> {
            localPlayer.containerMenu = localPlayer.inventoryMenu;
            if (player.containerMenu.containerId == containerId) player.closeContainer();
        };
        minecraft.level = clientLevel;
        minecraft.player = localPlayer;
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.hitResult = null;
        minecraft.setScreen(null);

        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.SERVER_DATA_LOAD));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void openScreen(AbstractContainerMenu menu, net.minecraft.network.chat.Component title) {
        MenuScreens.ScreenConstructor constructor = mod.screens().get(menu.getType());
        if (constructor != null) {
            minecraft.setScreen((Screen) constructor.create(menu, localPlayer.getInventory(), title));
        }
    }

    /** A block update reaches the client: the state, then the block entity through its update packet. */
    private void sync(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        boolean fresh = !clientLevel.getBlockState(pos).is(state.getBlock());
        clientLevel.setBlock(pos, state, 0);
        BlockEntity serverEntity = level.getBlockEntity(pos);
        BlockEntity clientEntity = clientLevel.getBlockEntity(pos);
        if (serverEntity == null || clientEntity == null) return;
        if (fresh) {
            clientEntity.handleUpdateTag(serverEntity.getUpdateTag(level.registryAccess()), level.registryAccess());
        } else if (serverEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            clientEntity.onDataPacket(connection, packet, level.registryAccess());
        }
    }

    /** Adds recipes to the server's recipe manager, as a datapack would. */
    public void addRecipes(List<RecipeHolder<?>> added) {
        List<RecipeHolder<?>> all = new ArrayList<>(level.getRecipeManager().getRecipes());
        all.addAll(added);
        level.getRecipeManager().replaceRecipes(all);
    }

    /** Runs the mod's JEI plugins through the stand-in JEI runtime with this game's client level loaded. */
    public JeiRuntime jei() {
        minecraft.level = clientLevel;
        return new JeiRuntime(mod.jeiPlugins());
    }

    /** Puts the stack in both players' main hands (the client holds a copy). */
    public void hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        localPlayer.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
    }

    public void sneak(boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        localPlayer.setShiftKeyDown(sneaking);
    }

    /** Places the block as a player facing the given way would (the player looks opposite to that facing). */
    public BlockState place(BlockPos pos, Block block, Direction facing) {
        float yRot = facing.getOpposite().toYRot();
        player.setYRot(yRot);
        localPlayer.setYRot(yRot);
        BlockHitResult hit = new BlockHitResult(pos.getCenter(), Direction.UP, pos, false);
        BlockState state = block.getStateForPlacement(new BlockPlaceContext(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
        level.setBlock(pos, state, Block.UPDATE_ALL);
        return level.getBlockState(pos);
    }

    /** Breaks the block as the game does: the block goes, its contents drop. */
    public void breakBlock(BlockPos pos) {
        level.destroyBlock(pos, false);
        if (!clientLevel.getBlockState(pos).isAir()) clientLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 0);
    }

    /** Right-click on a block face at a location: the client side first, then the server; returns the server's result. */
    public InteractionResult use(BlockPos pos, Direction face, Vec3 location) {
        BlockHitResult hit = new BlockHitResult(location, face, pos, false);
        useOn(localPlayer, clientLevel, hit);
        return useOn(player, level, hit);
    }

    /** Right-click on the middle of the block's top face. */
    public InteractionResult use(BlockPos pos) {
        return use(pos, Direction.UP, new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5));
    }

    private static InteractionResult useOn(Player player, Level level, BlockHitResult hit) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        // Only the event's cancellation is honoured here; its use-block and use-item settings are
        // not read, whereas the game can skip the block's or the item's use from them.
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = level.getBlockState(hit.getBlockPos());
        // As in the game, sneaking with an item in hand skips the block's own use.
        if (!(player.isShiftKeyDown() && !stack.isEmpty())) {
            ItemInteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result.result();
            if (result == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
                InteractionResult plain = state.useWithoutItem(level, player, hit);
                if (plain.consumesAction()) return plain;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** Advances both sides by the given number of ticks. */
    public void tick(int ticks) {
        // Only the two clocks, the two players and the open screen advance; neither level runs its
        // own tick, so block entity tickers and scheduled block ticks do not run, unlike a game
        // tick.
        for (int i = 0; i < ticks; i++) {
            level.setGameTime(level.getGameTime() + 1);
            clientLevel.setGameTime(clientLevel.getGameTime() + 1);
            for (Player each : List.<Player>of(player, localPlayer)) {
                each.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(each));
            }
            if (minecraft.screen != null) minecraft.screen.tick();
        }
    }

    /** Draws the open screen once and returns what was drawn. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        minecraft.screen.render(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    public boolean click(double x, double y) {
        // Only the left button, 0, is pressed and released.
        boolean taken = minecraft.screen.mouseClicked(x, y, 0);
        if (minecraft.screen != null) minecraft.screen.mouseReleased(x, y, 0);
        return taken;
    }

    public boolean drag(double fromX, double fromY, double toX, double toY) {
        boolean taken = minecraft.screen.mouseClicked(fromX, fromY, 0);
        minecraft.screen.mouseDragged(toX, toY, 0, toX - fromX, toY - fromY);
        minecraft.screen.mouseReleased(toX, toY, 0);
        return taken;
    }

    public boolean scroll(double x, double y, double amount) {
        return minecraft.screen.mouseScrolled(x, y, 0, amount);
    }

    public boolean key(int glfwKey) {
        return minecraft.screen.keyPressed(glfwKey, 0, 0);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) minecraft.screen.charTyped(c, 0);
    }
}
