// Stand-in of the Paper 1.21 API (not the real one): only what DragonBuff calls.
package org.bukkit.inventory.view;

import org.bukkit.inventory.InventoryView;

public interface AnvilView extends InventoryView {
    int getRepairCost();
    void setRepairCost(int cost);
}
