/*
 * Writes each status as its raw string and reads it back through of(), so unmatched strings become
 * Unknown.
 */
package life.lifeos.core.contracts

object RuntimeRelocationStatusReceiptStatusSerializer :
    OpenEnumSerializer<RuntimeRelocationStatusReceiptStatus>(
        serialName = "RuntimeRelocationStatusReceiptStatus",
        decode = RuntimeRelocationStatusReceiptStatus::of,
        rawOf = { it.raw },
    )
