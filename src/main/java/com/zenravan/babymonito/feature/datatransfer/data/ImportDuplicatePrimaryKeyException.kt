package com.zenravan.babymonito.feature.datatransfer.data

/** Duplicate primary keys within an entity type in the parsed dump. */
class ImportDuplicatePrimaryKeyException(val entityType: String, val conflictingIds: List<Long>) :
    Exception("duplicate PKs in dump for $entityType: $conflictingIds")
