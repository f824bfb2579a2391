/*
 * Runs the plugin, loaded through the stub Server, against damage dealt by Server.damage or an
 * EntityResurrectEvent fired directly, and checks health, remaining item types and recorded
 * effects. Only the resurrect-event test needs scheduler.tick() before health reads 2.0.
 */
package fenvoza.everythingIsTotem

import org.bukkit.EntityEffect.TOTEM_RESURRECT
import org.bukkit.Material.*
import org.bukkit.Server
import org.bukkit.entity.Player
import org.bukkit.event.entity.EntityResurrectEvent
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class EverythingIsTotemTest {
    private val server = Server().apply { load() }
    /**
     * Empty slots drop out, so the list keeps slot order without gaps, but an explicit AIR stack
     * still appears.
     */
    private val Player.items get() = inventory.contents.mapNotNull { it?.type }

    @Test
    fun lethalDamageUsesUpEveryStackOfAnOrdinaryItem() {
        val player = Player("Steve", DIRT, DIAMOND_SWORD, DIRT)
        // 20 damage on 20 health is lethal with no totem held, so both DIRT stacks are expected to
        // go while the sword stays.
        server.damage(player, 20.0)
        assertEquals(2.0, player.health)
        assertEquals(listOf(DIAMOND_SWORD), player.items)
        assertEquals(listOf(TOTEM_RESURRECT), player.effects)
    }

    @Test
    fun onlyLethalDamageWithAnEligibleItemIsStopped() {
        val player = Player("Steve", DIRT).apply { health = 4.0 }
        // 4.0 minus 3.5 leaves 0.5, which is not lethal, so the dirt stays; the next 0.5 reaches
        // zero and the player is saved.
        server.damage(player, 3.5)
        assertEquals(listOf(DIRT), player.items)
        server.damage(player, 0.5)
        assertEquals(2.0, player.health)

        // None of these six items counts as eligible, so the player dies holding all of them.
        val armed = Player("Steve", IRON_PICKAXE, IRON_AXE, BOW, CROSSBOW, IRON_HELMET, SHIELD)
        server.damage(armed, 20.0)
        assertEquals(0.0, armed.health)
        assertEquals(6, armed.items.size)
    }

    @Test
    fun aHeldTotemIsLeftToTheServer() {
        val player = Player("Steve", TOTEM_OF_UNDYING, DIRT)
        server.damage(player, 20.0)
        assertEquals(1.0, player.health)
        assertEquals(listOf(DIRT), player.items)
    }

    // A server fires the event cancelled when no totem is held.
    @Test
    fun aCancelledResurrectionIsSavedByAnOrdinaryItem() {
        val player = Player("Steve", AIR, DIRT, IRON_AXE, DIRT).apply { health = 0.0 }
        val event = EntityResurrectEvent(player).apply { isCancelled = true }
        server.pluginManager.callEvent(event)
        assertFalse(event.isCancelled)
        assertEquals(listOf(AIR, IRON_AXE), player.items)
        assertEquals(listOf(TOTEM_RESURRECT), player.effects)
        server.scheduler.tick()
        assertEquals(2.0, player.health)

        val armed = Player("Steve", IRON_AXE)
        val unsaved = EntityResurrectEvent(armed).apply { isCancelled = true }
        server.pluginManager.callEvent(unsaved)
        assertTrue(unsaved.isCancelled)
        assertEquals(listOf(IRON_AXE), armed.items)
    }
}
