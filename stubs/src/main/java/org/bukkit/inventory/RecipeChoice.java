// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {
    ItemStack getItemStack();

    RecipeChoice clone();

    @Override
    boolean test(ItemStack itemStack);

    class MaterialChoice implements RecipeChoice {
        private List<Material> choices;

        /**
         * Unlike Bukkit's MaterialChoice, which rejects an empty list or an air or non-item
         * material with IllegalArgumentException, this constructor accepts them all, and
         * getItemStack then throws on an empty list.
         */
        public MaterialChoice(Material... choices) {
            this.choices = new ArrayList<>(Arrays.asList(choices));
        }

        @Override
        public boolean test(ItemStack t) {
            return t != null && choices.contains(t.getType());
        }

        @Override
        public ItemStack getItemStack() {
            return new ItemStack(choices.get(0), 1);
        }

        public List<Material> getChoices() {
            return List.copyOf(choices);
        }

        @Override
        public MaterialChoice clone() {
            return new MaterialChoice(choices.toArray(new Material[0]));
        }
    }

    class ExactChoice implements RecipeChoice {
        private List<ItemStack> choices;

        public ExactChoice(ItemStack... stacks) {
            this.choices = new ArrayList<>();
            for (ItemStack stack : stacks) {
                choices.add(stack.clone());
            }
        }

        @Override
        public ItemStack getItemStack() {
            return choices.get(0).clone();
        }

        public List<ItemStack> getChoices() {
            return List.copyOf(choices);
        }

        @Override
        public boolean test(ItemStack t) {
            return choices.stream().anyMatch(choice -> choice.isSimilar(t));
        }

        @Override
        public ExactChoice clone() {
            return new ExactChoice(choices.toArray(new ItemStack[0]));
        }
    }
}
