/*
 * Declares a fixed set of enum constants with no fields or methods; each constant's ordinal
 * follows its place in the declaration order.
 */
package com.google.zxings;

public enum ResultMetadataType {

    OTHER,

    ORIENTATION,

    BYTE_SEGMENTS,

    /**
     * 에러 교정 레벨
     */
    ERROR_CORRECTION_LEVEL,

    ISSUE_NUMBER,

    SUGGESTED_PRICE,

    POSSIBLE_COUNTRY,

    UPC_EAN_EXTENSION,
    PDF417_EXTRA_METADATA,

    STRUCTURED_APPEND_SEQUENCE,

    STRUCTURED_APPEND_PARITY,

    SYMBOLOGY_IDENTIFIER
}
