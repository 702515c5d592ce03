/*
 * Builds the app's single navigation graph, wrapped in AppUpdateHost and a Scaffold, and ties each
 * route to one screen composable. The auth view model's state is collected once and passed down to
 * the screens on every recomposition, and screen events flow back either to model calls or to the
 * shared NavHostController. A session effect watches the user's hash and moves a signed-in user
 * from Welcome to MainAuthorized. Routes that carry values are built by the sending callback,
 * which encodes each value, and are read back in the matching composable, which decodes it.
 */
package ru.prinelin.lkivvodokanalkotlin.ui

import android.net.Uri
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavType
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.flow.first
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AccountManageMode
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.IpuFormMode
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AppFeaturesScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedAccountManageScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedAccountScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedIpuApplicationScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedMessageDetailsScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedMessagesScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedMoreScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedProfileScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.AuthorizedChangePasswordScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.GuestContactsScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.GuestHomeScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.GuestIndicationsScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.GuestPaymentsScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.MainAuthorizedScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.RegistrationScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.RestorePasswordScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.SignInScreen
import ru.prinelin.lkivvodokanalkotlin.ui.screens.WelcomeScreen
import ru.prinelin.lkivvodokanalkotlin.ui.update.AppUpdateHost

/**
 * Entry composable; by default the model comes from viewModel(), so it is scoped to the nearest
 * ViewModelStoreOwner and survives configuration changes.
 */
@Composable
fun LkVodokanalApp(
    model: AuthViewModel = viewModel(),
) {
    // The app content is handed to AppUpdateHost as its content lambda rather than being called
    // directly here.
    AppUpdateHost {
        LkVodokanalAppContent(model)
    }
}

/**
 * Owns the nav controller and the collected auth state, and turns model methods and navigation
 * steps into the callbacks that AppNavGraph hands to the screens.
 */
@Composable
private fun LkVodokanalAppContent(
    model: AuthViewModel,
) {
    // rememberNavController keeps one controller across recompositions; the session effect below
    // and the NavHost must use this same instance so that the effect sees the graph's back stack.
    val controller = rememberNavController()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and each
    // new state recomposes the graph with fresh values.
    val state by model.state.collectAsStateWithLifecycle()

    // Keyed on the hash alone, so the effect restarts only when it changes, for example from null
    // to a value after sign-in. Other state updates, such as typing a login, do not restart it.
    LaunchedEffect(state.user?.hash) {
        // A null or blank hash counts as no session, so "" gives false, just as null does.
        val hasSession = state.user?.hash?.isNotBlank() == true
        // The graph is set inside the Scaffold's content, after this effect may start, so the first
        // back stack entry is awaited rather than read.
        val route = controller.currentBackStackEntryFlow.first().destination.route
        // The redirect only happens from Welcome. If a hash appears while another screen such as
        // SignIn is shown, the sign-in callbacks handle the move instead. Example: at start-up
        // with a stored hash "abc", the route is Welcome, so the app goes to MainAuthorized.
        if (hasSession && route == Screens.Welcome) {
            controller.navigate(Screens.MainAuthorized) {
                launchSingleTop = true
                // Removing Welcome inclusively makes MainAuthorized the root, so pressing back
                // there leaves the app instead of returning to Welcome.
                popUpTo(Screens.Welcome) { inclusive = true }
            }
        }
    }

    // The padding the Scaffold computes is passed to every screen as contentPadding.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        AppNavGraph(
            padding = padding,
            state = state,
            onSignInLogin = UpdateLoginFunction(model),
            onSignInPassword = UpdatePasswordFunction(model),
            onRegistrationPhone = UpdatePhoneFunction(model),
            onRegistrationEmail = UpdateEmailFunction(model),
            onRegistrationSubmit = RegisterFunction(model),
            onSignIn = {
                model.signIn(
                    { controller.navigate(Screens.AppFeatures) },
                    {
                        // The second callback to signIn makes MainAuthorized the root by popping
                        // everything up to and including the start destination. From the stack
                        // Welcome, SignIn the result is just MainAuthorized. The first callback
                        // only pushes AppFeatures on top.
                        controller.navigate(Screens.MainAuthorized) {
                            popUpTo(controller.graph.findStartDestination().id) { inclusive = true }
                        }
                    },
                )
            },
            onRegistrationComplete = ClearMessageFunction(model),
            onSignOut = {
                model.signOut()
                controller.navigate(Screens.Welcome) {
                    // findStartDestination resolves the graph's start, which is Welcome here, so
                    // the pop target follows startDestination rather than a fixed route string.
                    popUpTo(controller.graph.findStartDestination().id) { inclusive = true }
                }
            },
            onNavigate = { route -> controller.navigate(route) },
            controller = controller,
        )
    }
}

