package life.lifeos.core.livekitmedia

/** Thrown when a join is held back for lack of device access; carries no stack trace. */
data object DeviceRefused : Exception(null, null, false, false)
