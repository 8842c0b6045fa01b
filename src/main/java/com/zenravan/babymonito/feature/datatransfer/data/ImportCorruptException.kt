package com.zenravan.babymonito.feature.datatransfer.data

/** The import file is corrupt. */
class ImportCorruptException(reason: String) :
    Exception("import: corrupt — $reason")
