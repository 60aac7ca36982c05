package life.lifeos.core.groupcalls

/** Shared failure instance, so it carries neither a stack trace nor suppressed exceptions. */
data object ConnectFailure : Exception(null, null, false, false)
