package com.zenravan.babymonito.feature.datatransfer.data

/** The import file may be incomplete. */
class ImportFileIncompleteException(val displayName: String) :
    Exception("import file incomplete: $displayName")
