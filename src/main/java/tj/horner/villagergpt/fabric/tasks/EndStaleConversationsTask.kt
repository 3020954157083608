package tj.horner.villagergpt.fabric.tasks

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import tj.horner.villagergpt.core.conversation.ConversationCoordinator
import tj.horner.villagergpt.fabric.platform.FabricActionRunner

/** Every 200 ticks, end stale conversations and execute the resulting actions. */
fun scheduleEndStaleConversationsTask(
    coordinator: ConversationCoordinator,
    actionRunner: FabricActionRunner,
) {
    // The lambda captures this counter, so the countdown persists across ticks and the first run
    // comes 200 ticks after registration.
    var ticksUntilNextRun = INTERVAL_TICKS
    ServerTickEvents.END_SERVER_TICK.register { _ ->
        if (--ticksUntilNextRun <= 0) {
            ticksUntilNextRun = INTERVAL_TICKS
            // Stale conversations are ended before their actions run, and each action runs in the
            // order it was returned.
            for (action in coordinator.endStaleConversations()) {
                actionRunner.execute(action)
            }
        }
    }
}

/**
 * 10 seconds at 20 ticks per second.
 */
private const val INTERVAL_TICKS = 10 * 20
