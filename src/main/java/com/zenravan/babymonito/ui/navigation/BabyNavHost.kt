/*
 * Builds the app's whole navigation shell: one Scaffold whose bottom bar, floating button and
 * content all read the current route from a single NavController. The route drives which chrome is
 * shown: the bottom bar appears on the four tab routes, and the speed dial appears only on Home.
 * Deep-link tab names arrive once through initialDeepLinkTab and later through deepLinkBus, and
 * both map the same strings to the same navigations. Local state for the expanded speed dial is
 * shared by the button, its menu items, the translucent scrim and the route watcher, which each
 * close it. Child screens get only callbacks, so every move between screens is decided here.
 */
package com.zenravan.babymonito.ui.navigation

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material.icons.outlined.Balance
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.navArgument
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.ui.OnboardingScreen
import com.zenravan.babymonito.feature.dailycare.ui.DailyCareScreen
import com.zenravan.babymonito.feature.dailycare.ui.DailyCareSettingsScreen
import com.zenravan.babymonito.feature.datatransfer.ui.DataTransferScreen
import com.zenravan.babymonito.feature.diaper.ui.DiaperScreen
import com.zenravan.babymonito.feature.feeding.ui.FeedingBottleScreen
import com.zenravan.babymonito.feature.feeding.ui.FeedingChronoScreen
import com.zenravan.babymonito.feature.feeding.ui.FeedingManualScreen
import com.zenravan.babymonito.feature.home.ui.HomeScreen
import com.zenravan.babymonito.feature.settings.ui.AboutScreen
import com.zenravan.babymonito.feature.settings.ui.LanguageScreen
import com.zenravan.babymonito.feature.settings.ui.LicensesScreen
import com.zenravan.babymonito.feature.settings.ui.SettingsAppearanceScreen
import com.zenravan.babymonito.feature.settings.ui.SettingsNotificationsScreen
import com.zenravan.babymonito.feature.settings.ui.SettingsProfileScreen
import com.zenravan.babymonito.feature.settings.ui.SettingsScreen
import com.zenravan.babymonito.feature.weight.ui.WeightScreen
import kotlinx.coroutines.flow.SharedFlow

/**
 * Navigation principale : Scaffold global avec une barre de navigation sur les
 * 4 onglets principaux et un FAB speed dial sur Home.
 */
