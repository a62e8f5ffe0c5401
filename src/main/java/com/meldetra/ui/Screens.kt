/*
 * Builds the app's screens in Compose: splash, first launch, positions found, no positions,
 * loading and home, plus the rows, chips and cards they share. Most screens pass string resources
 * and composable slots to HeroTemplate or FormTemplate instead of laying themselves out. Data
 * arrives as a Reading or Watched value from the domain layer. HomeScreen picks its body from the
 * Reading variant, and PositionRow works out leverage and a localized description for each
 * position. ComposableLambdas keeps some slot contents as stored values, which the screens pass
 * straight to templates and sheets.
 */
package com.meldetra.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.meldetra.R
import com.meldetra.domain.Level
import com.meldetra.domain.Reading
import com.meldetra.domain.Watched
import com.meldetra.domain.distanceText
import com.meldetra.ui.components.BrandMark
import com.meldetra.ui.components.CoinLogo
import com.meldetra.ui.components.FormTemplate
import com.meldetra.ui.components.HeroTemplate
import com.meldetra.ui.components.PermissionSheet
import com.meldetra.ui.components.ScreenHeader
import com.meldetra.ui.components.StatusChip
import com.meldetra.ui.components.TicketCard
import com.meldetra.ui.components.WaveBands
import com.meldetra.ui.components.cardBorder
import com.meldetra.ui.theme.CardPadding
import com.meldetra.ui.theme.IllustrationSize
import com.meldetra.ui.theme.Radius
import com.meldetra.ui.theme.Space
import com.meldetra.ui.theme.TypeRamp
import com.meldetra.ui.theme.WaveBandsSize
import com.meldetra.ui.theme.ground
import com.meldetra.ui.theme.hairline
import com.meldetra.ui.theme.raised
import com.meldetra.ui.theme.textPrimary
import com.meldetra.ui.theme.textSecondary
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

// Splash: the brand wave on the ground colour with the brand lockup centred
// inside the safe drawing area.
@Composable
fun SplashScreen() {
    // Box draws its children in order, so the wave is painted first and the lockup Box above it.
    Box(
        // Ground with the brand wave; the lockup is a horizontal row.
        modifier = Modifier
            .fillMaxSize()
            .background(ground),
        contentAlignment = Alignment.TopStart,
    ) {
        // Brand wave pattern in Raised, filling the whole screen.
        WaveBands(
            color = raised,
            bandCount = 5,
            startFraction = 0.42f,
            thickness = WaveBandsSize.splashThickness,
            gap = WaveBandsSize.splashGap,
            bulge = WaveBandsSize.splashBulge,
            modifier = Modifier.fillMaxSize(),
        )
        // This Box fills the whole screen but is inset by the safe drawing area. The waves still
        // reach every edge, while the lockup centres in the space not covered by system bars or
        // cutouts.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
            contentAlignment = Alignment.Center,
        ) {
            // The Row wraps its content, so the mark and the name are centred together as one unit
            // by the parent Box.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The brand mark leads the app name, spaced by Space.md.
                BrandMark(size = IllustrationSize.splashBrandMark)
                // The gap comes from start padding on the text, not from a Spacer between the two
                // children.
                Text(
                    text = stringResource(R.string.app_name),
                    modifier = Modifier.padding(start = Space.md),
                    color = textPrimary,
                    style = TypeRamp.title,
                )
            }
        }
    }
}

// First-launch: hero with a sample ticket as its inset and a full-width
// connect-wallet action.
@Composable
fun FirstLaunchScreen(watched: Watched, onConnectWallet: () -> Unit) {
    // The given watched value fills the sample ticket, and animateSample asks the ticket to
    // animate it. The ticket ignores the hero height and takes the full width.
    HeroTemplate(
        title = stringResource(R.string.first_launch_headline),
        body = stringResource(R.string.first_launch_body),
        hasHeroCard = true,
        primaryText = stringResource(R.string.connect_wallet),
        onPrimary = onConnectWallet,
        primaryGlyph = stringResource(R.string.wallet_glyph),
        illustration = {
            TicketCard(
                watched = watched,
                title = stringResource(R.string.ticket_distance_to_liquidation),
                animateSample = true,
                modifier = Modifier.fillMaxWidth(),
            )
        },
    )
}

