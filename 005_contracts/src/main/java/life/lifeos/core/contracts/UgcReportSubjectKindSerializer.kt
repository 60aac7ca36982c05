package life.lifeos.core.contracts

/** Open-enum serializer: preserves the raw wire value. */
object UgcReportSubjectKindSerializer : OpenEnumSerializer<UgcReportSubjectKind>(
    "UgcReportSubjectKind",
    UgcReportSubjectKind::of,
    { value -> value.raw },
)
