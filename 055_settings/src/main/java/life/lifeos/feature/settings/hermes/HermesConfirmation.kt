package life.lifeos.feature.settings.hermes

/** The actions that ask for confirmation first. */
enum class HermesConfirmation { Rotate, Revoke, RemovePeer }