// Positions-found: hero built around the watched position closest to
// liquidation; nothing is shown when the reading has no watched positions.
@Composable
fun PositionsFoundScreen(
    reading: Reading.Live,
    onTurnOnBubble: () -> Unit,
    wallet: String,
) {
    // minByOrNull picks the smallest distance, keeping the first one on a tie. For distances 12, 4
    // and 30 the ticket shows the position at 4. An empty list gives null, and the early return
    // composes nothing.
    val watched = reading.watched.minByOrNull { it.distance } ?: return
    // There is no title here; the header's end slot shows the wallet chip. The hero height is
    // forwarded to the inset, and afterBody appends the position list below the body.
    HeroTemplate(
        title = null,
        headerRight = { PositionsFoundTitle(wallet) },
        primaryText = stringResource(R.string.turn_on_bubble),
        onPrimary = onTurnOnBubble,
        illustration = { heroHeight -> PositionsFoundInset(watched, heroHeight) },
        afterBody = { PositionsFoundList(reading) },
    )
}

// The wallet's short address, shown at the header's end.
@Composable
private fun PositionsFoundTitle(wallet: String) {
    // The wallet string is shown exactly as it is passed in; nothing here shortens it.
    WalletAddressChip(wallet)
}

// The closest position's ticket, filling the hero's width.
@Composable
private fun PositionsFoundInset(watched: Watched, height: Dp) {
    // The arguments are watched then title, in the same order as the named TicketCard calls
    // elsewhere in this file.
    TicketCard(
        watched,
        stringResource(R.string.ticket_closest_to_liquidation),
        closest = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * take(2) keeps the positions in the order the reading holds them and does no sorting. With five
 * positions, two rows are drawn and the summary reads five. With one position, one row is drawn.
 */
@Composable
private fun PositionsFoundList(live: Reading.Live) {
    // Only the first two positions are listed; the full count is passed for the summary.
    PositionListSection(live.watched.take(2), live.watched.size)
}

/**
 * Hero for a wallet with no positions: headline, body, a turn-on-bubble action and the settled
 * coverage illustration stored in ComposableLambdas.
 */
@Composable
fun NoPositionsScreen(
    onTurnOnBubble: () -> Unit,
) {
    // stringResource has to be called during composition, so both strings are resolved here and
    // read again on each recomposition.
    val noPositionsPageText = stringResource(R.string.no_positions_headline)
    val noPositionsTurnOnBubble = stringResource(R.string.turn_on_bubble)
    HeroTemplate(
        title = noPositionsPageText,
        body = stringResource(R.string.no_positions_body),
        hasHeroCard = true,
        primaryText = noPositionsTurnOnBubble,
        onPrimary = onTurnOnBubble,
        illustration = ComposableLambdas.Screens.noPositionsIllustration,
    )
}

/**
 * Loading state: the standard screen padding, the header, and a centred status message.
 */
@Composable
fun LoadingScreen() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ground)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(
                start = Space.screenHorizontal,
                top = Space.screenTop,
                end = Space.screenHorizontal,
                bottom = Space.screenBottom,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ScreenHeader()
        // weight(1f) gives this Box all the height left after the header, so the message is
        // centred in that remaining space, not on the whole screen.
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.looking_for_positions),
                modifier = Modifier.stagger(1),
                style = TypeRamp.body,
                color = textSecondary,
            )
        }
    }
}

/**
 * Main screen. FormTemplate always shows the wallet chip and the disconnect action. The body is
 * either the closest ticket with the sorted list, or a message, and the bubble card always comes
 * last. The permission sheet sits above the form, and the caller controls whether it is visible.
 */
@Composable
fun HomeScreen(
    reading: Reading,
    wallet: String,            // 0x… of the connected wallet
    bubbleOn: Boolean,
    onBubbleChange: (Boolean) -> Unit,
    onRetry: () -> Unit,
    onDisconnect: () -> Unit,
    overlaySheetVisible: Boolean = false,
    onOpenOverlaySettings: () -> Unit = {},
    onDismissOverlaySheet: () -> Unit = {},
) {
    // The safe cast gives null for every reading that is not Live.
    val live = reading as? Reading.Live
    // closestPosition is called only when the reading is Live; for any other reading, follow stays
    // null.
    val follow = live?.let { closestPosition(it) }
    // This is true for every variant other than Live and NoPositions. Live and NoPositions hide
    // the retry action; any other reading shows it.
    val showTryAgain = reading !is Reading.Live && reading != Reading.NoPositions

    // The outer Box layers the sheet over the form, because later children draw on top.
    Box(Modifier.fillMaxSize()) {
        // Full content column with TopBar + Status Card + Position List
        FormTemplate(
            headerRight = @Composable { WalletAddressChip(wallet) },
            primaryText = if (showTryAgain) stringResource(R.string.try_again) else null,
            onPrimary = if (showTryAgain) onRetry else null,
            secondaryText = stringResource(R.string.disconnect),
            onSecondary = onDisconnect,
        ) {
            // follow is derived from live, so a non-null follow means live is non-null too, which
            // is why live!! below cannot fail.
            if (follow != null) {
                // In-app hero: the full shared ticket card.
                TicketCard(watched = follow, title = stringResource(R.string.ticket_closest_to_liquidation), modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(Space.cardStack))
                // Unlike the positions-found screen, every position is listed here, sorted nearest
                // first. The count is the full size of the list.
                PositionListSection(live!!.orEmptyByDistance(), live.watched.size)
                Spacer(Modifier.height(Space.cardStack))
            } else {
                // NoPositions shows the panel message. Every other reading that reaches this
                // branch shows the could-not-check headline.
                Text(
                    stringResource(
                        if (reading == Reading.NoPositions) R.string.panel_no_positions
                        else R.string.could_not_check_headline
                    ),
                    color = textSecondary, style = TypeRamp.body,
                )
                Spacer(Modifier.height(Space.cardStack))
            }
            // The bubble card comes after both branches, so it shows for every reading.
            BubbleStatusCard(bubbleOn, onBubbleChange)
        }

        // ── Bubble-on info bottom sheet ──
        PermissionSheet(
            visible = overlaySheetVisible,
            icon = ComposableLambdas.Screens.homeOverlaySheetIcon,
            title = stringResource(R.string.overlay_sheet_title),
            body = stringResource(R.string.overlay_sheet_body),
            primaryText = stringResource(R.string.open_settings),
            primaryGlyph = stringResource(R.string.external_glyph),
            onPrimary = onOpenOverlaySettings,
            onDismiss = onDismissOverlaySheet,
        )
    }
}

