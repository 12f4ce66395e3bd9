/*
 * Lets the player set up a match, either a challenge to a named player or a bot game, and sends it
 * to the server as one action payload. The rival, variant, seat index, difficulty, bet and target
 * name live in fields. Each selector changes a field and calls rebuildWidgets, so buildContent
 * lays out the widgets again from the new state. renderContent recomputes the same row positions
 * to draw labels beside those widgets, and it refreshes the confirm button's active flag each
 * frame through canConfirm.
 */
package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientConfigData;
import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.GameActionPayload;

/** Challenge setup: against a player or the bot, with variant, seats, difficulty and the
 *  token bet. */
public class GameChallengeScreen extends GameScreen {
    private enum Rival { PLAYER, BOT }

    private final GameType type;
    private final boolean hasOptions;

    private Rival rival = Rival.PLAYER;
    private int difficulty;
    private int variant;
    private int seatIdx;
    private int bet = 100;
    private String target = "";
    private GameButton confirm;

    public GameChallengeScreen(Screen parent, GameType type) {
        // The panel grows by the height of the options row, which is 24 only when the type has a
        // variant or seat choice.
        super(Component.translatable(type.nameKey()), parent, 280, 222 + optionsHeight(type));
        this.type = type;
        this.hasOptions = optionsHeight(type) > 0;
        // Picks the second difficulty when there are at least two, else the first: 3 levels gives
        // 1, 1 or 0 levels gives 0.
        this.difficulty = Math.min(1, Math.max(0, type.difficulties - 1));
        // With several seat options this picks index 2, or the last index if fewer exist: 4
        // options gives 2, 2 options gives 1. The poker and checkers lines below override it.
        this.seatIdx = type.seatOptions.length > 1 ? Math.min(2, type.seatOptions.length - 1) : 0;
        if (type == GameType.POKER) seatIdx = 2;
        if (type == GameType.CHECKERS) seatIdx = 0;
    }

    private static int optionsHeight(GameType t) {
        return (t.variants > 1 || t.seatOptions.length > 1) ? 24 : 0;
    }

    private int seats() {
        return type.seatOptions[seatIdx];
    }

    @Override
    protected void buildContent() {
        // The rival row sits 22 below the header, and each later row is placed relative to it, in
        // the same order that renderContent repeats.
        int y = top + HEADER_H + 22;
        addRenderableWidget(new GameButton(left + 16, y, 116, 36, Component.translatable("game.rival.player"),
            GameButton.Style.NORMAL, () -> setRival(Rival.PLAYER)).selected(rival == Rival.PLAYER));
        addRenderableWidget(new GameButton(left + 148, y, 116, 36, Component.translatable("game.rival.bot"),
            GameButton.Style.NORMAL, () -> setRival(Rival.BOT)).selected(rival == Rival.BOT));
        int cy = y + 48;
        if (hasOptions) {
            int oy = y + 44;
            // When both spinners are shown they share the row as 150 + 6 + 92 = 248 wide. A single
            // spinner takes the full 248.
            boolean both = type.variants > 1 && type.seatOptions.length > 1;
            int x = left + 16;
            if (type.variants > 1) {
                int w = both ? 150 : 248;
                // Adding variants - 1 before the modulo keeps "previous" from going negative:
                // variant 0 of 3 wraps to 2. The middle label acts as "next".
                spinner(x, oy, w, Component.translatable(type.variantKey(variant)),
                    () -> { variant = (variant + type.variants - 1) % type.variants; rebuildWidgets(); },
                    () -> { variant = (variant + 1) % type.variants; rebuildWidgets(); });
                x += w + 6;
            }
            if (type.seatOptions.length > 1) {
                int w = both ? 92 : 248;
                int n = type.seatOptions.length;
                spinner(x, oy, w, Component.translatable("game.challenge.seats", seats()),
                    () -> { seatIdx = (seatIdx + n - 1) % n; rebuildWidgets(); },
                    () -> { seatIdx = (seatIdx + 1) % n; rebuildWidgets(); });
            }
            cy += 24;
        }
        if (rival == Rival.PLAYER) {
            EditBox name = new EditBox(font, left + 74, cy, 190, 16, Component.translatable("game.challenge.player_label"));
            name.setHint(Component.translatable("game.challenge.player_hint"));
            name.setMaxLength(16);
            name.setValue(target);
            name.setResponder(s -> target = s);
            addRenderableWidget(name);
        }
        // The difficulty row is shown for bot games, for games with more than two seats, and for
        // poker, because those can include bots. When the name field is present, the row goes
        // below it and pushes the bet row down by 22.
        if (type.difficulties > 0 && (rival == Rival.BOT || seats() > 2 || type == GameType.POKER)) {
            int dy = rival == Rival.PLAYER ? cy + 22 : cy;
            if (rival == Rival.PLAYER) cy += 22;
            int n = type.difficulties;
            // Splits 190 pixels among n buttons with 4-pixel gaps. For n = 3, (190 - 8) / 3 = 60
            // each, with integer division dropping the remainder.
            int bw = (190 - (n - 1) * 4) / n;
            for (int i = 0; i < n; i++) {
                final int lvl = i;
                addRenderableWidget(new GameButton(left + 74 + i * (bw + 4), dy, bw, 16,
                    difficultyLabel(i), GameButton.Style.GHOST, () -> { difficulty = lvl; rebuildWidgets(); })
                    .selected(difficulty == i));
            }
        }
        int by = cy + 28;
        // The long balance is clamped to Integer.MAX_VALUE before the int cast, so a huge balance
        // cannot wrap to a negative value.
        addAmountField(left + 74, by, 70, bet, 10, () -> (int) Math.min(Integer.MAX_VALUE, ClientTokenData.balance), v -> bet = v);
        confirm = new GameButton(left + panelW - 16 - 150, top + panelH - 24, 150, 16,
            Component.translatable(rival == Rival.PLAYER ? "game.challenge.send" : "game.challenge.start"),
            GameButton.Style.PRIMARY, this::startMatch);
        addRenderableWidget(confirm);
    }

