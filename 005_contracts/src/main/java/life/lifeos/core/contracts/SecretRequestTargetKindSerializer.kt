package life.lifeos.core.contracts

/**
 * Serializer for [SecretRequestTargetKind]; a wire string that is not modelled
 * becomes [SecretRequestTargetKind.Unknown].
 */
object SecretRequestTargetKindSerializer : OpenEnumSerializer<SecretRequestTargetKind>(
  "SecretRequestTargetKind",
  SecretRequestTargetKind::of,
  SecretRequestTargetKind::raw,
)
