/*
 * Builds the signed-in main screen, with a content area above a four-tab bottom bar. The selected
 * tab index lives in saveable state and decides what the content area shows. Tab 3 shows
 * AuthorizedMoreScreen. Tabs 0–2 share a top bar and an account list drawn from the view model's
 * state; they differ only in title, in which AccountScreenEntry a tapped card opens with, and in
 * whether debts and the add-account row appear. The bottom bar writes the tapped index back into
 * the same state, and that write recomposes the content area.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.network.AccountDto
import ru.prinelin.lkivvodokanalkotlin.data.network.UserDto
import ru.prinelin.lkivvodokanalkotlin.ui.AccountScreenEntry
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.MainAuthorizedState
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.MainAuthorizedViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AddAccountRowLeadingIcon
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedAccountCard
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedMainTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import ru.prinelin.lkivvodokanalkotlin.ui.components.XamarinSvgAssets
import ru.prinelin.lkivvodokanalkotlin.ui.components.XamarinSvgIcon

/**
 * The model defaults to viewModel(), so the instance belongs to the nearest ViewModelStoreOwner
 * and survives recomposition and configuration changes. Account callbacks receive plain strings,
 * never nulls.
 */
@Composable
fun MainAuthorizedScreen(
    contentPadding: PaddingValues,
    dto: UserDto,
    onOpenProfile: () -> Unit,
    onAddAccount: () -> Unit,
    onEditAccount: (accountId: String, accountNumber: String, accountName: String) -> Unit,
    onOpenAccount: (String, AccountScreenEntry) -> Unit,
    onOpenMessages: () -> Unit,
    onOpenContacts: () -> Unit,
    onOpenIpuAcceptance: () -> Unit,
    onOpenIpuReconciliation: () -> Unit,
    model: MainAuthorizedViewModel = viewModel()
) {
    // Collects the view model's state only while the lifecycle is at least STARTED, and recomposes
    // whenever a new MainAuthorizedState arrives.
    val ui by model.state.collectAsStateWithLifecycle()
    // Holds an index from 0 to 3 and starts on 0 (home). Because it is rememberSaveable, the
    // chosen tab survives configuration changes and saved-instance restoration.
    val selectedTabState = rememberSaveable { mutableIntStateOf(0) }
    val selectedTab = selectedTabState.intValue

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .background(color = AppUiColors.WildSand)
    ) {
        // weight(1f) gives the content area all the height the bottom bar leaves over, which keeps
        // the bar pinned to the bottom edge.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // The "more" tab replaces both the top bar and the account list.
            if (selectedTab == 3) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(color = AppUiColors.White)
                ) {
                    // Gets empty padding because the outer column has already applied
                    // contentPadding. onBack does nothing in this place.
                    AuthorizedMoreScreen(
                        contentPadding = PaddingValues(),
                        isMainTab = true,
                        onOpenMessages = onOpenMessages,
                        onOpenContacts = onOpenContacts,
                        onOpenProfile = onOpenProfile,
                        onOpenIpuAcceptance = onOpenIpuAcceptance,
                        onOpenIpuReconciliation = onOpenIpuReconciliation,
                        onBack = { }
                    )
                }
            } else {
                // This one flag controls two things: debt display on the cards and the add-account
                // row.
                val isHomeTab = selectedTab == 0
                // Maps the tab to the entry point passed on when a card is tapped. For example, on
                // tab 1 a tap calls onOpenAccount(number, READINGS). The else branch covers tab 0.
                val accountScreenEntry = when (selectedTab) {
                    1 -> AccountScreenEntry.READINGS
                    2 -> AccountScreenEntry.PAYMENT
                    else -> AccountScreenEntry.MAIN
                }
                // Uses the same string resources as the bottom bar labels for the same index, so
                // the title matches the highlighted tab.
                val title = when (selectedTab) {
                    1 -> stringResource(R.string.tab_indications)
                    2 -> stringResource(R.string.tab_payments)
                    else -> stringResource(R.string.tab_home)
                }
                Column(modifier = Modifier.fillMaxSize()) {
                    AuthorizedMainTopBar(
                        title = title,
                        onUserClick = onOpenProfile
                    )
                    // weight(1f) lets the list fill the space under the top bar. The add-account
                    // row appears exactly when the tab is home.
                    HomeAccountsList(
                        modifier = Modifier.weight(1f),
                        state = ui,
                        isHomeTab = isHomeTab,
                        showAddAccount = isHomeTab,
                        onAddAccount = onAddAccount,
                        onEditAccount = onEditAccount,
                        accountScreenEntry = accountScreenEntry,
                        onOpenAccount = onOpenAccount
                    )
                }
            }
        }

        // Tapping item 2, for example, sets intValue to 2. That write recomposes this screen, and
        // the content switches to the payments list.
        AuthorizedBottomTabBar(
            selected = selectedTab,
            onTabSelected = { selectedTabState.intValue = it }
        )
    }
}