    private Component difficultyLabel(int i) {
        String specific = "game.difficulty." + type.id + "." + i;
        // Uses a per-game difficulty key when a translation exists, otherwise the generic key for
        // that level.
        return Component.translatable(I18n.exists(specific) ? specific : "game.difficulty." + i);
    }

    private void spinner(int x, int y, int w, Component label, Runnable prev, Runnable next) {
        addRenderableWidget(new GameButton(x, y, 16, 16, Component.literal("<"), GameButton.Style.GHOST, prev));
        addRenderableWidget(new GameButton(x + 18, y, w - 36, 16, label, GameButton.Style.NORMAL, next));
        addRenderableWidget(new GameButton(x + w - 16, y, 16, 16, Component.literal(">"), GameButton.Style.GHOST, next));
    }

    private void setRival(Rival r) {
        if (rival != r) {
            rival = r;
            rebuildWidgets();
        }
    }

    private boolean canConfirm() {
        // The bet must be positive, covered by the local balance and inside the server's min/max
        // limits. The type must also be available and enabled, and a player challenge needs a
        // non-blank name.
        boolean betOk = bet > 0 && bet <= ClientTokenData.balance && ClientConfigData.inRange(bet);
        boolean rivalOk = rival == Rival.BOT || !target.isBlank();
        return type.available && ClientConfigData.enabled(type) && betOk && rivalOk;
    }

    private int opts() {
        // Packs the options into one int, with seats in the low bits, the variant from bit 4 and
        // difficulty from bit 8. For 4 seats, variant 1 and difficulty 2: 4 | 16 | 512 = 532.
        return seats() | variant << 4 | difficulty << 8;
    }

    private void startMatch() {
        // This check repeats the one in renderContent, because the button's active flag is only
        // refreshed when a frame is drawn.
        if (!canConfirm()) return;
        if (rival == Rival.PLAYER) {
            PacketDistributor.sendToServer(new GameActionPayload(GameActionPayload.CHALLENGE,
                type.id, target.trim(), bet, opts(), 0));
            // Only the challenge path leaves this screen. The bot path keeps it open after
            // sending.
            minecraft.setScreen(new GameMainScreen()); // back to the hub after sending
        } else {
            PacketDistributor.sendToServer(new GameActionPayload(GameActionPayload.BOT,
                type.id, "", bet, opts(), 0));
        }
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        confirm.active = canConfirm();
        UiTheme.scaledCentered(g, font, Component.translatable("game.challenge.question"),
            left + panelW / 2, top + HEADER_H + 9, 1.0F, 0xFFE8EEF7);
        // This must match the y that buildContent computes: 22 + 48, plus 24 when there is an
        // options row. Otherwise the labels drift away from their widgets.
        int cy = top + HEADER_H + 22 + 48 + (hasOptions ? 24 : 0);
        if (rival == Rival.PLAYER) {
            g.drawString(font, Component.translatable("game.challenge.player_label"), left + 16, cy + 4, 0xFF8EA0B8, false);
        }
        boolean diffRow = type.difficulties > 0 && (rival == Rival.BOT || seats() > 2 || type == GameType.POKER);
        if (diffRow) {
            int dy = rival == Rival.PLAYER ? cy + 22 : cy;
            if (rival == Rival.PLAYER) cy += 22;
            g.drawString(font, Component.translatable("game.challenge.difficulty"), left + 16, dy + 4, 0xFF8EA0B8, false);
        }
        int by = cy + 28;
        g.drawString(font, Component.translatable("game.challenge.bet"), left + 16, by + 4, 0xFF8EA0B8, false);
        if (bet > ClientTokenData.balance) g.drawString(font, Component.translatable("game.challenge.insufficient"),
            left + 74 + 112, by + 4, 0xFFD13A3A, false);
        int sy = by + 24;
        Component range = ClientConfigData.maxBet > 0
            ? Component.translatable("game.challenge.range", UiTheme.fmt(ClientConfigData.minBet), UiTheme.fmt(ClientConfigData.maxBet))
            : Component.translatable("game.challenge.range_min", UiTheme.fmt(ClientConfigData.minBet));
        // The range text is right-aligned to the panel's inner edge at left + 264. It turns red
        // when the current bet falls outside the server limits.
        g.drawString(font, range, left + 264 - font.width(range), sy,
            ClientConfigData.inRange(bet) ? 0xFF8EA0B8 : 0xFFD13A3A, false);
        if (type == GameType.POKER) {
            g.drawString(font, Component.translatable("game.challenge.buyin", UiTheme.fmt(bet)), left + 16, sy, 0xFFF2B01E, false);
        } else {
            g.drawString(font, Component.translatable("game.challenge.stake", UiTheme.fmt(bet)), left + 16, sy, 0xFFE8EEF7, false);
            // Shows the prize as the bet times the seat count, cast to long first so the product
            // cannot overflow an int.
            g.drawString(font, Component.translatable("game.challenge.prize", UiTheme.fmt((long) bet * seats())),
                left + 16, sy + 12, 0xFFF2B01E, false);
        }
        // Explains why confirm is disabled. It shows "soon" when the type is unavailable and
        // "disabled" when the server mask turns the type off.
        if (!type.available || !ClientConfigData.enabled(type)) {
            g.drawString(font, Component.translatable(type.available ? "game.status.disabled" : "game.status.soon"),
                left + 80, top + panelH - 20, 0xFF8EA0B8, false);
        }
    }
}
