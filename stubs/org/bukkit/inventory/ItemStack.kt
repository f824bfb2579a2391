// Stand-in for a Minecraft server's Bukkit API.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack(val type: Material)

// 41 slots: 0-35 storage (slot 0 in the main hand), 36-39 armour, 40 off hand.
class PlayerInventory {
    val contents = arrayOfNulls<ItemStack>(41)
    val size = contents.size
    val itemInMainHand get() = contents[0] ?: ItemStack(Material.AIR)
    val itemInOffHand get() = contents[40] ?: ItemStack(Material.AIR)

    fun getItem(slot: Int) = contents[slot]

    fun setItem(slot: Int, item: ItemStack?) = contents.set(slot, item)
}
