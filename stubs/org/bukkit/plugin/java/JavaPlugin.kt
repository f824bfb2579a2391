// Stand-in for a Minecraft server's Bukkit API.
package org.bukkit.plugin.java

import org.bukkit.Server
import java.util.logging.Logger

abstract class JavaPlugin {
    lateinit var server: Server
    val logger = Logger.getLogger(javaClass.simpleName)

    open fun onEnable() {}

    open fun onDisable() {}
}
