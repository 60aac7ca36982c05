package life.lifeos.core.session

/** Durability grade of the credential store. */
enum class CredentialPersistence { Durable, MemoryOnly }
