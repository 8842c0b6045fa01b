package com.zenravan.babymonito.ui

import android.Manifest
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.core.AppContainer
import com.zenravan.babymonito.core.GoogleWarningPolicy
import com.zenravan.babymonito.ui.components.GoogleVerificationWarningDialog
import com.zenravan.babymonito.ui.components.OrganicBackground
import com.zenravan.babymonito.ui.navigation.BabyNavHost
import com.zenravan.babymonito.ui.navigation.resolveStartDestination
import com.zenravan.babymonito.ui.permissions.PermissionDecision
import com.zenravan.babymonito.ui.permissions.rememberNotificationPermissionLauncher
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val TAG = "BabyAppRoot"

/**
 * Root composable. Runs the post-grant replay (alarms + boot replay) the moment
 * the user approves the POST_NOTIFICATIONS system dialog, so everything comes
 * to life without requiring a process restart.
 */
@Composable
fun BabyAppRoot(container: AppContainer, initialDeepLinkTab: String? = null) {
    // Until the stored theme arrives, SYSTEM is used, so the first frame follows the device theme.
    val themeMode by container.userPreferencesRepository.themeMode
        .collectAsStateWithLifecycle(initialValue = ThemeMode.SYSTEM)

    // null = still loading; non-null list tells us whether any active baby exists
    val activeBabies by container.babyRepository.getActiveBabies()
        .collectAsStateWithLifecycle(initialValue = null)

    // Whether the user has seen the first-launch disclaimer. Defaults to `false`
    // so the Google dialog stays hidden until the stored value is known.
    val disclaimerSeen by container.userPreferencesRepository.disclaimerSeen
        .collectAsStateWithLifecycle(initialValue = false)

    val context = LocalContext.current
    // Tied to this composition, so post-grant replay launched on it is cancelled if BabyAppRoot
    // leaves the composition, unlike work on `appScope`.
    val scope = rememberCoroutineScope()

    // Application-wide scope: writes launched here outlive the composition and
    // Activity recreation. The Composable-bound `scope` is fine for transient UI.
    val appScope: CoroutineScope = remember(context) {
        (context.applicationContext as BabyMonitoApplication).appScope
    }

    val userPreferencesRepository = container.userPreferencesRepository
    // Remembered so the launcher receives the same lambda across recompositions; it is rebuilt
    // only when scope, context or container changes.
    val onGranted: () -> Unit = remember(scope, context, container) {
        {
            // Run consolidation migration (if not yet done) BEFORE scheduling new care alarms,
            // then refresh all alarms + replay boot recovery.
            scope.launch {
                try {
                    val app = context.applicationContext as? BabyMonitoApplication
                    // The safe cast means a non-BabyMonitoApplication context skips the migration
                    // wait, and scheduling proceeds straight away.
                    app?.awaitCareReminderConsolidationMigration()
                    container.careReminderScheduler.scheduleAll()
                    container.bootReplayService.replayAllAlarms()
                } catch (e: Exception) {
                    // Cancellation is rethrown rather than logged, so when `scope` is cancelled
                    // because BabyAppRoot leaves the composition, the replay stops instead of
                    // being reported as a failure.
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    // Failure is non-fatal.
                    android.util.Log.w(TAG, "post-grant replay failed — non-fatal", e)
                }
            }
        }
    }

    // On denial: no action.
    val onDenied: () -> Unit = remember { { /* no-op */ } }

    val notifPermissionLauncher = rememberNotificationPermissionLauncher(
        userPreferencesRepository = userPreferencesRepository,
        onGranted = onGranted,
        onDenied = onDenied,
    )

    // One-shot auto-prompt on first composition; PermissionDecision decides
    // whether the system dialog should be requested.
    LaunchedEffect(Unit) {
        // Read once with `first()`, so a change to the flag after launch does not re-trigger the
        // prompt in this effect.
        val hasAsked = container.userPreferencesRepository.hasAskedPostNotifications.first()
        val granted = androidx.core.content.ContextCompat.checkSelfPermission(
            context,
            android.Manifest.permission.POST_NOTIFICATIONS,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        // shouldShowRequestPermissionRationale lives on ComponentActivity; false
        // when the context is not one.
        val activity = context as? ComponentActivity
        // True after the user has denied the dialog once; the policy then asks again, until the
        // system stops offering a rationale.
        val showRationale = activity?.shouldShowRequestPermissionRationale(
            Manifest.permission.POST_NOTIFICATIONS,
        ) ?: false
        if (PermissionDecision.shouldRequestPostNotifications(
                sdkInt = Build.VERSION.SDK_INT,
                granted = granted,
                hasAsked = hasAsked,
                shouldShowRationale = showRationale,
            )
        ) {
            // The outcome arrives through onGranted or onDenied, not through this effect.
            notifPermissionLauncher()
        }
    }

    // ── Google-verification warning dialog state ───────────────────────────────
    var showGoogleWarning by rememberSaveable { mutableStateOf<Boolean?>(null) }

    // Decide once whether the Google warning should be shown.
    LaunchedEffect(Unit) {
        // Skip if already decided; the value survives recreation via rememberSaveable.
        if (showGoogleWarning != null) return@LaunchedEffect
        val prefs = container.userPreferencesRepository
        // Each `first()` reads the current stored value once; later preference changes do not
        // re-run this decision.
        val lastVersion = prefs.googleDevWarnLastShownVersion.first()
        val lastMs = prefs.googleDevWarnLastShownMs.first()
        // The literal 7 here and the one passed to markGoogleWarningShown are the same warning
        // version; the stored version is compared against this value.
        // Any non-null value makes the early return above skip the policy check after recreation.
        showGoogleWarning = GoogleWarningPolicy.shouldShow(
            currentVersion = 7,
            lastShownVersion = lastVersion,
            lastShownMs = lastMs,
            nowMs = System.currentTimeMillis(),
        )
    }

    BabyMonitoTheme(themeMode = themeMode) {
        OrganicBackground(modifier = Modifier.fillMaxSize()) {
            // Show NavHost only once baby-existence is known; nothing renders during
            // the brief initial load. The start destination is decided on that first load only:
            // a changed start would swap the graph and drop the back stack (onboarding and the
            // import navigate to Home themselves).
            activeBabies?.let { babies ->
                val startDestination = rememberSaveable { resolveStartDestination(babies.isNotEmpty()) }
                BabyNavHost(
                    startDestination = startDestination,
                    initialDeepLinkTab = initialDeepLinkTab,
                    deepLinkBus = container.deepLinkBus,
                )
            }
        }

        // ── Google verification warning dialog ─────────────────────────────────
        // Gate chain (all four must hold):
        //   1. showGoogleWarning == true (set by LaunchedEffect when policy says show)
        //   2. activeBabies is loaded (non-null)
        //   3. activeBabies is non-empty (real baby, not empty state)
        //   4. disclaimerSeen == true
        val babies = activeBabies
        // Because disclaimerSeen starts as false, the dialog cannot appear before the stored
        // disclaimer value has loaded.
        if (showGoogleWarning == true && babies != null && babies.isNotEmpty() && disclaimerSeen) {
            // On confirm — set warning state to false (suppress) FIRST synchronously,
            // then fire-and-forget the markGoogleWarningShown write on appScope
            // (survives Activity recreation).
            val onConfirm: () -> Unit = {
                showGoogleWarning = false
                appScope.launch {
                    try {
                        container.userPreferencesRepository.markGoogleWarningShown(
                            versionCode = 7,
                            nowMs = System.currentTimeMillis(),
                        )
                    } catch (e: Exception) {
                        // Same rule as the post-grant replay: cancellation of `appScope` must
                        // propagate, other failures are only logged.
                        if (e is kotlinx.coroutines.CancellationException) throw e
                        // Non-fatal — the dialog state is already false; the persisted
                        // write may not have completed, but the user already acknowledged.
                        android.util.Log.w(TAG, "google warning persist failed — non-fatal", e)
                    }
                }
            }
            // On dismiss: only the UI state is set; nothing is persisted.
            val onDismiss: () -> Unit = { showGoogleWarning = false }
            GoogleVerificationWarningDialog(
                onConfirm = onConfirm,
                onDismiss = onDismiss,
            )
        }
    }
}
