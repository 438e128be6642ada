/*
 * Holds the app's three-tab screen, where one saveable destination drives both the bottom bar's
 * selected item and the text in the content area. Deep links from the flow switch the destination
 * when their last path segment matches an entry name, ignoring case; other links are ignored. Back
 * returns to HOME first and calls onBack only from HOME.
 */
package org.calvevex.demolaunchableapp

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import kotlinx.coroutines.flow.Flow

public enum class AppDestinations(public val label: String, public val icon: Int) {
  HOME("Home", R.drawable.ic_home),
  FAVORITES("Favorites", R.drawable.ic_favorite),
  PROFILE("Profile", R.drawable.ic_account_box),
}

@Composable
public fun CalveVexDemoLaunchableAppApp(onBack: () -> Unit, deepLinkFlow: Flow<Uri>) {
  var destination by rememberSaveable { mutableStateOf(AppDestinations.HOME) }
  // Keyed on the flow, so a new flow restarts collection; for example a link ending in x/PROFILE
  // selects PROFILE, while one ending in settings matches nothing and leaves the tab unchanged.
  LaunchedEffect(deepLinkFlow) {
    deepLinkFlow.collect { uri ->
      AppDestinations.entries
        .firstOrNull { it.name.equals(uri.lastPathSegment, ignoreCase = true) }
        ?.let { destination = it }
    }
  }
  BackHandler {
    if (destination == AppDestinations.HOME) onBack() else destination = AppDestinations.HOME
  }
  Scaffold(
    bottomBar = {
      NavigationBar {
        // One item per enum entry, in declaration order; the selected item is the one equal to
        // destination.
        AppDestinations.entries.forEach {
          NavigationBarItem(
            selected = it == destination,
            onClick = { destination = it },
            icon = { Icon(painterResource(it.icon), contentDescription = null) },
            label = { Text(it.label) },
          )
        }
      }
    },
  ) { innerPadding ->
    Text(destination.label, Modifier.padding(innerPadding))
  }
}