@Composable
fun BabyNavHost(
    startDestination: String,
    modifier: Modifier = Modifier,
    initialDeepLinkTab: String? = null,
    /**
     * Flux des onglets demandés par deep-link ; null désactive l'écoute.
     */
    deepLinkBus: SharedFlow<String>? = null,
) {
    // Each screen's callbacks capture this controller, and the bottom bar and speed dial read from
    // it, so every navigation in the function goes through one back stack.
    val navController = rememberNavController()
    // Observed as state so each navigate or pop recomposes the Scaffold, updating the bar, the
    // button and the selected tab.
    val backStack by navController.currentBackStackEntryAsState()
    // Null until the graph has an entry. A null route matches no tab and is not Home, so neither
    // the bar nor the button is drawn then.
    val currentRoute = backStack?.destination?.route

    // État du speed dial et de l'overlay de l'écran Poids.
    var fabExpanded by remember { mutableStateOf(false) }
    // Passed to WeightScreen and cleared through onAutoOpenConsumed, so a true value is acted on
    // once and not again on the next recomposition.
    var autoOpenWeightDialog by remember { mutableStateOf(false) }

    // Le speed dial se referme dès qu'on quitte Home.
    LaunchedEffect(currentRoute) {
        // Keyed on currentRoute, so this runs after every route change. Leaving Home with the menu
        // open resets it, so returning to Home shows the closed button and no scrim.
        if (currentRoute != NavRoutes.Home.route) {
            fabExpanded = false
        }
    }

    // Navigation initiale demandée par un deep-link.
    LaunchedEffect(initialDeepLinkTab) {
        // Keyed on the tab value, so it runs once per distinct value, not on every recomposition.
        // Null does nothing, and any string other than the two handled ones is ignored. The same
        // mapping is repeated in the bus collector below, so a new deep-link name must be added in
        // both places.
        initialDeepLinkTab?.let { tab ->
            when (tab) {
                "daily_care" -> navController.navigate(NavRoutes.DailyCare.route) {
                    // Same options as a bottom-bar tap: entries above Home are popped and saved,
                    // and DailyCare's saved stack is restored. The deep link therefore lands as if
                    // the care tab had been pressed.
                    popUpTo(NavRoutes.Home.route) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
                "feeding_chrono" -> navController.navigate(NavRoutes.FeedingChrono.route) {
                    // Pushed on top of whatever is showing, without popping. launchSingleTop keeps
                    // a repeated link from stacking a second chrono screen.
                    launchSingleTop = true
                }
            }
        }
    }

    // Écoute les deep-links reçus ensuite.
    LaunchedEffect(Unit) {
        // Keyed on Unit, so one collector starts with the first composition and stays on that bus
        // instance until this leaves composition. With a null bus, collect is never called and the
        // effect ends at once. Strings are handled exactly as in the initial deep-link effect.
        deepLinkBus?.collect { route ->
            when (route) {
                "daily_care" -> navController.navigate(NavRoutes.DailyCare.route) {
                    popUpTo(NavRoutes.Home.route) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
                "feeding_chrono" -> navController.navigate(NavRoutes.FeedingChrono.route) {
                    launchSingleTop = true
                }
            }
        }
    }

    // List order is the order of items in the bar: Home, DailyCare, Medication, Weight. A tab
    // added here must also be added to the showBottomBar set below, or its bar hides when it is
    // selected.
    val tabs = listOf(
        NavTab(
            route = NavRoutes.Home,
            labelRes = R.string.nav_tab_home,
            icon = Icons.Outlined.Home,
        ),
        NavTab(
            route = NavRoutes.DailyCare,
            labelRes = R.string.nav_tab_care,
            icon = Icons.Outlined.FavoriteBorder,
        ),
        NavTab(
            route = NavRoutes.Medication,
            labelRes = R.string.nav_tab_medication,
            icon = Icons.Outlined.Medication,
        ),
        NavTab(
            route = NavRoutes.Weight,
            labelRes = R.string.nav_tab_weight,
            icon = Icons.Outlined.Balance,
        ),
    )

    // Barre de navigation visible uniquement sur les 4 onglets principaux.
    val showBottomBar = currentRoute in setOf(
        NavRoutes.Home.route,
        NavRoutes.Medication.route,
        NavRoutes.DailyCare.route,
        NavRoutes.Weight.route,
    )

    // The transparent container lets whatever is drawn behind this Scaffold show through.
    // safeDrawing insets go into innerPadding together with the bottom bar's height.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        bottomBar = {
            if (showBottomBar) {
                // The hairline divider sits directly above the bar, inside the same slot, so both
                // appear and disappear together.
                Column {
                    HorizontalDivider(
                        thickness = 0.5.dp,
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.35f),
                    )
                    // The surface colour at 0.92 alpha lets content behind the bar faintly show
                    // through.
                    NavigationBar(
                        containerColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
                    ) {
                        // Each tab is checked against the exact current route string, so a pushed
                        // screen such as Settings selects no tab even though it is reached from
                        // one.
                        tabs.forEach { tab ->
                            val selected = currentRoute == tab.route.route
                            NavigationBarItem(
                                selected = selected,
                                onClick = {
                                    navController.navigate(tab.route.route) {
                                        // Standard tab switching: everything above Home is popped
                                        // and saved under the tab being left, and the target tab's
                                        // saved stack is restored. For example, Home → Weight →
                                        // Settings, then tapping Care saves [Weight, Settings] and
                                        // shows Care; tapping Weight later brings back Settings on
                                        // top of Weight. launchSingleTop makes a tap on the
                                        // current tab do nothing.
                                        popUpTo(NavRoutes.Home.route) { saveState = true }
                                        launchSingleTop = true
                                        restoreState = true
                                    }
                                },
                                icon = { Icon(tab.icon, contentDescription = stringResource(tab.labelRes)) },
                                label = { Text(stringResource(tab.labelRes)) },
                                colors = NavigationBarItemDefaults.colors(
                                    selectedIconColor = MaterialTheme.colorScheme.primary,
                                    selectedTextColor = MaterialTheme.colorScheme.primary,
                                    indicatorColor = Color.Transparent,
                                    unselectedIconColor = MaterialTheme.colorScheme.outline,
                                    unselectedTextColor = MaterialTheme.colorScheme.outline,
                                ),
                            )
                        }
                    }
                }
            }
        },
        floatingActionButton = {
            if (currentRoute == NavRoutes.Home.route) {
                // onItemClick runs before each item's navigation callback (see SpeedDialItem
                // wiring), so the menu is already closed when the new screen appears.
                SpeedDial(
                    expanded = fabExpanded,
                    onToggle = { fabExpanded = !fabExpanded },
                    onItemClick = { fabExpanded = false },
                    onFeedingChronoClick = {
                        navController.navigate(NavRoutes.FeedingChrono.route) {
                            // launchSingleTop guards against a double tap pushing two copies of
                            // the same entry screen. The same reasoning applies to the three
                            // pushes below.
                            launchSingleTop = true
                        }
                    },
                    onFeedingManualClick = {
                        navController.navigate(NavRoutes.FeedingManual.route) {
                            launchSingleTop = true
                        }
                    },
                    onFeedingBottleClick = {
                        navController.navigate(NavRoutes.FeedingBottle.route) {
                            launchSingleTop = true
                        }
                    },
                    onDiaperClick = {
                        navController.navigate(NavRoutes.Diaper.route) {
                            launchSingleTop = true
                        }
                    },
                )
            }
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets.safeDrawing,
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
        ) {
            // The start destination comes from the caller, so the first screen can be Onboarding
            // or Home. Onboarding-related pops below only have an effect when Onboarding was put
            // on the stack.
            NavHost(
                navController = navController,
                startDestination = startDestination,
            ) {
        composable(NavRoutes.Onboarding.route) {
            OnboardingScreen(
                onCompleted = {
                    navController.navigate(NavRoutes.Home.route) {
                        // Removes Onboarding itself, so pressing Back on Home leaves the app
                        // instead of reopening setup.
                        popUpTo(NavRoutes.Onboarding.route) { inclusive = true }
                    }
                },
                onImport = {
                    // Ouvre l'écran d'import en contexte onboarding ; après un
                    // import réussi, il finalise sur Home.
                    navController.navigate(NavRoutes.DataTransfer.build(fromOnboarding = true)) {
                        // Onboarding is left on the stack here, under the import screen. The
                        // import screen's finish handler relies on that to pop Onboarding when it
                        // moves to Home.
                        launchSingleTop = true
                    }
                },
            )
        }

        // Home's settings and chrono links push on top of Home. They differ from the bar, which
        // pops back down to Home.
        composable(NavRoutes.Home.route) {
            HomeScreen(
                onSettings = {
                    navController.navigate(NavRoutes.Settings.route) {
                        launchSingleTop = true
                    }
                },
                onFeedingChrono = {
                    navController.navigate(NavRoutes.FeedingChrono.route) {
                        launchSingleTop = true
                    }
                },
            )
        }

        // Unlike the other destinations, this content lambda is supplied from outside this
        // function, so no navigation callbacks are given to it here.
        composable(NavRoutes.Medication.route, content = ComposableSingletons.medicationDestination)

        composable(NavRoutes.DailyCare.route) {
            // Care settings is pushed on top of the care tab, so the saved state of this tab
            // includes that screen when switching away and back.
            DailyCareScreen(
                onNavigateToSettings = {
                    navController.navigate(NavRoutes.DailyCareSettings.route) {
                        launchSingleTop = true
                    }
                },
            )
        }

        composable(NavRoutes.DailyCareSettings.route) {
            // Uses popBackStack, which only drops the top entry, whereas most other screens call
            // navigateUp.
            DailyCareSettingsScreen(
                onNavigateBack = { navController.popBackStack() },
            )
        }

        composable(NavRoutes.Weight.route) {
            // Settings is pushed here without launchSingleTop, unlike the other entries to it.
            WeightScreen(
                onNavigateToSettings = {
                    navController.navigate(NavRoutes.Settings.route)
                },
                autoOpenDialog = autoOpenWeightDialog,
                onAutoOpenConsumed = { autoOpenWeightDialog = false },
            )
        }

        composable(NavRoutes.Settings.route) {
            // Every settings sub-screen is pushed on top of Settings with launchSingleTop and
            // returns with navigateUp, so Back walks down one level at a time.
            SettingsScreen(
                onBack = { navController.navigateUp() },
                onProfile = {
                    navController.navigate(NavRoutes.SettingsProfile.route) {
                        launchSingleTop = true
                    }
                },
                onAppearance = {
                    navController.navigate(NavRoutes.SettingsAppearance.route) {
                        launchSingleTop = true
                    }
                },
                onLanguage = {
                    navController.navigate(NavRoutes.SettingsLanguage.route) {
                        launchSingleTop = true
                    }
                },
                onNotifications = {
                    navController.navigate(NavRoutes.SettingsNotifications.route) {
                        launchSingleTop = true
                    }
                },
                onDailyCare = {
                    navController.navigate(NavRoutes.DailyCareSettings.route) {
                        launchSingleTop = true
                    }
                },
                onDataTransferImport = {
                    navController.navigate(NavRoutes.DataTransfer.build(fromOnboarding = false)) {
                        launchSingleTop = true
                    }
                },
                onAbout = {
                    navController.navigate(NavRoutes.About.route) {
                        launchSingleTop = true
                    }
                },
            )
        }

        composable(NavRoutes.SettingsProfile.route) {
            // The four sub-screens below have no further links; each only pops back to Settings.
            SettingsProfileScreen(onBack = { navController.navigateUp() })
        }

        composable(NavRoutes.SettingsAppearance.route) {
            SettingsAppearanceScreen(onBack = { navController.navigateUp() })
        }

        composable(NavRoutes.SettingsNotifications.route) {
            SettingsNotificationsScreen(onBack = { navController.navigateUp() })
        }

        composable(NavRoutes.SettingsLanguage.route) {
            LanguageScreen(onNavigateBack = { navController.navigateUp() })
        }

        composable(NavRoutes.About.route) {
            // Licenses is a second level under About, so two Back presses return to Settings.
            AboutScreen(
                onBack = { navController.navigateUp() },
                onLicenses = {
                    navController.navigate(NavRoutes.Licenses.route) {
                        launchSingleTop = true
                    }
                },
            )
        }

        composable(NavRoutes.Licenses.route) {
            LicensesScreen(onNavigateBack = { navController.navigateUp() })
        }

        // The argument is declared boolean with default false, so a route built without it still
        // resolves and reads as not-from-onboarding.
        composable(
            route = NavRoutes.DataTransfer.route,
            arguments = listOf(
                navArgument("fromOnboarding") {
                    // A value that can't be parsed as a boolean won't match this destination,
                    // since NavType checks the argument type.
                    type = NavType.BoolType
                    // Kept in step with DataTransfer.build; both sides must use the same argument
                    // name, "fromOnboarding".
                    defaultValue = false
                },
            ),
        ) { entry ->
            val fromOnboarding = entry.arguments
                ?.getBoolean("fromOnboarding") == true

            // Depuis l'onboarding, on ne finalise vers Home qu'après un import
            // ayant importé ou ignoré au moins un bébé ; l'entrée Onboarding est
            // alors retirée du backstack pour ne pas y revenir.
            val fromOnboardingRef = rememberUpdatedState(fromOnboarding)

            // The onImportFinished lambda reads the flag through the updated-state holder, so it
            // sees the current argument even if the screen keeps the first lambda it was given.
            DataTransferScreen(
                onBack = { navController.navigateUp() },
                onImportFinished = { tallies ->
                    val shouldFinalizeOnboarding = fromOnboardingRef.value && (
                        tallies.babiesImported > 0 || tallies.babiesSkipped > 0
                    )
                    if (shouldFinalizeOnboarding) {
                        // Si l'Onboarding n'est pas dans le backstack,
                        // getBackStackEntry lève une exception : on journalise
                        // et on navigue quand même vers Home.
                        runCatching {
                            // The returned entry is discarded; the call exists only so a missing
                            // Onboarding entry produces a warning. Navigation to Home happens
                            // either way.
                            navController.getBackStackEntry(NavRoutes.Onboarding.route)
                        }.onFailure {
                            // Only logs; the failure is not rethrown, so the import result still
                            // leads to Home.
                            Log.w(
                                "BabyNavHost",
                                "fromOnboarding=true sans Onboarding dans le backstack",
                            )
                        }
                        // Popping Onboarding inclusively also removes the import screen above it,
                        // so Home ends up as the bottom entry with no way Back into setup.
                        navController.navigate(NavRoutes.Home.route) {
                            popUpTo(NavRoutes.Onboarding.route) { inclusive = true }
                            // Prevents a second Home entry if Home is already on top when the
                            // import completes.
                            launchSingleTop = true
                        }
                    }
                },
                fromOnboarding = fromOnboarding,
            )
        }

        composable(NavRoutes.FeedingChrono.route) {
            // Reachable from Home, the speed dial and a deep link; navigateUp returns to whichever
            // screen pushed it.
            FeedingChronoScreen(
                onNavigateBack = { navController.navigateUp() },
            )
        }

        // Saisie manuelle d'un sein.
        composable(NavRoutes.FeedingManual.route) {
            // Opened only from the speed dial in this graph, so navigateUp goes back to Home.
            FeedingManualScreen(
                onBack = { navController.navigateUp() },
            )
        }

        // Saisie d'un repas au biberon.
        composable(NavRoutes.FeedingBottle.route) {
            // Same path as manual entry: pushed from the speed dial and popped back with
            // navigateUp.
            FeedingBottleScreen(
                onBack = { navController.navigateUp() },
            )
        }

        // Saisie d'une couche.
        composable(NavRoutes.Diaper.route) {
            DiaperScreen(
                onBack = { navController.popBackStack(NavRoutes.Home.route, inclusive = false) },
            )
        }
            }

            // Scrim translucide au-dessus du contenu quand le speed dial est
            // ouvert ; un tap le referme. Placé après le NavHost pour être
            // au-dessus.
            if (fabExpanded) {
                // Lies inside the padded Box, so it covers the screen content but not the bottom
                // bar or the Scaffold's floating button, which stays usable to close the menu. The
                // null indication with its own interaction source removes the ripple. Because it
                // is clickable, taps stop here and don't reach the screen below.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            MaterialTheme.colorScheme.scrim.copy(alpha = 0.32f),
                        )
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { fabExpanded = false },
                        ),
                )
            }
        }
    }
}

