package tj.horner.villagergpt.example

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.player.UseEntityCallback
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.ChatType
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.PlayerChatMessage
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.InteractionHand
import net.minecraft.world.InteractionResult
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.npc.villager.Villager
import net.minecraft.world.level.Level
import net.minecraft.world.phys.EntityHitResult
import openai.standin.ChatCompletionsServer
import tj.horner.villagergpt.fabric.VillagerGPT

/**
 * A console host that does the game's part so that the mod can run here: it loads the mod's
 * entrypoint, runs a stand-in server at 20 ticks a second and turns each line of standard input
 * into an action on the server thread (see the README for the syntax).
 */
fun main() {
    // The SimpleFormatter fields 5 and 6 are the record's message and its exception, so each
    // record prints as "[log] " plus that text on one line, with no date, source or level.
    System.setProperty("java.util.logging.SimpleFormatter.format", "[log] %5\$s%6\$s%n")
    val configDir = Path.of("example", "config")
    // The settings are read here, before the mod loads them, so the file must already exist;
    // Files.readString throws when it is missing.
    val settings = JsonParser.parseString(Files.readString(configDir.resolve("villagergpt.json"))).asJsonObject
    val baseUrl = URI.create(settings["openAiBaseUrl"].asString)
    val standIn = if (baseUrl.host == "127.0.0.1") ChatCompletionsServer(baseUrl.port) else null
    // This must be set before onInitialize, because VillagerGPT resolves villagergpt.json from
    // configDir.
    FabricLoader.getInstance().configDir = configDir

    val modJson = ConsoleHost::class.java.getResourceAsStream("/fabric.mod.json")!!.reader()
        .use { JsonParser.parseReader(it).asJsonObject }
    // The class name is taken from the first entry of entrypoints.main, read as an object with a
    // "value" field.
    val entrypoint = modJson.getAsJsonObject("entrypoints").getAsJsonArray("main")[0].asJsonObject["value"].asString
    // The Kotlin language adapter hands on an object's single instance.
    (Class.forName(entrypoint).getField("INSTANCE").get(null) as ModInitializer).onInitialize()

    // The same dispatcher goes to the mod's command registration and to ConsoleHost, so a "/"
    // action reaches the commands the mod registered.
    val dispatcher = CommandDispatcher<CommandSourceStack>()
    CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, Commands.CommandSelection.DEDICATED)
    val server = MinecraftServer()
    // This comes after onInitialize because VillagerGPT registers its SERVER_STARTED listener
    // there. That listener stores the server, which the mod's registry-access and execute lambdas
    // dereference with !!.
    ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server)
    // Each tick is followed by a 50 ms sleep, so the server ticks at most 20 times a second. An
    // interrupt during the sleep throws at once. An interrupt during tickServer leaves the flag
    // set, so the next sleep throws and the loop ends either way.
    val ticking = thread {
        try {
            while (true) {
                server.tickServer()
                Thread.sleep(50)
            }
        } catch (e: InterruptedException) {
            // The host has read all its input.
        }
    }

    val host = ConsoleHost(server, dispatcher)
    // readLine returns null at the end of input, which ends the sequence. Lines are trimmed and
    // blank ones are skipped.
    generateSequence(::readLine).map(String::trim).filter(String::isNotEmpty).forEach { line ->
        println("> $line")
        // Only "wait" followed by a number matches, such as "wait 1.5", which sleeps 1500 ms.
        // During the wait the ticking thread keeps running, so queued server work can finish.
        // "wait 2." does not match and goes to run, which prints USAGE.
        val wait = Regex("wait (\\d+(\\.\\d+)?)").matchEntire(line)
        if (wait != null) {
            Thread.sleep((wait.groupValues[1].toDouble() * 1000).toLong())
        } else {
            // Each line runs on the server thread before the next one is read.
            val done = CountDownLatch(1)
            // server.execute only queues the task. The latch holds the main thread until the task
            // has run, so line effects never overlap.
            server.execute {
                host.run(line)
                done.countDown()
            }
            done.await()
        }
    }
    // The tick loop ends only after every input line has been handled or waited out.
    ticking.interrupt()
    standIn?.stop()
}

/**
 * Plays the game's part for the host's actions. Each method runs on the server thread, so the maps
 * are only touched there.
 */
