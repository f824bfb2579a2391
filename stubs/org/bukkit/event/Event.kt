// Stand-in for a Minecraft server's Bukkit API.
package org.bukkit.event

interface Listener

enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }

annotation class EventHandler(val priority: EventPriority = EventPriority.NORMAL, val ignoreCancelled: Boolean = false)
