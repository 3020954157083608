package tj.horner.villagergpt.core.chat

/** Standard chat templates. */
object ChatMessageTemplate {
    /** Prepends the plugin-name prefix rendered in green. */
    fun withPluginNamePrefix(text: ChatText): ChatText =
        ChatText.text("[VillagerGPT] ").color(ChatColor.GREEN).append(text)
}
