package life.lifeos.core.contracts

/** [MediaQuotaLimit] serialisiert in sein Wire-Token. */
public object MediaQuotaLimitSerializer :
    OpenEnumSerializer<MediaQuotaLimit>(
        serialName = "MediaQuotaLimit",
        parse = MediaQuotaLimit::of,
        rawOf = { it.raw },
    )