/**
 * Lays out four items in a fixed order. Their indices 0–3 must match the when branches in
 * MainAuthorizedScreen, or a tab would show the wrong content.
 */
@Composable
private fun AuthorizedBottomTabBar(
    selected: Int,
    onTabSelected: (Int) -> Unit
) {
    Surface(
        color = AppUiColors.WildSand,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            AuthorizedBottomTabItem(
                selected = selected == 0,
                iconPath = XamarinSvgAssets.HOME,
                label = stringResource(R.string.tab_home),
                onClick = { onTabSelected(0) }
            )
            AuthorizedBottomTabItem(
                selected = selected == 1,
                iconPath = XamarinSvgAssets.INDICATIONS,
                label = stringResource(R.string.tab_indications),
                onClick = { onTabSelected(1) }
            )
            AuthorizedBottomTabItem(
                selected = selected == 2,
                iconPath = XamarinSvgAssets.PAYMENTS,
                label = stringResource(R.string.tab_payments),
                onClick = { onTabSelected(2) }
            )
            AuthorizedBottomTabItem(
                selected = selected == 3,
                iconPath = XamarinSvgAssets.MORE,
                label = stringResource(R.string.tab_more),
                onClick = { onTabSelected(3) }
            )
        }
    }
}

/**
 * Declared on RowScope so weight(1f) is available. With four items in the bar, each one gets a
 * quarter of the width and the whole cell is clickable.
 */
@Composable
private fun RowScope.AuthorizedBottomTabItem(
    selected: Boolean,
    iconPath: String,
    label: String,
    onClick: () -> Unit
) {
    // The icon and the label share this tint, so both turn blue together when the tab is selected.
    val tint = if (selected) AppUiColors.ScienceBlue else AppUiColors.Gray
    Column(
        modifier = Modifier
            .weight(1f)
            .clickable(onClick = onClick)
            .padding(vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Фон-пилюля под пиктограммой выбранной вкладки.
        Box(
            modifier = Modifier
                .widthIn(max = 72.dp)
                .height(36.dp),
            contentAlignment = Alignment.Center
        ) {
            // The pill is drawn before the icon, so the icon sits on top of it. At the 72 by 36 dp
            // cap, the pill is about 66 by 32 dp (0.92 × 72 and 0.88 × 36).
            if (selected) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.92f)
                        .fillMaxHeight(0.88f)
                        .background(
                            color = AppUiColors.Zumthor,
                            shape = RoundedCornerShape(18.dp)
                        )
                )
            }
            XamarinSvgIcon(
                assetUrl = iconPath,
                modifier = Modifier.size(24.dp),
                color = tint
            )
        }
        // Kept to one line with an ellipsis and no wrapping, so a long label cannot change the
        // bar's height.
        Text(
            text = label,
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 2.dp, top = 2.dp, end = 2.dp),
            color = tint,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * While state.isLoading is true, only a spinner shows, and neither the accounts nor the error text
 * are drawn. Otherwise the list fills the space, and any error text sits below it.
 */
