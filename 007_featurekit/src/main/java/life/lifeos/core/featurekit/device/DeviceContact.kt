package life.lifeos.core.featurekit.device

/** One person from a value card. */
class DeviceContact(
    val name: String,
    val email: String,
)
