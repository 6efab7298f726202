// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends Cloneable, PersistentDataHolder {
    boolean hasDisplayName();
    Component displayName();
    void displayName(Component displayName);
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    List<Component> lore();
    void lore(List<? extends Component> lore);
    List<String> getLore();
    void setLore(List<String> lore);
    boolean hasEnchants();
    boolean hasEnchant(Enchantment ench);
    int getEnchantLevel(Enchantment ench);
    Map<Enchantment, Integer> getEnchants();
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    boolean removeEnchant(Enchantment ench);
    void addItemFlags(ItemFlag... itemFlags);
    void removeItemFlags(ItemFlag... itemFlags);
    Set<ItemFlag> getItemFlags();
    boolean hasItemFlag(ItemFlag flag);
    boolean isUnbreakable();
    void setUnbreakable(boolean unbreakable);
    ItemMeta clone();
}