/**
 * Élément du speed dial : label dans une pastille + mini-FAB, en ligne
 * (label à gauche, icône à droite).
 */
@Composable
private fun SpeedDialItem(
    label: String,
    icon: Painter,
    onClick: () -> Unit,
) {
    // mergeDescendants makes the label and the mini button one accessibility node that reads the
    // label. Every item shares the same test tag, so tests must tell them apart by position or
    // text.
    Row(
        modifier = Modifier
            .testTag("fab_sheet_item")
            .semantics(mergeDescendants = true) {},
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label pill is clickable as well, so tapping either the text or the mini button runs
        // the same onClick.
        Surface(
            modifier = Modifier.clickable { onClick() },
            shape = MaterialTheme.shapes.small,
            color = MaterialTheme.colorScheme.surfaceVariant,
            tonalElevation = 2.dp,
        ) {
            // Padding is inside the Surface, so the whole pill, not only the glyphs, is the touch
            // target.
            Text(
                text = label,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                style = MaterialTheme.typography.labelLarge,
            )
        }
        // Receives the same onClick as the pill, so both targets close the menu and navigate.
        SmallFloatingActionButton(
            onClick = onClick,
        ) {
            // Left without a description; the merged row already reads the label text.
            Icon(painter = icon, contentDescription = null)
        }
    }
}

