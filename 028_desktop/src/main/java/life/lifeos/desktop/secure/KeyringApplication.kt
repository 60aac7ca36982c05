package life.lifeos.desktop.secure

/** The application identity the keyring backend names itself by. */
class KeyringApplication(val id: String, val displayName: String)
