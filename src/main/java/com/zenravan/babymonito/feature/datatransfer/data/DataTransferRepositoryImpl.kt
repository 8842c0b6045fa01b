package com.zenravan.babymonito.feature.datatransfer.data

import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.core.UserPreferencesRepositoryImpl
import com.zenravan.babymonito.core.crypto.CryptoConstants
import com.zenravan.babymonito.core.crypto.CryptoEngine
import com.zenravan.babymonito.feature.datatransfer.data.dto.DataDumpV1
import com.zenravan.babymonito.feature.datatransfer.data.dto.DataDumpV2
import com.zenravan.babymonito.feature.datatransfer.data.dto.upgradeToV2
import com.zenravan.babymonito.feature.datatransfer.data.dto.upgradeToV3
import com.zenravan.babymonito.feature.notification.BootReplayService
import com.zenravan.babymonito.feature.notification.CareReminderScheduler
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.time.Clock
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Concrete [DataTransferRepository] holding the full export → encrypt → write →
 * read → decrypt → apply pipeline.
 *
 *  - **Export:** read the [DataDump] → 20 MiB cap on the JSON dump → gzip →
 *    derive a key via Argon2id → encrypt with the [BamManifest] JSON as AAD →
 *    write header and ciphertext.
 *  - **Import:** the reverse, with `*.partial` files rejected before any
 *    decryption, an optional dry-run preview kept in [previewCache], and all
 *    alarms rescheduled after the data has been applied.
 */
