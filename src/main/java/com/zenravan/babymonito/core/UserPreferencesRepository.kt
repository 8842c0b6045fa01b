package com.zenravan.babymonito.core

import com.zenravan.babymonito.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.json.JsonObject

/**
 * Repository des préférences utilisateur (DataStore).
 */
interface UserPreferencesRepository {

    /** Mode de thème. */
    val themeMode: Flow<ThemeMode>
    /**
     * Writes the theme mode. The themeMode flow above is how callers read it.
     */
    suspend fun setThemeMode(mode: ThemeMode)

    /** true = disclaimer déjà vu. */
    val disclaimerSeen: Flow<Boolean>
    /**
     * Takes a Boolean rather than only marking the disclaimer as seen, so callers can also set it
     * back to false.
     */
    suspend fun setDisclaimerSeen(seen: Boolean)

    /** Dernier code de version vu par l'utilisateur. */
    val lastSeenVersionCode: Flow<Long>
    /**
     * The code is a Long here, but markGoogleWarningShown and googleDevWarnLastShownVersion store
     * it as an Int. Keep the two types in mind when comparing these values.
     */
    suspend fun setLastSeenVersionCode(code: Long)

    /**
     * Bannière "Alarmes exactes désactivées" snoozée jusqu'à ce timestamp
     * (millisecondes).
     */
    suspend fun snoozeExactAlarmBanner(untilMs: Long)

    /** Flow du timestamp de "snooze" de la bannière alarme exacte. */
    val exactAlarmBannerSnoozedUntilMs: Flow<Long>

    /** Marque que la permission POST_NOTIFICATIONS a déjà été demandée. */
    suspend fun markPostNotificationsAsked()

    /** Flow du flag "POST_NOTIFICATIONS déjà demandée". */
    val hasAskedPostNotifications: Flow<Boolean>

    // --- Rappel de soins ---

    /** Minute du jour du rappel de soins. */
    suspend fun setCareReminderMinutes(minutes: Int)
    /**
     * Holds a minute of the day, so 08:30 is 8 × 60 + 30 = 510. The legal range is 0 to 1439,
     * although this interface does not check it.
     */
    val careReminderMinutes: Flow<Int>

    /** Toggle de la catégorie de notifications des soins quotidiens. */
    suspend fun setNotificationsCategoryDailyCareEnabled(enabled: Boolean)
    /**
     * Matching flow for the setter above. Other code reads the daily care category toggle from
     * here.
     */
    val notificationsCategoryDailyCareEnabled: Flow<Boolean>

    /** Lit la valeur brute de l'ancienne clé des minutes du rappel du matin (null si absente). */
    suspend fun readLegacyMorningMinutesRaw(): Int?

    /** La migration de consolidation du rappel de soins a-t-elle déjà été appliquée ? */
    val careReminderConsolidationMigrationDone: Flow<Boolean>

    /**
     * Écrit [reminderMinutes] comme minute du rappel de soins et marque la
     * migration de consolidation comme faite.
     */
    suspend fun applyCareReminderConsolidationMigration(reminderMinutes: Int)

    /** Supprime les clés DataStore des créneaux de soins et des heures calmes. */
    suspend fun purgeCareSlotsAndQuietHoursDataStoreKeys()

    // --- Migrations ---

    /** Flag de migration des uid quotidiens. */
    val dailyUidMigrationDone: Flow<Boolean>

    /** Marque la migration des uid quotidiens comme faite. */
    suspend fun markDailyUidMigrationDone()

    /** Flag de migration des identifiants de notification. */
    val notifIdMigrationDone: Flow<Boolean>

    /** Marque la migration des identifiants de notification comme faite. */
    suspend fun markNotifIdMigrationDone()

    /** Flag de la migration de purge des protocoles. */
    val protocolsPurgeMigrationDone: Flow<Boolean>

    /** Marque la migration de purge des protocoles comme faite. */
    suspend fun markProtocolsPurgeMigrationDone()

    /** Supprime les clés DataStore des protocoles. */
    suspend fun purgeProtocolDataStoreKeys()

    // --- Registre des alarmes planifiées ---

    /** Flow du registre des alarmes planifiées. */
    val scheduledAlarmUids: Flow<Set<String>>

    /** Ajoute [uid] au registre des alarmes planifiées. */
    suspend fun registerScheduledAlarm(uid: String)

    /** Retire [uid] du registre des alarmes planifiées. */
    suspend fun unregisterScheduledAlarm(uid: String)

    /** Vide le registre des alarmes planifiées. */
    suspend fun clearScheduledAlarmUids()

    // --- Sauvegarde / restauration ---

    /** Exporte toutes les préférences au format JSON. */
    suspend fun exportAllPreferences(): JsonObject

    /** Applique les préférences restaurables contenues dans [prefs]. */
    suspend fun importRestorablePreferences(prefs: JsonObject): Int

    // --- Paramètres ---

    /** Affichage de l'indicateur de poids aberrant. */
    suspend fun setWeightOutlierIndicatorEnabled(enabled: Boolean)
    /**
     * Matching flow for setWeightOutlierIndicatorEnabled. Other code reads the toggle from here.
     */
    val weightOutlierIndicatorEnabled: Flow<Boolean>

    // --- Avertissement développeur Google ---

    /** Timestamp (millisecondes) du dernier affichage de l'avertissement. */
    val googleDevWarnLastShownMs: Flow<Long>

    /** Code de version lors du dernier affichage de l'avertissement. */
    val googleDevWarnLastShownVersion: Flow<Int>

    /** Enregistre l'affichage de l'avertissement pour [versionCode] à [nowMs]. */
    suspend fun markGoogleWarningShown(versionCode: Int, nowMs: Long)

}
