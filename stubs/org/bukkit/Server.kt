// Stand-in for a Minecraft server and its Bukkit API.
package org.bukkit

import org.bukkit.entity.Player
import org.bukkit.event.*
import org.bukkit.event.entity.*
import org.bukkit.plugin.java.JavaPlugin
import java.lang.reflect.Method
import java.util.Properties

enum class Material { AIR, TOTEM_OF_UNDYING, DIRT, STONE, DIAMOND_SWORD, IRON_PICKAXE, IRON_AXE, BOW, CROSSBOW, IRON_HELMET, SHIELD }

enum class EntityEffect { TOTEM_RESURRECT }

class PluginManager {
    private val handlers = mutableMapOf<Method, Listener>()

    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        listener.javaClass.methods.filter { it.handler != null }.associateWithTo(handlers) { listener }
    }

    // Handlers run LOWEST first; an ignoreCancelled one skips a cancelled event.
    fun callEvent(event: EntityEvent) = handlers.entries.sortedBy { it.key.handler.priority }.forEach { (method, listener) ->
        if (method.parameterTypes[0].isInstance(event) && !(event.isCancelled && method.handler.ignoreCancelled)) method.invoke(listener, event)
    }

    private val Method.handler get() = getAnnotation(EventHandler::class.java)
}

class Scheduler {
    private val tasks = mutableListOf<Runnable>()

    /**
     * Tasks run only on an explicit tick(), not on the next server tick as in Bukkit.
     */
    fun runTask(plugin: JavaPlugin, task: Runnable) = tasks.add(task)

    fun tick() = tasks.toList().also { tasks.clear() }.forEach { it.run() }
}

class Server {
    val pluginManager = PluginManager()
    val scheduler = Scheduler()

    fun load(): JavaPlugin {
        val main = Properties().also { it.load(javaClass.getResourceAsStream("/plugin.yml")) }.getProperty("main")
        val plugin = Class.forName(main).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = this
        plugin.onEnable()
        return plugin
    }

    fun damage(player: Player, amount: Double) {
        val damage = EntityDamageEvent(player, amount)
        pluginManager.callEvent(damage)
        if (damage.isCancelled) return
        player.health = maxOf(0.0, player.health - amount)
        if (player.health > 0) return
        // Slots 0 and 40 stand for the hands, and a rescue only sets health; a real server uses
        // the selected hotbar slot and also adds status effects and the totem effect.
        val totemSlot = listOf(0, 40).firstOrNull { player.inventory.getItem(it)?.type == Material.TOTEM_OF_UNDYING }
        val resurrect = EntityResurrectEvent(player).apply { isCancelled = totemSlot == null }
        pluginManager.callEvent(resurrect)
        if (resurrect.isCancelled) return
        totemSlot?.let { player.inventory.setItem(it, null) }
        player.health = 1.0
    }
}

// The start: a player holding the items named in args takes lethal damage.
fun main(args: Array<String>) {
    val server = Server()
    val plugin = server.load()
    val player = Player("Steve", *args.map(Material::valueOf).toTypedArray())
    server.damage(player, 20.0)
    server.scheduler.tick()
    println("health ${player.health}, effects ${player.effects}, items ${player.inventory.contents.mapNotNull { it?.type }}")
    plugin.onDisable()
}