@Composable
private fun HomeAccountsList(
    modifier: Modifier = Modifier,
    state: MainAuthorizedState,
    isHomeTab: Boolean,
    showAddAccount: Boolean,
    onAddAccount: () -> Unit,
    onEditAccount: (accountId: String, accountNumber: String, accountName: String) -> Unit,
    accountScreenEntry: AccountScreenEntry,
    onOpenAccount: (String, AccountScreenEntry) -> Unit
) {
    when {
        state.isLoading -> Box(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator(
                color = AppUiColors.ScienceBlue
            )
        }

        else -> {
            Column(modifier = modifier.fillMaxSize()) {
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        top = 8.dp,
                        end = 16.dp,
                        bottom = 8.dp
                    ),
                    verticalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    // Each key prefers a non-blank id and falls back to the number only when the
                    // id is null or blank; failing both, it uses "account". The index is always
                    // appended, so duplicate ids stay unique. For example, id "a1" at index 0
                    // gives "a1_0", a missing id with number "123" at index 2 gives "123_2", and
                    // blank fields at index 4 give "account_4". Because the index is part of the
                    // key, moving an account changes its key.
                    items(
                        count = state.accounts.size,
                        key = { index ->
                            val account = state.accounts[index]
                            val stableId = account.id?.takeIf { it.isNotBlank() }
                            val stableNumber =
                                account.number?.takeIf { it.isNotBlank() }?.takeIf { stableId == null }
                            val base = stableId ?: stableNumber ?: "account"
                            "${base}_$index"
                        }
                    ) { index ->
                        AccountListItem(state.accounts, index, isHomeTab, onOpenAccount, accountScreenEntry, onEditAccount)
                    }

                    // The add row goes after every account card, as the last item of the list.
                    if (showAddAccount) {
                        item {
                            // Modifier order matters here. The first padding lies outside the
                            // background and the click area, the background and click cover the
                            // visible tile, and the 20 dp padding inside them gives the tile its
                            // inner space.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 4.dp, bottom = 16.dp)
                                    .background(
                                        color = AppUiColors.Zumthor,
                                        shape = RoundedCornerShape(5.dp)
                                    )
                                    .clickable(onClick = onAddAccount)
                                    .padding(20.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                AddAccountRowLeadingIcon()
                                // A Spacer with 8 dp of horizontal padding on each side makes a 16
                                // dp gap between the icon and the text.
                                Spacer(modifier = Modifier.padding(horizontal = 8.dp))
                                // Turning off includeFontPadding removes the platform's extra line
                                // padding, which helps the text center vertically against the
                                // icon.
                                Text(
                                    text = stringResource(R.string.add_new_account_full),
                                    style = MaterialTheme.typography.bodyLarge.copy(
                                        color = AppUiColors.Biscay,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium,
                                        platformStyle = PlatformTextStyle(
                                            includeFontPadding = false
                                        )
                                    )
                                )
                            }
                        }
                    }
                }

                // Copying the value into a local lets the null check smart-cast it. The error
                // shows only when it is non-blank and sits outside the LazyColumn, so it stays
                // visible however far the list is scrolled.
                val errorText = state.errorText
                if (!errorText.isNullOrBlank()) {
                    Text(
                        text = errorText,
                        modifier = Modifier.padding(
                            horizontal = UiDimens.Space16,
                            vertical = 4.dp
                        ),
                        color = AppUiColors.Geraldine
                    )
                }
            }
        }
    }
}

/**
 * One account card of the list: the debt row shows on the home tab only, a tap opens the account
 * on the tab's entry and the edit icon hands over id, number and name.
 */
@Composable
private fun AccountListItem(
    accounts: List<AccountDto>,
    index: Int,
    isHomeTab: Boolean,
    onOpenAccount: (String, AccountScreenEntry) -> Unit,
    accountScreenEntry: AccountScreenEntry,
    onEditAccount: (accountId: String, accountNumber: String, accountName: String) -> Unit
) {
    // The index is always valid here, because the caller's items count equals accounts.size. Both
    // lambdas capture this account, and any null id, number or name becomes an empty string.
    val account = accounts[index]
    // Opening an account passes its number, not its id, together with the tab's entry. Editing
    // passes all three fields.
    AuthorizedAccountCard(
        account = account,
        showDebt = isHomeTab,
        onOpenAccount = { onOpenAccount(account.number.orEmpty(), accountScreenEntry) },
        onEditAccount = { onEditAccount(account.id.orEmpty(), account.number.orEmpty(), account.name.orEmpty()) }
    )
}
