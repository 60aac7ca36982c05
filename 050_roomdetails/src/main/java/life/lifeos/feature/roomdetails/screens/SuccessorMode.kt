package life.lifeos.feature.roomdetails.screens

/** Why the successor picker opened: leaving the room or transferring it. */
internal enum class SuccessorMode { Leave, Transfer }
