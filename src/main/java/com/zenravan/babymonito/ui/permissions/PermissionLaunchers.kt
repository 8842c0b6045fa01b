package com.zenravan.babymonito.ui.permissions

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.zenravan.babymonito.core.UserPreferencesRepository
import kotlinx.coroutines.launch

/**
 * Composable helper that returns a "request POST_NOTIFICATIONS" callback.
 *
 * Callers can apply [PermissionDecision.shouldRequestPostNotifications] before invoking
 * the returned lambda to skip the system dialog when not allowed; the lambda itself
 * records [UserPreferencesRepository.markPostNotificationsAsked] when it launches the
 * permission request.
 */
@Composable
fun rememberNotificationPermissionLauncher(
    userPreferencesRepository: UserPreferencesRepository,
    onGranted: () -> Unit,
    onDenied: () -> Unit
): () -> Unit {
    // This scope is cancelled when the composable leaves composition, which can drop a pending
    // asked-mark.
    val scope = rememberCoroutineScope()
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted -> if (granted) onGranted() else onDenied() }
    )
    // Rebuilt only when the launcher or repository changes, so callers get a stable lambda across
    // recompositions.
    return remember(launcher, userPreferencesRepository) {
        {
            // Not awaited, so the dialog opens without waiting for the preference write to finish.
            scope.launch { userPreferencesRepository.markPostNotificationsAsked() }
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
