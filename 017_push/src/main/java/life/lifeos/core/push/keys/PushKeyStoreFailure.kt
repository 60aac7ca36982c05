package life.lifeos.core.push.keys

/** Storage/machinery failure with a non-secret reason. */
class PushKeyStoreFailure(val reason: String) : Exception(reason)
