package tj.horner.villagergpt.core.chat

/** Color applied to a run of text. */
enum class ChatColor { WHITE, GREEN, AQUA, DARK_AQUA, LIGHT_PURPLE, DARK_GREEN }
