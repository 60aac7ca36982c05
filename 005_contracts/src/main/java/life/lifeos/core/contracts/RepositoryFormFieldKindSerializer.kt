package life.lifeos.core.contracts

/** Open-enum on the wire: decodes through [RepositoryFormFieldKind.of], encodes the raw value. */
object RepositoryFormFieldKindSerializer :
    OpenEnumSerializer<RepositoryFormFieldKind>(
        "RepositoryFormFieldKind", RepositoryFormFieldKind::of, { it.raw },
    )
