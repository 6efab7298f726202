// Stand-in host (not the real Paper server): item meta with its YAML form, as an ItemStack carries it.
package standin.server;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemMetaImpl implements ItemMeta {
    private static final GsonComponentSerializer JSON = GsonComponentSerializer.gson();
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    /**
     * Only these six types can be read back from the YAML form, because deserialize looks the
     * stored type name up in this list and throws when it finds none; Bukkit's item meta keeps
     * persistent data of every type.
     */
    private static final List<PersistentDataType<?, ?>> TYPES = List.of(PersistentDataType.BYTE, PersistentDataType.INTEGER,
        PersistentDataType.LONG, PersistentDataType.DOUBLE, PersistentDataType.STRING, PersistentDataType.BOOLEAN);

    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;
    private DataContainer data = new DataContainer();

    /**
     * Only two kinds of meta are made, armor meta for names ending in _HELMET, _CHESTPLATE,
     * _LEGGINGS or _BOOTS and plain meta for everything else, while Bukkit's item factory has many
     * specific meta kinds (books, potions, skulls and so on).
     */
    public static ItemMeta forType(Material type) {
        return isArmor(type) ? new Armor() : new ItemMetaImpl();
    }

    public static boolean applicable(ItemMeta meta, Material type) {
        return !type.isAir() && (!(meta instanceof ArmorMeta) || isArmor(type));
    }

    public static boolean isEmpty(ItemMeta meta) {
        return meta.equals(forType(meta instanceof ArmorMeta ? Material.NETHERITE_HELMET : Material.STONE));
    }

    private static boolean isArmor(Material type) {
        String name = type.name();
        return name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component displayName) { this.displayName = displayName; }
    @Override public String getDisplayName() { return displayName == null ? "" : LEGACY.serialize(displayName); }
    @Override public void setDisplayName(String name) { displayName = name == null ? null : LEGACY.deserialize(name); }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore.stream().map(LEGACY::serialize).toList());
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore.stream().map(line -> (Component) LEGACY.deserialize(line)).toList());
    }

    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public boolean hasEnchant(Enchantment ench) { return enchants.containsKey(ench); }
    @Override public int getEnchantLevel(Enchantment ench) { return enchants.getOrDefault(ench, 0); }
    @Override public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The ignoreLevelRestriction flag is not read, so any level is stored; Bukkit refuses a
        // level outside the enchantment's start and maximum level and returns false unless that
        // flag is true.
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override public boolean removeEnchant(Enchantment ench) { return enchants.remove(ench) != null; }
    @Override public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    @Override public void removeItemFlags(ItemFlag... itemFlags) { List.of(itemFlags).forEach(flags::remove); }
    @Override public Set<ItemFlag> getItemFlags() { return Set.copyOf(flags); }
    @Override public boolean hasItemFlag(ItemFlag flag) { return flags.contains(flag); }
    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setUnbreakable(boolean unbreakable) { this.unbreakable = unbreakable; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl clone = (ItemMetaImpl) super.clone();
            clone.lore = lore == null ? null : new ArrayList<>(lore);
            clone.enchants = new LinkedHashMap<>(enchants);
            clone.flags = flags.isEmpty() ? EnumSet.noneOf(ItemFlag.class) : EnumSet.copyOf(flags);
            clone.data = data.copy();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ItemMetaImpl o && o.getClass() == getClass() && Objects.equals(o.displayName, displayName)
            && Objects.equals(o.hasLore() ? o.lore : null, hasLore() ? lore : null) && o.enchants.equals(enchants)
            && o.flags.equals(flags) && o.unbreakable == unbreakable && o.data.equals(data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, enchants, flags, unbreakable, data);
    }

    @Override
    public String toString() {
        return "meta{name=" + getDisplayName() + ", pdc=" + data.getKeys() + "}";
    }

    public static Map<String, Object> serialize(ItemMeta meta) {
        ItemMetaImpl impl = (ItemMetaImpl) meta;
        Map<String, Object> map = new LinkedHashMap<>();
        if (impl.displayName != null) {
            map.put("display-name", JSON.serialize(impl.displayName));
        }
        if (impl.hasLore()) {
            map.put("lore", impl.lore.stream().map(JSON::serialize).toList());
        }
        if (!impl.enchants.isEmpty()) {
            Map<String, Object> enchants = new LinkedHashMap<>();
            impl.enchants.forEach((ench, level) -> enchants.put(ench.getKey().toString(), level));
            map.put("enchants", enchants);
        }
        if (!impl.flags.isEmpty()) {
            map.put("flags", impl.flags.stream().map(Enum::name).toList());
        }
        if (impl.unbreakable) {
            map.put("unbreakable", true);
        }
        if (!impl.data.isEmpty()) {
            Map<String, Object> pdc = new LinkedHashMap<>();
            impl.data.values.forEach((key, entry) -> pdc.put(key.toString(), Map.of("type", ((DataType<?, ?>) entry[0]).name(), "value", entry[1])));
            map.put("pdc", pdc);
        }
        if (impl instanceof Armor armor && armor.trim != null) {
            map.put("trim", Map.of("material", armor.trim.getMaterial().toString(), "pattern", armor.trim.getPattern().toString()));
        }
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ItemMeta deserialize(Material type, Map<String, Object> map) {
        ItemMetaImpl impl = (ItemMetaImpl) forType(type);
        if (map.get("display-name") instanceof String name) {
            impl.displayName = JSON.deserialize(name);
        }
        if (map.get("lore") instanceof List<?> lore) {
            impl.lore = new ArrayList<>(lore.stream().map(line -> JSON.deserialize(String.valueOf(line))).toList());
        }
        if (map.get("enchants") instanceof Map<?, ?> enchants) {
            enchants.forEach((key, level) -> impl.enchants.put(Enchantment.getByKey(NamespacedKey.fromString(String.valueOf(key))),
                ((Number) level).intValue()));
        }
        if (map.get("flags") instanceof List<?> flags) {
            flags.forEach(flag -> impl.flags.add(ItemFlag.valueOf(String.valueOf(flag))));
        }
        impl.unbreakable = Boolean.TRUE.equals(map.get("unbreakable"));
        if (map.get("pdc") instanceof Map<?, ?> pdc) {
            pdc.forEach((key, raw) -> {
                Map<String, Object> entry = (Map<String, Object>) raw;
                DataType dataType = (DataType) TYPES.stream().filter(t -> ((DataType<?, ?>) t).name().equals(entry.get("type"))).findFirst().orElseThrow();
                impl.data.set(NamespacedKey.fromString(String.valueOf(key)), dataType, convert(entry.get("value"), dataType.getComplexType()));
            });
        }
        if (impl instanceof Armor armor && map.get("trim") instanceof Map<?, ?> trim) {
            armor.trim = new ArmorTrim(new Constant(String.valueOf(trim.get("material"))), new Constant(String.valueOf(trim.get("pattern"))));
        }
        return impl;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number n) {
            if (type == Byte.class) {
                return n.byteValue();
            }
            if (type == Integer.class) {
                return n.intValue();
            }
            if (type == Long.class) {
                return n.longValue();
            }
            if (type == Double.class) {
                return n.doubleValue();
            }
        }
        return value;
    }

    static final class Armor extends ItemMetaImpl implements ArmorMeta {
        private ArmorTrim trim;

        @Override public boolean hasTrim() { return trim != null; }
        @Override public void setTrim(ArmorTrim trim) { this.trim = trim; }
        @Override public ArmorTrim getTrim() { return trim; }
        @Override public Armor clone() { return (Armor) super.clone(); }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj) && Objects.equals(((Armor) obj).trim, trim);
        }

        @Override
        public int hashCode() {
            return super.hashCode() * 31 + Objects.hashCode(trim);
        }
    }
}
