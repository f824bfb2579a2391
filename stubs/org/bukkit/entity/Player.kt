// Stand-in for a Minecraft server's Bukkit API.
package org.bukkit.entity

import org.bukkit.EntityEffect
import org.bukkit.Material
import org.bukkit.inventory.*

interface Entity

class Player(val name: String, vararg items: Material) : Entity {
    var health = 20.0
    val inventory = PlayerInventory().apply { items.forEachIndexed { slot, type -> setItem(slot, ItemStack(type)) } }
    val effects = mutableListOf<EntityEffect>()

    /**
     * Only records the effect, unlike Bukkit's, which displays it.
     */
    fun playEffect(effect: EntityEffect) = effects.add(effect)
}