/**
 * Declares every route. Forward moves go through onNavigate, while back and replace steps use the
 * controller directly. Screens read from state, so it must be the latest collected value.
 */
@Composable
private fun AppNavGraph(
    padding: PaddingValues,
    state: AuthUiState,
    onSignInLogin: (String) -> Unit,
    onSignInPassword: (String) -> Unit,
    onRegistrationPhone: (String) -> Unit,
    onRegistrationEmail: (String) -> Unit,
    onRegistrationSubmit: () -> Unit,
    onSignIn: () -> Unit,
    onRegistrationComplete: () -> Unit,
    onSignOut: () -> Unit,
    onNavigate: (String) -> Unit,
    controller: NavHostController,
) {
    // Welcome is the start route, and the session effect above checks for exactly this route
    // before it redirects.
    NavHost(
        navController = controller,
        startDestination = Screens.Welcome,
    ) {
        // Offers three ways in: sign in, registration, or guest mode through MainGuest.
        composable(Screens.Welcome) {
            WelcomeScreen(
                contentPadding = padding,
                onOpenSignIn = { onNavigate(Screens.SignIn) },
                onRegistration = { onNavigate(Screens.Registration) },
                onEnterWithoutRegistration = { onNavigate(Screens.MainGuest) },
            )
        }

        // Login and password edits go straight to the model, and the screen shows them back
        // through state.
        composable(Screens.SignIn) {
            SignInScreen(
                contentPadding = padding,
                state = state,
                onUpdateLogin = onSignInLogin,
                onUpdatePassword = onSignInPassword,
                onSignIn = onSignIn,
                onOpenRegistration = { onNavigate(Screens.Registration) },
                onOpenRestorePassword = { onNavigate(Screens.RestorePassword) },
                onBack = { controller.popBackStack() },
            )
        }

        // On success, RestorePassword runs the same callback as a finished registration, which is
        // wired to ClearMessageFunction, and then replaces itself with SignIn.
        composable(Screens.RestorePassword) {
            RestorePasswordScreen(
                contentPadding = padding,
                onBack = { controller.popBackStack() },
                onRestorePasswordSuccess = {
                    onRegistrationComplete()
                    controller.navigate(Screens.SignIn) {
                        // Example: the stack Welcome, SignIn, RestorePassword becomes Welcome,
                        // SignIn. Back from SignIn then skips the restore screen.
                        popUpTo(Screens.RestorePassword) { inclusive = true }
                        // After the pop, SignIn may already be on top, and single-top reuses that
                        // entry instead of stacking a second SignIn.
                        launchSingleTop = true
                    }
                },
            )
        }

        // Registration edits and submit go to the model. onRegistrationSuccess clears the message
        // and then replaces this screen with SignIn.
        composable(Screens.Registration) {
            RegistrationScreen(
                contentPadding = padding,
                state = state,
                onUpdatePhone = onRegistrationPhone,
                onUpdateEmail = onRegistrationEmail,
                onRegister = onRegistrationSubmit,
                onRegistrationSuccess = {
                    onRegistrationComplete()
                    controller.navigate(Screens.SignIn) {
                        // Example: Welcome, SignIn, Registration becomes Welcome, SignIn, with the
                        // existing SignIn reused through single-top. Welcome, Registration becomes
                        // Welcome, SignIn.
                        popUpTo(Screens.Registration) { inclusive = true }
                        launchSingleTop = true
                    }
                },
                onBack = { controller.popBackStack() },
            )
        }

        // Shown after sign-in through the first signIn callback. Finishing it clears the earlier
        // screens and opens MainAuthorized.
        composable(Screens.AppFeatures) {
            AppFeaturesScreen(
                contentPadding = padding,
                onFinish = {
                    if (!controller.popBackStack(Screens.Welcome, inclusive = true)) {
                        // Without this pop, AppFeatures would stay under MainAuthorized and
                        // reappear on back.
                        controller.popBackStack(Screens.AppFeatures, inclusive = true)
                    }
                    controller.navigate(Screens.MainAuthorized) { launchSingleTop = true }
                },
            )
        }

        // With no user yet, a default UserDto() is passed, so this screen always gets a non-null
        // dto. The profile and IPU screens instead get state.user as it is.
        composable(Screens.MainAuthorized) {
            MainAuthorizedScreen(
                contentPadding = padding,
                dto = state.user ?: UserDto(),
                onOpenProfile = { onNavigate(Screens.AuthorizedProfile) },
                onAddAccount = { onNavigate("${Screens.AuthorizedAccountManage}/create?id=&number=&name=") },
                onEditAccount = { id, number, name ->
                    onNavigate(
                        "${Screens.AuthorizedAccountManage}/edit?id=${Uri.encode(id)}&number=${Uri.encode(number)}&name=${Uri.encode(name)}",
                    )
                },
                onOpenAccount = { accountNumber, entry ->
                    val encoded = URLEncoder.encode(accountNumber, StandardCharsets.UTF_8.toString())
                    val route = when (entry) {
                        // The account number was URLEncoder-encoded just above, so a space becomes
                        // '+' and '/' becomes %2F, keeping the value in one path segment. Example:
                        // "12 34" gives ".../12+34/readings".
                        AccountScreenEntry.MAIN -> "${Screens.AuthorizedAccount}/$encoded"
                        AccountScreenEntry.READINGS -> "${Screens.AuthorizedAccount}/$encoded/readings"
                        AccountScreenEntry.PAYMENT -> "${Screens.AuthorizedAccount}/$encoded/pay"
                    }
                    onNavigate(route)
                },
                onOpenMessages = { onNavigate(Screens.AuthorizedMessages) },
                onOpenContacts = { onNavigate(Screens.GuestContacts) },
                onOpenIpuAcceptance = {
                    onNavigate("${Screens.AuthorizedIpuApplication}/acceptance")
                },
                onOpenIpuReconciliation = {
                    onNavigate("${Screens.AuthorizedIpuApplication}/reconciliation")
                },
            )
        }
        // The mode is a path segment, and id, number and name are optional query arguments
        // defaulting to "". The create link sends them empty, and the edit link fills them with
        // Uri.encode.
        composable(
            route = "${Screens.AuthorizedAccountManage}/{mode}?id={id}&number={number}&name={name}",
            arguments = listOf(
                navArgument("mode") { type = NavType.StringType },
                navArgument("id") {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument("number") {
                    type = NavType.StringType
                    defaultValue = ""
                },
                navArgument("name") {
                    type = NavType.StringType
                    defaultValue = ""
                },
            ),
        ) { backStackEntry ->
            val modeArg = backStackEntry.arguments?.getString("mode").orEmpty()
            // The match ignores case, so "Edit" gives EDIT. Any other value, including "create" or
            // an empty string, gives CREATE.
            val mode = if (modeArg.equals("edit", true)) {
                AccountManageMode.EDIT
            } else {
                AccountManageMode.CREATE
            }
            // The caller percent-encodes id, number and name with Uri.encode and navigation hands
            // them back decoded; a missing optional argument becomes "".
            val initialAccountId = backStackEntry.arguments?.getString("id").orEmpty()
            val initialAccountNumber = backStackEntry.arguments?.getString("number").orEmpty()
            val initialAlias = backStackEntry.arguments?.getString("name").orEmpty()
            AuthorizedAccountManageScreen(
                contentPadding = padding,
                mode = mode,
                accountId = initialAccountId,
                accountNumber = initialAccountNumber,
                accountName = initialAlias,
                onBack = { controller.popBackStack() },
                onSaved = {
                    controller.navigate(Screens.MainAuthorized) {
                        // The existing MainAuthorized entry and everything above it are popped,
                        // and a new MainAuthorized entry takes their place. Example:
                        // MainAuthorized, AuthorizedAccountManage becomes a single, new
                        // MainAuthorized.
                        popUpTo(Screens.MainAuthorized) { inclusive = true }
                        launchSingleTop = true
                    }
                },
            )
        }
        // Readings entry into the account screen. The argument is run through URLDecoder with
        // UTF-8 to pair with the URLEncoder call in onOpenAccount.
        composable(
            route = "${Screens.AuthorizedAccount}/{accountNumber}/readings",
            arguments = listOf(
                navArgument("accountNumber") { type = NavType.StringType },
            ),
        ) { backStackEntry ->
            val accountNumber = URLDecoder.decode(
                backStackEntry.arguments?.getString("accountNumber").orEmpty(),
                StandardCharsets.UTF_8.toString(),
            )
            // The three account routes differ only in the AccountScreenEntry they pass.
            AuthorizedAccountScreen(
                contentPadding = padding,
                accountNumber = accountNumber,
                entry = AccountScreenEntry.READINGS,
                onBack = { controller.popBackStack() },
            )
        }
        composable(
            route = "${Screens.AuthorizedAccount}/{accountNumber}/pay",
            arguments = listOf(
                navArgument("accountNumber") { type = NavType.StringType },
            ),
        ) { backStackEntry ->
            val accountNumber = URLDecoder.decode(
                backStackEntry.arguments?.getString("accountNumber").orEmpty(),
                StandardCharsets.UTF_8.toString(),
            )
            // Payment entry; the account number is read the same way as for readings.
            AuthorizedAccountScreen(
                contentPadding = padding,
                accountNumber = accountNumber,
                entry = AccountScreenEntry.PAYMENT,
                onBack = { controller.popBackStack() },
            )
        }
        composable(
            route = "${Screens.AuthorizedAccount}/{accountNumber}",
            arguments = listOf(
                navArgument("accountNumber") { type = NavType.StringType },
            ),
        ) { backStackEntry ->
            val accountNumber = URLDecoder.decode(
                backStackEntry.arguments?.getString("accountNumber").orEmpty(),
                StandardCharsets.UTF_8.toString(),
            )
            // Plain account route with no suffix, built for AccountScreenEntry.MAIN.
            AuthorizedAccountScreen(
                contentPadding = padding,
                accountNumber = accountNumber,
                entry = AccountScreenEntry.MAIN,
                onBack = { controller.popBackStack() },
            )
        }
        // Sends IPU requests to the same two route shapes that MainAuthorized uses, so both
        // screens share one IPU destination.
        composable(Screens.AuthorizedMore) {
            AuthorizedMoreScreen(
                contentPadding = padding,
                onOpenMessages = { onNavigate(Screens.AuthorizedMessages) },
                onOpenContacts = { onNavigate(Screens.GuestContacts) },
                onOpenProfile = { onNavigate(Screens.AuthorizedProfile) },
                onOpenIpuAcceptance = {
                    onNavigate("${Screens.AuthorizedIpuApplication}/acceptance")
                },
                onOpenIpuReconciliation = {
                    onNavigate("${Screens.AuthorizedIpuApplication}/reconciliation")
                },
                onBack = { controller.popBackStack() },
            )
        }
        // The message id and the account are encoded separately, so each becomes its own path
        // segment in the details route.
        composable(Screens.AuthorizedMessages) {
            AuthorizedMessagesScreen(
                contentPadding = padding,
                onBack = { controller.popBackStack() },
                onOpenMessage = { messageId, account ->
                    val encodedId = URLEncoder.encode(messageId, StandardCharsets.UTF_8.toString())
                    val encodedAccount = URLEncoder.encode(account, StandardCharsets.UTF_8.toString())
                    onNavigate("${Screens.AuthorizedMessageDetails}/$encodedId/$encodedAccount")
                },
            )
        }
        // Both arguments are required path segments and are decoded with URLDecoder to pair with
        // the URLEncoder calls in the messages list.
        composable(
            route = "${Screens.AuthorizedMessageDetails}/{messageId}/{account}",
            arguments = listOf(
                navArgument("messageId") { type = NavType.StringType },
                navArgument("account") { type = NavType.StringType },
            ),
        ) { backStackEntry ->
            val messageId = URLDecoder.decode(
                backStackEntry.arguments?.getString("messageId").orEmpty(),
                StandardCharsets.UTF_8.toString(),
            )
            // Decoded in the same way as messageId.
            val account = URLDecoder.decode(
                backStackEntry.arguments?.getString("account").orEmpty(),
                StandardCharsets.UTF_8.toString(),
            )
            AuthorizedMessageDetailsScreen(
                contentPadding = padding,
                messageId = messageId,
                account = account,
                onBack = { controller.popBackStack() },
            )
        }
        // Sign-out runs the content-level callback, which calls model.signOut and then navigates
        // to Welcome.
        composable(Screens.AuthorizedProfile) {
            AuthorizedProfileScreen(
                contentPadding = padding,
                dto = state.user,
                onBack = { controller.popBackStack() },
                onOpenChangePassword = { onNavigate(Screens.AuthorizedChangePassword) },
                onSignOut = onSignOut,
            )
        }
        // The screen receives the current user, which may be null.
        composable(Screens.AuthorizedChangePassword) {
            AuthorizedChangePasswordScreen(
                contentPadding = padding,
                dto = state.user,
                onBack = { controller.popBackStack() },
            )
        }
        // Callers only send "acceptance" or "reconciliation" as the mode.
        composable(
            route = "${Screens.AuthorizedIpuApplication}/{mode}",
            arguments = listOf(navArgument("mode") { type = NavType.StringType }),
        ) { backStackEntry ->
            val modeArg = backStackEntry.arguments?.getString("mode").orEmpty()
            // The match ignores case. Anything other than "reconciliation", including an empty
            // value, opens the acceptance form.
            val mode = if (modeArg.equals("reconciliation", true)) {
                IpuFormMode.IPU_RECONCILIATION
            } else {
                IpuFormMode.IPU_ACCEPTANCE
            }
            AuthorizedIpuApplicationScreen(
                contentPadding = padding,
                mode = mode,
                user = state.user,
                onBack = { controller.popBackStack() },
            )
        }
        // Guest entry point, opened from Welcome without signing in. Its contacts link shares the
        // GuestContacts route with the authorized screens.
        composable(Screens.MainGuest) {
            GuestHomeScreen(
                contentPadding = padding,
                onOpenIndications = { onNavigate(Screens.GuestIndications) },
                onOpenPayments = { onNavigate(Screens.GuestPayments) },
                onOpenContacts = { onNavigate(Screens.GuestContacts) },
                onBack = { controller.popBackStack() },
            )
        }
        // Guest readings screen; its only action pops back.
        composable(Screens.GuestIndications) {
            GuestIndicationsScreen(
                contentPadding = padding,
                onBack = { controller.popBackStack() },
            )
        }
        // Guest payments screen; back pops to the previous entry.
        composable(Screens.GuestPayments) {
            GuestPaymentsScreen(
                contentPadding = padding,
                onBack = { controller.popBackStack() },
            )
        }
        // Reached from the guest home, MainAuthorized and AuthorizedMore, and always returns to
        // whichever screen opened it.
        composable(Screens.GuestContacts) {
            GuestContactsScreen(
                contentPadding = padding,
                onBack = { controller.popBackStack() },
            )
        }
    }
}