// Watched positions ordered from nearest to farthest from liquidation.
private fun Reading.Live.orEmptyByDistance(): List<Watched> =
    watched.sortedBy { it.distance }

/**
 * clip comes before background, so the fill takes the pill shape. The chip has a fixed height and
 * horizontal padding, with the text centred inside.
 */
@Composable
private fun WalletAddressChip(wallet: String) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(Radius.pill))
            .background(raised)
            .height(IllustrationSize.walletChipHeight)
            .padding(horizontal = Space.md),
        contentAlignment = Alignment.Center,
    ) {
        Text(wallet, color = textPrimary, style = TypeRamp.label)
    }
}

/**
 * Emits the count label, a spacer and the card as siblings into whatever layout calls it.
 * totalCount may be larger than the number of rows in list.
 */
@Composable
private fun PositionListSection(list: List<Watched>, totalCount: Int) {
    Text(
        stringResource(R.string.positions_open_count, totalCount),
        color = textSecondary,
        style = TypeRamp.label,
    )
    Spacer(Modifier.height(Space.sm))
    Column(
        Modifier
            .clip(RoundedCornerShape(Radius.md))
            .background(raised)
            .cardBorder(RoundedCornerShape(Radius.md))
            .padding(horizontal = CardPadding.content),
    ) {
        // The index > 0 test puts a divider only between rows: three rows get two dividers. An
        // empty list leaves a padded card with no rows.
        list.forEachIndexed { index, watched ->
            // Hairline divider between consecutive rows
            if (index > 0) {
                Canvas(
                    Modifier
                        .fillMaxWidth()
                        .height(IllustrationSize.hairline),
                ) {
                    // The line runs along y = 0 with a stroke as wide as the canvas is tall, so it
                    // fills the hairline strip.
                    drawLine(
                        hairline,
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        strokeWidth = IllustrationSize.hairline.toPx(),
                    )
                }
            }
            // stale is left at its default of false for every row in this list.
            PositionRow(watched)
        }
    }
}

/**
 * Bubble-status card: the brand mark, a title with the on/off status line, and a
 * switch track. Tapping the whole card toggles the bubble.
 */
@Composable
private fun BubbleStatusCard(bubbleOn: Boolean, onBubbleChange: (Boolean) -> Unit) {
    // One shape value is used by clip, background and border, so all three match.
    val shape = RoundedCornerShape(Radius.md)
    // toggleable comes after clip, so its touch feedback stays inside the rounded card. Padding
    // comes after toggleable, so the whole card is the touch target. onValueChange receives
    // !bubbleOn, and Role.Switch announces the card as a switch.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(raised)
            .cardBorder(shape)
            .toggleable(
                value = bubbleOn,
                role = Role.Switch,
                onValueChange = onBubbleChange,
            )
            .padding(CardPadding.content),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BrandMark(size = IllustrationSize.smallIcon)
        // weight(1f) takes up the free width, which pushes the switch track to the end of the row.
        Column(Modifier.weight(1f).padding(start = Space.sm)) {
            Text(
                stringResource(R.string.bubble_title),
                color = textPrimary,
                style = TypeRamp.row,
            )
            Text(
                stringResource(if (bubbleOn) R.string.bubble_status_on else R.string.bubble_status_off),
                color = textSecondary,
                style = TypeRamp.caption,
            )
        }
        // The track is given 1f when on and 0f when off.
        PermissionSwitchTrack(if (bubbleOn) 1f else 0f)
    }
}

