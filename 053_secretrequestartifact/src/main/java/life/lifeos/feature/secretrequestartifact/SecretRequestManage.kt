package life.lifeos.feature.secretrequestartifact

/** Manage action for a Filled request with a known target. */
internal enum class SecretRequestManage { Secrets, Tasks }
