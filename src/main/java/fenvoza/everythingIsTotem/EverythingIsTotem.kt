/*
 * Saves players from death by spending a random ordinary inventory item in place of a totem of
 * undying. Two listeners share the same steps. The damage listener stops a lethal hit before it
 * lands, and the resurrect listener turns a failed resurrection into a successful one. Each skips
 * players holding a real totem, picks an item with findTotemReplacement, clears it with
 * consumeItem, plays the totem animation and leaves 2 health.
 */
package fenvoza.everythingIsTotem

import org.bukkit.EntityEffect
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityResurrectEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

class EverythingIsTotem : JavaPlugin(), Listener {

    override fun onEnable() {
        // Registering this class as its own listener is what activates both event handlers.
        server.pluginManager.registerEvents(this, this)
        logger.info("EverythingIsTotem has been enabled!")
    }

    override fun onDisable() {
        logger.info("EverythingIsTotem has been disabled!")
    }

    @EventHandler(priority = EventPriority.HIGH)
    fun onEntityResurrect(event: EntityResurrectEvent) {
        if (event.entity !is Player) return

        val player = event.entity as Player

        if (hasTotemInHands(player)) {
            return
        }

        val totemItem = findTotemReplacement(player)

        if (totemItem != null) {
            // Un-cancelling lets the server carry out the resurrection even though no real totem
            // was held.
            event.isCancelled = false
            consumeItem(player, totemItem)
            applyTotemEffects(player)

            // Health is set on the next tick, after the resurrect event has been handled.
            server.scheduler.runTask(this, Runnable {
                player.health = 2.0
            })

            logger.info("Player ${player.name} was saved by ${totemItem.type.name}")
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    fun onEntityDamage(event: EntityDamageEvent) {
        if (event.entity !is Player) return

        val player = event.entity as Player

        // Only lethal hits continue: with 5 health, 7 final damage gives -2 and proceeds, while 4
        // damage leaves 1 and returns.
        if (player.health - event.finalDamage > 0) return

        if (hasTotemInHands(player)) {
            return
        }

        val totemItem = findTotemReplacement(player)

        if (totemItem != null) {
            // Cancelling drops the damage, so health is set directly instead of through a
            // resurrection.
            event.isCancelled = true
            consumeItem(player, totemItem)
            applyTotemEffects(player)
            player.health = 2.0

            logger.info("Player ${player.name} was saved by ${totemItem.type.name}")
        }
    }

    /**
     * A held totem returns early in both listeners so the normal totem handles the death.
     */
    private fun hasTotemInHands(player: Player): Boolean {
        val mainHand = player.inventory.itemInMainHand
        val offHand = player.inventory.itemInOffHand

        return mainHand.type == Material.TOTEM_OF_UNDYING ||
                offHand.type == Material.TOTEM_OF_UNDYING
    }

    /**
     * Collects every non-empty slot that is neither a totem nor equipment, then picks one at
     * random. It returns null when none qualify, which leaves the death untouched.
     */
    private fun findTotemReplacement(player: Player): ItemStack? {
        val inventory = player.inventory
        val eligibleItems = mutableListOf<ItemStack>()

        for (slot in 0 until inventory.size) {
            val item = inventory.getItem(slot)

            if (item != null &&
                item.type != Material.AIR &&
                item.type != Material.TOTEM_OF_UNDYING &&
                !isWeaponToolOrArmor(item.type)) {
                eligibleItems.add(item)
            }
        }

        return if (eligibleItems.isNotEmpty()) {
            eligibleItems.random()
        } else {
            null
        }
    }

    private fun isWeaponToolOrArmor(material: Material): Boolean {
        val name = material.name

        // Matching uses name suffixes or substrings, so BOW and CROSSBOW both end in BOW, while
        // BOWL does not and stays eligible.
        return name.endsWith("_SWORD") ||
                name.endsWith("_AXE") ||
                name.endsWith("BOW") ||
                name.contains("TRIDENT") ||
                name.contains("CROSSBOW") ||

                name.endsWith("_PICKAXE") ||
                name.endsWith("_SHOVEL") ||
                name.endsWith("_HOE") ||
                name.endsWith("SHEARS") ||
                name.contains("FISHING_ROD") ||

                name.endsWith("_HELMET") ||
                name.endsWith("_CHESTPLATE") ||
                name.endsWith("_LEGGINGS") ||
                name.endsWith("_BOOTS") ||
                name.contains("SHIELD") ||
                name.contains("ELYTRA")
    }

    // Clears every inventory slot holding the same material as the consumed item
    private fun consumeItem(player: Player, item: ItemStack) {
        val inventory = player.inventory

        for (slot in 0 until inventory.size) {
            val invItem = inventory.getItem(slot)
            // Matching is by type alone, so choosing dirt removes every dirt stack, whatever its
            // amount or metadata.
            if (invItem != null && invItem.type == item.type) {
                inventory.setItem(slot, null)

            }
        }
    }

    private fun applyTotemEffects(player: Player) {
        // Only the visual totem animation is played here.
        player.playEffect(EntityEffect.TOTEM_RESURRECT)
    }
}
