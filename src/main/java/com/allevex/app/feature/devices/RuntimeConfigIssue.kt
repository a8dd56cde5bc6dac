package com.allevex.app.feature.devices

/**
 * Lists the fixed validation problem kinds: required, number, JSON, duplicates, choice, length,
 * format, range, item count, grouping and unsupported fields.
 */
enum class RuntimeConfigIssue {
    Required,
    InvalidNumber,
    InvalidJson,
    DuplicateVariable,
    DuplicateModel,
    DuplicateEffort,
    UnsupportedValue,
    ChooseOption,
    TooLong,
    InvalidFormat,
    OutOfRange,
    InvalidItemCount,
    DuplicateItems,
    IncompleteGroup,
    UnsupportedField,
}
