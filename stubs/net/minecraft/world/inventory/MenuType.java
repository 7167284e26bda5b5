// Stand-in for Minecraft's MenuType: only what this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** A registered kind of menu with the factory that builds it. */
public class MenuType<T extends AbstractContainerMenu> {
    // host: MERCHANT, vanilla's trading menu, so the client can build its copy and screen
    public static final MenuType<MerchantMenu> MERCHANT = new MenuType<>(MerchantMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }

    /** create */
    public T m_39985_(int id, Inventory inventory) { return constructor.create(id, inventory); }

    // host: the factory (Forge's IContainerFactory when made through IForgeMenuType.create)
    public MenuSupplier<T> factory() { return constructor; }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }
}