private class ConsoleHost(
    private val server: MinecraftServer,
    private val dispatcher: CommandDispatcher<CommandSourceStack>,
) {
    /**
     * Every player and villager the host creates is placed in this one level.
     */
    private val overworld = Level(Level.OVERWORLD, "minecraft:plains", false, true)
    /**
     * A second "join" with the same name replaces the map entry without firing a disconnect for
     * the earlier player.
     */
    private val players = mutableMapOf<String, ServerPlayer>()
    private val villagers = mutableMapOf<String, Villager>()

    /**
     * A line whose first word is join, villager, kill or offers (with enough words) is a host
     * action. Otherwise a line like "Steve: hello" is routed to that player's action. Any other
     * line prints USAGE.
     */
    fun run(line: String) {
        val words = line.split(Regex("\\s+"))
        // When the line has no ": ", substringBefore returns its default "", which no player is
        // normally named, so player is null.
        val player = players[line.substringBefore(": ", "")]
        when {
            // The optional x must parse as a double and otherwise becomes 0.0. For example, "join
            // Steve 30" places Steve at (30, 64, 0).
            words[0] == "join" && words.size > 1 ->
                players[words[1]] = ServerPlayer(overworld, words[1], words.getOrNull(2)?.toDoubleOrNull() ?: 0.0, 64.0, 0.0)
            // The profession gets a "minecraft:" prefix, so "villager Alice librarian 3" makes a
            // minecraft:librarian villager at (3, 64, 2). The z of 2 keeps a default villager 2
            // blocks from a default player.
            words[0] == "villager" && words.size > 2 ->
                villagers[words[1]] = Villager(
                    overworld, words[1], ResourceKey.create("minecraft:${words[2]}"),
                    words.getOrNull(3)?.toDoubleOrNull() ?: 0.0, 64.0, 2.0,
                )
            // The villager leaves the map before AFTER_DEATH fires, so later lines no longer find
            // it. let returns Unit, so the "No villager" line prints only when remove returned
            // null.
            words[0] == "kill" && words.size > 1 -> villagers.remove(words[1])?.let {
                it.setHealth(0f)
                ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(it, DamageSource("generic"))
            } ?: println("No villager named ${words[1]}")
            // Offers are numbered from 1, the same numbering "trade <villager> <n>" uses.
            words[0] == "offers" && words.size > 1 -> villagers[words[1]]?.offers
                ?.forEachIndexed { index, offer -> println("  ${index + 1}. $offer") }
                ?: println("No villager named ${words[1]}")
            // The action is everything after the first ": ", so chat text may itself contain ": ".
            player != null -> playerAction(player, line.substringAfter(": "))
            else -> println(USAGE)
        }
    }

    private fun playerAction(player: ServerPlayer, action: String) {
        val words = action.split(Regex("\\s+"))
        // The second word is looked up as a villager name. The lookup is null when the word is
        // missing or unknown, which sends click and trade to the "No villager" branch.
        val villager = words.getOrNull(1)?.let(villagers::get)
        when {
            action.startsWith("/") -> try {
                // The command runs with the player as its source. Only an IllegalArgumentException
                // is caught, and its message is printed.
                dispatcher.execute(action.drop(1), CommandSourceStack(player))
            } catch (e: IllegalArgumentException) {
                println(e.message)
            }
            words[0] == "click" && villager != null -> {
                val result = UseEntityCallback.EVENT.invoker()
                    .interact(player, player.level(), InteractionHand.MAIN_HAND, villager, EntityHitResult(villager))
                // PASS means no listener took the click. Any other result, such as the mod using
                // the click to start a conversation, prints nothing.
                if (result == InteractionResult.PASS) println("(the game opens ${words[1]}'s trading screen)")
            }
            words[0] == "trade" && villager != null -> {
                // n is 1-based, as "offers" lists it, so "trade Alice 0" or a word that is not a
                // number yields null.
                val offer = words.getOrNull(2)?.toIntOrNull()?.let { villager.offers.getOrNull(it - 1) }
                // println returns Unit, so this line prints and returns from playerAction in one
                // step.
                if (offer == null || offer.isOutOfStock) return println("(no such trade in stock)")
                villager.notifyTrade(offer)
                println("(${player.name.string} trades: $offer)")
                // What AbstractVillagerMixin injects at the end of notifyTrade; no Mixin runtime weaves here.
                VillagerGPT.eventsHandler.onTradeCompleted(villager, offer)
            }
            // Only x changes; y and z stay as they are.
            words[0] == "move" && words.size > 1 -> player.setPos(words[1].toDouble(), player.y, player.z)
            action == "leave" -> {
                player.connection.disconnect(Component.literal("Left the game"))
                // The disconnect is applied to the connection before DISCONNECT fires. The map
                // entry is removed last, so the player's later lines print USAGE.
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server)
                players.remove(player.name.string)
            }
            // When the name is missing, getOrNull yields null and the line reads "No villager
            // named null".
            words[0] in listOf("click", "trade") -> println("No villager named ${words.getOrNull(1)}")
            else -> {
                // Any other text is chat. ALLOW_CHAT_MESSAGE listeners can veto it. If none does,
                // every joined player, the sender included, receives it as "<name> text".
                val allowed = ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker()
                    .allowChatMessage(PlayerChatMessage(action), player, ChatType.Bound("chat"))
                if (allowed) players.values.forEach { it.sendSystemMessage(Component.literal("<${player.name.string}> $action")) }
            }
        }
    }

    companion object {
        const val USAGE = """Actions: join <player> [x] | villager <name> <profession|none> [x] | kill <villager> | offers <villager> | wait <seconds>
  <player>: /<command> | click <villager> | trade <villager> <n> | move <x> | leave | <chat text>"""
    }
}
