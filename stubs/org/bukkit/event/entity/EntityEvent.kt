// Stand-in for a Minecraft server's Bukkit API.
package org.bukkit.event.entity

import org.bukkit.entity.Entity

open class EntityEvent(val entity: Entity) {
    var isCancelled = false
}

class EntityDamageEvent(entity: Entity, val finalDamage: Double) : EntityEvent(entity)

class EntityResurrectEvent(entity: Entity) : EntityEvent(entity)
