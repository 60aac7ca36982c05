package life.lifeos.feature.callscreen

/** What the system back gesture does: nothing, minimise the call, or dismiss it. */
enum class BackAction { None, Minimize, Dismiss }