/**
 * FAB + speed dial avec 4 boutons.
 * Affiché uniquement sur Home.
 */
@Composable
private fun SpeedDial(
    expanded: Boolean,
    onToggle: () -> Unit,
    onItemClick: () -> Unit,
    onFeedingChronoClick: () -> Unit,
    onFeedingManualClick: () -> Unit,
    onFeedingBottleClick: () -> Unit,
    onDiaperClick: () -> Unit,
) {
    // Items are end-aligned and stacked above the main button, with the same 12 dp spacing as the
    // inner column.
    Column(
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // 4 mini-FAB visibles uniquement quand expanded
        // (du haut vers le bas : Diaper, Bottle, Manual, Chrono).
        AnimatedVisibility(
            visible = expanded,
            enter = expandVertically(expandFrom = Alignment.Bottom) + fadeIn(),
            exit = shrinkVertically(shrinkTowards = Alignment.Bottom) + fadeOut(),
        ) {
            // Expands from the bottom and shrinks toward it, so the items appear to grow out of
            // the main button.
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Each item calls onItemClick before its own action, so expanded state is false
                // before the navigation is issued.
                SpeedDialItem(
                    label = stringResource(R.string.fab_sheet_option_diaper),
                    icon = painterResource(R.drawable.ic_water_drops_24),
                    onClick = {
                        onItemClick()
                        onDiaperClick()
                    },
                )
                // The pediatrics drawable is used here as the bottle entry's icon.
                SpeedDialItem(
                    label = stringResource(R.string.fab_sheet_option_feeding_bottle),
                    icon = painterResource(R.drawable.ic_pediatrics_24),
                    onClick = {
                        onItemClick()
                        onFeedingBottleClick()
                    },
                )
                // Built-in vector icons go through rememberVectorPainter so they fit the item's
                // Painter parameter, like the drawable resources above.
                SpeedDialItem(
                    label = stringResource(R.string.fab_sheet_option_feeding_manual),
                    icon = rememberVectorPainter(Icons.Default.Edit),
                    onClick = {
                        onItemClick()
                        onFeedingManualClick()
                    },
                )
                // Last in the column, so it sits closest to the main button.
                SpeedDialItem(
                    label = stringResource(R.string.fab_sheet_option_feeding_chrono),
                    icon = rememberVectorPainter(Icons.Default.Timer),
                    onClick = {
                        onItemClick()
                        onFeedingChronoClick()
                    },
                )
            }
        }

        // FAB bottom — toggle.
        FloatingActionButton(
            onClick = onToggle,
        ) {
            // Icon and its spoken description switch together with expanded, so the same button
            // reads as "add" when closed and "close" when open.
            Icon(
                if (expanded) Icons.Default.Close else Icons.Default.Add,
                contentDescription = stringResource(
                    if (expanded) R.string.fab_close_menu_cd else R.string.fab_add_event_cd,
                ),
            )
        }
    }
}