/**
 * This when has no else branch, so adding a new Level value stops it compiling until that value is
 * mapped to a string.
 */
private fun Level.stringId(): Int = when (this) {
    Level.Safe -> R.string.level_safe
    Level.Caution -> R.string.level_caution
    Level.Danger -> R.string.level_danger
}

@Composable
fun PositionRow(
    watched: Watched,
    modifier: Modifier = Modifier,
    stale: Boolean = false,
) {
    val pos = watched.position
    // Leverage as position size over collateral, never below 1x.
    val leverage = (pos.sizeUsd / pos.collateralUsd).roundToInt().coerceAtLeast(1)
    val levelLabel = stringResource(watched.level.stringId())
    // Only the exact protocol value "jupiter-beta" picks the beta template. Both templates take
    // leverage first, then the level label.
    val rowDescription = if (pos.protocol == "jupiter-beta") {
        stringResource(R.string.position_details_beta, leverage, levelLabel)
    } else {
        stringResource(R.string.position_details, leverage, levelLabel)
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = Space.rowVertical),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The row runs: logo, a weighted text column, the status chip, then the chevron at the
        // end.
        CoinLogo(asset = pos.asset, size = IllustrationSize.rowLogo)
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = Space.sm),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                stringResource(R.string.position_name, pos.asset, pos.side),
                style = TypeRamp.bodyStrong,
                color = textPrimary,
            )
            Text(
                rowDescription,
                style = TypeRamp.caption,
                color = textSecondary,
            )
        }
        // The percent sign is appended to the result of distanceText. stale is passed through from
        // the caller.
        StatusChip(
            level = watched.level,
            label = distanceText(watched.distance) + "%",
            stale = stale,
        )
        Text(
            stringResource(R.string.chevron_glyph),
            modifier = Modifier.padding(start = Space.sm),
            color = textSecondary,
            style = TypeRamp.action,
        )
    }
}

/**
 * Composable lambdas stored as values, so templates and sheets can receive them directly as slot
 * arguments.
 */
object ComposableLambdas {

    object Screens {

        /**
         * The two paddings add up: content padding on every side, then Space.xxl plus Space.sm
         * more on the end, which keeps the text clear of the right side.
         */
        internal val notificationPreviewContent: @Composable () -> Unit = {
            // Static mock notification preview.
            Row(
                modifier = Modifier
                    .padding(CardPadding.content)
                    .padding(end = Space.xxl + Space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                BrandMark()
                Column(
                    modifier = Modifier.padding(start = Space.sm),
                ) {
                    Text(
                        text = stringResource(R.string.notification_preview_title),
                        style = TypeRamp.bodyStrong,
                        color = textPrimary,
                    )
                    Text(
                        text = stringResource(R.string.notification_preview_body),
                        style = TypeRamp.caption,
                        color = textSecondary,
                        modifier = Modifier.padding(top = Space.xs),
                    )
                }
            }
        }

        /**
         * The caller supplies the height; the width always fills the box, and the illustration is
         * drawn settled, without the venue highlight.
         */
        internal val noPositionsIllustration: @Composable BoxScope.(Dp) -> Unit = { illustHeight ->
            CoverageIllustration(
                settled = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(illustHeight),
                animateHighlight = false,
            )
        }

        /**
         * Draws BrandMark at its default size inside the sheet's icon box.
         */
        internal val homeOverlaySheetIcon: @Composable BoxScope.() -> Unit = {
            BrandMark()
        }

        /**
         * A null content description marks the bell as decorative, so accessibility services skip
         * it. Its size is fixed at 48dp and it is scaled to fit.
         */
        internal val notificationSheetIcon: @Composable BoxScope.() -> Unit = {
            // Decorative bell illustration.
            Image(
                painterResource(R.drawable.illus_bell),
                null,
                Modifier.size(48.dp),
                contentScale = ContentScale.Fit,
            )
        }

        /**
         * Same content as homeOverlaySheetIcon: the brand mark at its default size.
         */
        internal val overlaySheetIcon: @Composable BoxScope.() -> Unit = {
            BrandMark()
        }
    }

    /**
     * Intro button label: "get started" on the last page, "continue" otherwise.
     */
    object Intro {
        /**
         * The AnimatedContentScope receiver lets this serve as AnimatedContent content, where the
         * Boolean is the target state being shown.
         */
        internal val primaryButtonLabel: @Composable AnimatedContentScope.(Boolean) -> Unit = { isLastPage ->
            Text(
                text = stringResource(if (isLastPage) R.string.intro_get_started else R.string.intro_continue),
                style = TypeRamp.button,
                textAlign = TextAlign.Center,
            )
        }
    }
}
