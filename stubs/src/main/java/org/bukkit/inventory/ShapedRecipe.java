// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack output;
    private String[] rows;
    private Map<Character, RecipeChoice> ingredients = new LinkedHashMap<>();

    /**
     * This constructor only clones the result, while Bukkit's constructor rejects an air result
     * with IllegalArgumentException.
     */
    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.output = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        if (shape == null || shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("Crafting recipes should be 1, 2 or 3 rows");
        }
        int width = shape[0].length();
        Map<Character, RecipeChoice> kept = new LinkedHashMap<>();
        for (String row : shape) {
            if (row.isEmpty() || row.length() > 3 || row.length() != width) {
                throw new IllegalArgumentException("Crafting rows should be 1, 2, or 3 characters, all of the same length");
            }
            for (char c : row.toCharArray()) {
                kept.put(c, ingredients.get(c));
            }
        }
        this.rows = shape.clone();
        this.ingredients = kept;
        return this;
    }

    public ShapedRecipe setIngredient(char key, RecipeChoice ingredient) {
        if (!ingredients.containsKey(key)) {
            throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
        }
        ingredients.put(key, ingredient);
        return this;
    }

    public String[] getShape() { return rows.clone(); }

    public Map<Character, RecipeChoice> getChoiceMap() {
        Map<Character, RecipeChoice> result = new LinkedHashMap<>();
        ingredients.forEach((c, choice) -> result.put(c, choice == null ? null : choice.clone()));
        return result;
    }

    public NamespacedKey getKey() { return key; }

    @Override
    public ItemStack getResult() { return output.clone(); }
}
