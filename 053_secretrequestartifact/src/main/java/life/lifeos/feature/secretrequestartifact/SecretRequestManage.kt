package life.lifeos.feature.secretrequestartifact

/** Manage action for a Filled request with a known target. */
enum class SecretRequestManage { Secrets, Tasks }