class DataTransferRepositoryImpl(
    private val dataDumpProvider: suspend () -> DataDump,
    private val cryptoEngine: CryptoEngine,
    private val clock: Clock,
    private val importPayloadApplier: ImportPayloadApplier,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val careReminderScheduler: CareReminderScheduler,
    private val bootReplayService: BootReplayService,
    private val json: Json = WIRE_JSON,
) : DataTransferRepository {

    /**
     * Strict decoder for the manifest: unlike [WIRE_JSON] it rejects unknown
     * keys.
     */
    private val manifestJson: Json = Json {
        encodeDefaults = true
        // Strict, unlike WIRE_JSON: a manifest with extra keys is rejected.
        ignoreUnknownKeys = false
        explicitNulls = false
    }

    /**
     * Parsed dumps of dry-run imports, keyed by preview token. Held in memory
     * only. [applyImport] removes the entry and throws
     * [ImportSessionLostException] when the token isn't present.
     *
     * `ConcurrentHashMap` so that `remove` hands a cached dump to exactly one
     * apply.
     */
    private val previewCache = ConcurrentHashMap<String, DataDump>()

    override suspend fun exportTo(out: OutputStream, passphrase: CharArray) = withContext(Dispatchers.Default) {
        exportInternal(out, passphrase)
    }

    override suspend fun previewHeader(input: InputStream, displayName: String): BamManifest = withContext(Dispatchers.IO) {
        previewHeaderInternal(input, displayName)
    }

    override suspend fun importFrom(
        input: InputStream,
        displayName: String,
        passphrase: CharArray,
        mode: ImportMode,
        dryRun: Boolean,
    ): ImportResult = withContext(Dispatchers.IO) {
        importFromInternal(input, displayName, passphrase, mode, dryRun)
    }

    override suspend fun applyImport(previewToken: String, mode: ImportMode): ImportResult.Applied =
        withContext(Dispatchers.Default) {
            // remove makes each token single-use, so a second apply with the same token throws
            // ImportSessionLostException.
            val cached = previewCache.remove(previewToken) ?: throw ImportSessionLostException(previewToken)
            val outcome = applyImportInternal(cached, mode)
            ImportResult.Applied(
                mode = mode,
                tallies = outcome.first,
                rescheduleSucceeded = outcome.second,
            )
        }

    // ------------------------------------------------------------------
    // Internal export pipeline.
    // ------------------------------------------------------------------

    private suspend fun exportInternal(out: OutputStream, passphrase: CharArray) {
        val dump = dataDumpProvider()
        val jsonBytes = json.encodeToString(dump).toByteArray(Charsets.UTF_8)
        // 20,971,520 = 20 × 1024 × 1024. This is the UTF-8 byte length, not the character count.
        if (jsonBytes.size > BamConstants.MAX_PLAINTEXT_BYTES) {
            // Zeroing leaves size unchanged, so the exception still reports the real length.
            jsonBytes.fill(0)
            throw ExportTooLargeException(jsonBytes.size)
        }
        val gzipped = ByteArrayOutputStream().use { baos ->
            GZIPOutputStream(baos).use { z -> z.write(jsonBytes) }
            baos.toByteArray()
        }
        // Only the gzipped copy is needed from here on. Best-effort: the
        // String the encoder produced stays on the heap until collected.
        jsonBytes.fill(0)

        // A fresh salt and nonce for every export, so no two files share a key and nonce.
        val salt = cryptoEngine.randomBytes(CryptoConstants.SALT_BYTES)
        val nonce = cryptoEngine.randomBytes(CryptoConstants.NONCE_BYTES)

        // Second precision so the timestamp carries no fractional part.
        val now = Instant.now(clock).truncatedTo(ChronoUnit.SECONDS).toString()
        // The app id and version numbers here must stay inside what validateManifest accepts, or
        // exported files are rejected by this app's own import.
        val manifest = BamManifest(
            "com.zenravan.babymonito",
            "1.0.6",
            AppDatabase.CURRENT_VERSION,
            now,
            BamConstants.EXPORT_FORMAT_VERSION,
        )
        val manifestBytes = json.encodeToString(manifest).toByteArray(Charsets.UTF_8)
        // The 65,536 cap keeps the manifest inside HEADER_OVERHEAD_BYTES and
        // PREVIEW_HEADER_MAX_BYTES on the read side.
        check(manifestBytes.size <= BamFileFormat.AAD_MAX_BYTES) {
            "manifest too large: ${manifestBytes.size} > ${BamFileFormat.AAD_MAX_BYTES}"
        }
        // These parameters are written into the header, so import derives with the file's values,
        // not with these constants.
        val kdfParams = KdfParams.Argon2id(
            CryptoConstants.ARGON2_MEM_KIB,
            CryptoConstants.ARGON2_PASSES,
            CryptoConstants.ARGON2_PARALLELISM,
        )
        val kek = cryptoEngine.deriveKey(passphrase, salt, kdfParams)
        // The manifest JSON bytes are the AAD, so the manifest is authenticated
        // together with the ciphertext.
        val ciphertext = cryptoEngine.encrypt(kek, nonce, manifestBytes, gzipped)

        val header = BamHeader(
            BamFileFormat.VERSION,
            BamFileFormat.KDF_ID_ARGON2ID,
            kdfParams,
            salt,
            nonce,
            manifestBytes,
        )
        // Import reads the header first and treats every remaining byte as ciphertext, so nothing
        // may be written between the two.
        BamFileFormat.writeHeader(out, header)
        out.write(ciphertext)
        out.flush()
    }

    // ------------------------------------------------------------------
    // Internal preview pipeline (plaintext only).
    // ------------------------------------------------------------------

    private fun previewHeaderInternal(input: InputStream, displayName: String): BamManifest {
        if (displayName.endsWith(".partial")) {
            throw ImportFileIncompleteException(displayName)
        }
        // Only the header is read, and nothing is decrypted, so the manifest returned here is not
        // yet authenticated; a changed manifest only fails later, at decryption in
        // importFromInternal.
        val peek = LimitedInputStream(input, PREVIEW_HEADER_MAX_BYTES)
        val header = BamFileFormat.readHeader(peek)
        val manifest = parseManifest(header.aad)
        validateManifest(manifest)
        return manifest
    }

    // ------------------------------------------------------------------
    // Internal import pipeline.
    // ------------------------------------------------------------------

    private suspend fun importFromInternal(
        input: InputStream,
        displayName: String,
        passphrase: CharArray,
        mode: ImportMode,
        dryRun: Boolean,
    ): ImportResult {
        if (displayName.endsWith(".partial")) {
            // The passphrase is wiped on every failure that comes before key derivation.
            passphrase.fill('\u0000')
            throw ImportFileIncompleteException(displayName)
        }
        // Length-cap the inbound stream: 20 MiB plaintext ceiling plus the
        // header overhead and the GCM tag.
        val bounded = LimitedInputStream(input, BamConstants.MAX_PLAINTEXT_BYTES + HEADER_OVERHEAD_BYTES + GCM_TAG_BYTES)
        // The caller's passphrase is wiped when reading or validating the file fails.
        val header = try {
            // The stream is capped at 20,971,520 + 69,632 + 16 = 21,041,168 bytes, so an oversized
            // file fails while it is being read instead of being buffered in full.
            BamFileFormat.readHeader(bounded)
        } catch (e: Throwable) {
            passphrase.fill('\u0000')
            throw e
        }
        val manifest = try {
            parseManifest(header.aad).also { validateManifest(it) }
        } catch (e: Throwable) {
            passphrase.fill('\u0000')
            throw e
        }
        // The rest of the stream is the ciphertext.
        val envelope = try {
            bounded.readBytes()
        } catch (e: Throwable) {
            passphrase.fill('\u0000')
            throw e
        }
        // A header carrying any other KdfParams type fails here with ClassCastException, before a
        // key is derived.
        val kdf = header.kdfParams as KdfParams.Argon2id
        val kek = cryptoEngine.deriveKey(passphrase, header.salt, kdf)
        val gzipped = try {
            // The AAD is the manifest bytes exactly as stored in the header, so a wrong
            // passphrase, a changed manifest and changed ciphertext all end in
            // AEADBadTagException.
            cryptoEngine.decrypt(kek, header.nonce, header.aad, envelope)
        } catch (e: AEADBadTagException) {
            // Sanitized — never surface AAD or ciphertext to logs.
            Log.w(TAG, "decrypt failed (auth tag mismatch)")
            throw e
        }
        val jsonBytes = try {
            val baos = ByteArrayOutputStream()
            val inflatedInput = LimitedInputStream(
                GZIPInputStream(
                    ByteArrayInputStream(gzipped),
                ),
                BamConstants.MAX_PLAINTEXT_BYTES,
            )
            inflatedInput.use { it.copyTo(baos) }
            baos.toByteArray()
        } finally {
            // The decompressed-input copy is zeroed whether decompression succeeds or throws.
            gzipped.fill(0)
        }

        val dump = try {
            // The bytes are zeroed as soon as the String exists; zeroing them again on failure is
            // harmless.
            parseDump(String(jsonBytes, Charsets.UTF_8).also { jsonBytes.fill(0) }, manifest)
        } catch (e: Throwable) {
            jsonBytes.fill(0)
            throw e
        }
        // Preview counts come from the parsed dump; only restorable preference keys count.
        val counts = PreviewCounts(
            babies = dump.babies.size,
            feedings = dump.feedings.size,
            diapers = dump.diapers.size,
            weights = dump.weights.size,
            medicationNotes = dump.medicationNotes.size,
            dailyCares = dump.dailyCares.size,
            // Preference keys outside USER_RESTORABLE_KEYS are not counted.
            preferencesRestorable = dump.preferences.entries.count { it.key in UserPreferencesRepositoryImpl.USER_RESTORABLE_KEYS },
        )

        // A dry run writes nothing to the database. Only applyImport removes cached dumps, so a
        // preview that is never applied stays in memory for the life of this instance.
        if (dryRun) {
            val token = UUID.randomUUID().toString()
            previewCache[token] = dump
            return ImportResult.Preview(
                ImportPreview(
                    manifest = manifest,
                    counts = counts,
                    babyName = dump.babyName,
                    deviceLabel = dump.deviceLabel,
                    previewToken = token,
                ),
            )
        }

        // Without dryRun the dump is applied at once and never cached.
        val outcome = applyImportInternal(dump, mode)
        return ImportResult.Applied(mode, outcome.first, outcome.second)
    }

    /**
     * Apply a parsed [DataDump] to the DB, then reschedule all alarms.
     *
     * @return `(tallies, notificationsRescheduled)` — the boolean is `true`
     *   on a successful reschedule and `false` when rescheduling failed.
     */
    @Throws(ImportCorruptException::class, ImportDuplicatePrimaryKeyException::class)
    private suspend fun applyImportInternal(dump: DataDump, mode: ImportMode):
        Pair<ImportTallies, Boolean> {
        val tallies = try {
            when (mode) {
                ImportMode.REPLACE -> importPayloadApplier.applyReplace(dump)
                ImportMode.MERGE -> importPayloadApplier.applyMerge(dump)
            }
        } catch (e: SQLiteConstraintException) {
            // Constraint failures (FK, UNIQUE) from a tampered dump surface as
            // [ImportCorruptException].
            Log.e(TAG, "import apply failed (FK/constraint, mode=$mode)")
            // The cause is not attached, so the exception carries only the fixed message.
            throw ImportCorruptException("constraint violation")
        } catch (t: Throwable) {
            // Log + rethrow so the caller can produce a user-facing message;
            // no silent swallow.
            Log.e(TAG, "import apply failed (mode=$mode)", t)
            throw t
        }
        // Rescheduling is best-effort: a notification-side failure must not
        // mask the already-applied data. The caller is told through
        // [notificationsRescheduled] being false.
        val notificationsRescheduled = try {
            rescheduleAllNotificationsAfterImport()
            true
        } catch (t: Throwable) {
            Log.w(TAG, "import: post-apply notification reschedule failed (non-fatal)", t)
            false
        }
        return tallies to notificationsRescheduled
    }

    private suspend fun rescheduleAllNotificationsAfterImport() {
        // Old alarms are cancelled first so they don't fire alongside the ones the replay
        // registers.
        careReminderScheduler.cancelAll()
        // Stored alarm ids are stale after the import; clear them before the
        // replay registers every alarm again.
        userPreferencesRepository.clearScheduledAlarmUids()
        bootReplayService.replayAllAlarms()
    }

    // ------------------------------------------------------------------
    // Manifest + dump parsing.
    // ------------------------------------------------------------------

    @Throws(BamFormatException::class)
    private fun parseManifest(aad: ByteArray): BamManifest = try {
        // Any unknown key in the manifest fails decoding and becomes BamFormatException.
        manifestJson.decodeFromString<BamManifest>(String(aad, Charsets.UTF_8))
    } catch (e: SerializationException) {
        throw BamFormatException("manifest")
    }

    @Throws(
        ExportFormatVersionMismatchException::class,
        ImportAppIdMismatchException::class,
        SchemaVersionMismatchException::class,
    )
    private fun validateManifest(manifest: BamManifest) {
        // Files from the legacy app id are accepted alongside the current one.
        val isAcceptedAppId =
            manifest.appId == "com.zenravan.babymonito" ||
                manifest.appId == LEGACY_APP_ID
        if (!isAcceptedAppId) {
            throw ImportAppIdMismatchException(
                exportAppId = manifest.appId,
                currentAppId = "com.zenravan.babymonito",
            )
        }
        // Both bounds are inclusive: schema versions 3 through 10 pass.
        if (manifest.schemaVersion !in BamConstants.MIN_COMPATIBLE_SCHEMA_VERSION..AppDatabase.CURRENT_VERSION) {
            throw SchemaVersionMismatchException(
                exportSchema = manifest.schemaVersion,
                currentSchema = AppDatabase.CURRENT_VERSION,
            )
        }
        if (manifest.exportFormatVersion !in BamConstants.MIN_COMPATIBLE_EXPORT_FORMAT_VERSION..BamConstants.EXPORT_FORMAT_VERSION) {
            throw ExportFormatVersionMismatchException(
                exportVersion = manifest.exportFormatVersion,
                currentVersion = BamConstants.EXPORT_FORMAT_VERSION,
            )
        }
    }

    /**
     * Parse the decrypted JSON dump into a [DataDump], upgrading older
     * export formats to the current one.
     *
     * The [String] built from the decrypted bytes stays on the heap until
     * garbage-collected; JSON deserialization needs it.
     */
    @Throws(ExportFormatVersionMismatchException::class)
    private fun parseDump(plaintext: String, manifest: BamManifest): DataDump {
        // Older formats are upgraded step by step to the current DataDump. A new format needs a
        // branch here and a wider range in validateManifest.
        return when (manifest.exportFormatVersion) {
            1 -> json.decodeFromString<DataDumpV1>(plaintext).upgradeToV2().upgradeToV3()
            2 -> json.decodeFromString<DataDumpV2>(plaintext).upgradeToV3()
            3 -> json.decodeFromString<DataDump>(plaintext)
            else -> throw ExportFormatVersionMismatchException(
                exportVersion = manifest.exportFormatVersion,
                currentVersion = BamConstants.EXPORT_FORMAT_VERSION,
            )
        }
    }

    companion object {
        private const val TAG = "DataTransferRepo"

        private const val GCM_TAG_BYTES = 16

        /**
         * 69,632 = 65,536 (the manifest ceiling checked on export) + 4,096 bytes.
         */
        private const val HEADER_OVERHEAD_BYTES = 69632

        private const val LEGACY_APP_ID = "com.zenravan.babyhaslanded"

        // Cap on the preview stream so a hostile picker can't OOM the
        // process by stream-piping unbounded bytes.
        private const val PREVIEW_HEADER_MAX_BYTES = 69632

        /**
         * Shared wire-format [Json] for [DataDump] serialization, used by
         * default for both the write and the read path.
         */
        internal val WIRE_JSON: Json = Json {
            encodeDefaults = true
            // Lenient, so dumps carrying fields this build does not know still decode.
            ignoreUnknownKeys = true
            explicitNulls = false
        }
    }
}
