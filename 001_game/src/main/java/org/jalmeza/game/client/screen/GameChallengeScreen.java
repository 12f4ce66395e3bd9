package org.jalmeza.game.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.core.GameType;
import org.jalmeza.game.network.GameActionPayload;

/**
 * Challenge configuration: rival (player/bot), variant, seats, bet and a
 * row of difficulty buttons.
 */
public class GameChallengeScreen extends GameScreen {

    private enum Rival {
        PLAYER,
        BOT
    }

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
        super(Component.translatable(type.nameKey()), parent, 280, 222 + optionsHeight(type));
        this.type = type;
        this.hasOptions = optionsHeight(type) > 0;
        this.difficulty = Math.min(1, Math.max(0, type.difficulties - 1));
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
        int y = top + 24 + 22;
        addRenderableWidget(
                new GameButton(
                                this.left + 16,
                                y,
                                116,
                                36,
                                Component.translatable("game.rival.player"),
                                GameButton.Style.NORMAL,
                                () -> setRival(Rival.PLAYER))
                        .selected(rival == Rival.PLAYER));
        addRenderableWidget(
                new GameButton(
                                this.left + 148,
                                y,
                                116,
                                36,
                                Component.translatable("game.rival.bot"),
                                GameButton.Style.NORMAL,
                                () -> setRival(Rival.BOT))
                        .selected(rival == Rival.BOT));
        int cy = y + 48;

        if (hasOptions) {
            int oy = y + 44;
            boolean both = type.variants > 1 && type.seatOptions.length > 1;
            int x = this.left + 16;
            if (type.variants > 1) {
                int w = both ? 150 : 248;
                spinner(
                        x,
                        oy,
                        w,
                        Component.translatable(type.variantKey(variant)),
                        () -> {
                            variant = (variant + type.variants - 1) % type.variants;
                            rebuildWidgets();
                        },
                        () -> {
                            variant = (variant + 1) % type.variants;
                            rebuildWidgets();
                        });
                x += w + 6;
            }
            if (type.seatOptions.length > 1) {
                int w = both ? 92 : 248;
                int n = type.seatOptions.length;
                spinner(
                        x,
                        oy,
                        w,
                        Component.translatable("game.challenge.seats", seats()),
                        () -> {
                            seatIdx = (seatIdx + n - 1) % n;
                            rebuildWidgets();
                        },
                        () -> {
                            seatIdx = (seatIdx + 1) % n;
                            rebuildWidgets();
                        });
            }
            cy += 24;
        }
        // PvP target name field.
        if (rival == Rival.PLAYER) {
            EditBox name =
                    new EditBox(this.font, this.left + 74, cy, 190, 16, Component.translatable("game.challenge.player_label"));
            name.setHint(Component.translatable("game.challenge.player_hint"));
            name.setMaxLength(16);
            name.setValue(target);
            name.setResponder(s -> target = s);
            addRenderableWidget(name);
        }

        // Difficulty row for bots, games with more than two seats, and poker.
        if (type.difficulties > 0 && (rival == Rival.BOT || seats() > 2 || type == GameType.POKER)) {
            int dy = (rival == Rival.PLAYER) ? cy + 22 : cy;
            if (rival == Rival.PLAYER) cy += 22;
            int n = type.difficulties;
            int bw = (190 - 4 * (n - 1)) / n;
            for (int i = 0; i < n; i++) {
                int lvl = i;
                addRenderableWidget(
                        new GameButton(this.left + 74 + i * (bw + 4), dy, bw, 16, difficultyLabel(i), GameButton.Style.GHOST,
                                        () -> {
                                            difficulty = lvl;
                                            rebuildWidgets();
                                        })
                                .selected(difficulty == i));
            }
        }
        int by = cy + 28;
        addAmountField(this.left + 74, by, 70, bet, 10, () -> (int) Math.min(Integer.MAX_VALUE, ClientTokenData.balance), v -> bet = v);

        confirm = new GameButton(
                        this.left + panelW - 16 - 150,
                        this.top + panelH - 24,
                        150,
                        16,
                        Component.translatable(rival == Rival.PLAYER ? "game.challenge.send" : "game.challenge.start"),
                        GameButton.Style.PRIMARY,
                        this::startMatch);
        addRenderableWidget(confirm);
    }

    private Component difficultyLabel(int i) {
        // Game-specific label if one exists, otherwise the generic one.
        String specific = "game.difficulty." + type.id + "." + i;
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
        boolean betOk = bet > 0 && bet <= ClientTokenData.balance;
        boolean rivalOk = rival == Rival.BOT || !target.isBlank();
        return type.available && betOk && rivalOk;
    }

    private int opts() {
        return seats() | (variant << 4) | (difficulty << 8);
    }

    private void startMatch() {
        if (!canConfirm()) return;
        if (rival == Rival.PLAYER) {
            PacketDistributor.sendToServer(new GameActionPayload(0, type.id, target.trim(), bet, opts(), 0));
            minecraft.setScreen(new GameMainScreen());
        } else {
            PacketDistributor.sendToServer(new GameActionPayload(1, type.id, "", bet, opts(), 0));
        }
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        confirm.active = canConfirm();
        int cx = this.left + panelW / 2;
        UiTheme.scaledCentered(
                g, this.font, Component.translatable("game.challenge.question"), cx, this.top + 24 + 9, 1f, -1511689);

        int cy = this.top + 24 + 22 + 48 + (hasOptions ? 24 : 0);

        if (rival == Rival.PLAYER) {
            g.drawString(this.font, Component.translatable("game.challenge.player_label"), this.left + 16, cy + 4, -7429960, false);
        }
        boolean diffRow = type.difficulties > 0 && (rival == Rival.BOT || seats() > 2 || type == GameType.POKER);
        if (diffRow) {
            int dy = (rival == Rival.PLAYER) ? cy + 22 : cy;
            if (rival == Rival.PLAYER) cy += 22;
            g.drawString(this.font, Component.translatable("game.challenge.difficulty"), this.left + 16, dy + 4, -7429960, false);
        }
        int by = cy + 28;
        g.drawString(this.font, Component.translatable("game.challenge.bet"), this.left + 16, by + 4, -7429960, false);
        if (bet > ClientTokenData.balance) {
            g.drawString(this.font, Component.translatable("game.challenge.insufficient"),
                    this.left + 74 + 112, by + 4, -3065286, false);
        }

        int sy = by + 24;
        if (type == GameType.POKER) {
            g.drawString(this.font, Component.translatable("game.challenge.buyin", UiTheme.fmt(bet)), this.left + 16, sy, -872418, false);
        } else {
            g.drawString(this.font, Component.translatable("game.challenge.stake", UiTheme.fmt(bet)), this.left + 16, sy, -1511689, false);
            g.drawString(this.font, Component.translatable("game.challenge.prize", UiTheme.fmt((long) bet * seats())),
                    this.left + 16, sy + 12, -872418, false);
        }
        if (!type.available) {
            g.drawString(this.font, Component.translatable("game.status.soon"),
                    this.left + 80, this.top + panelH - 20, -7429960, false);
        }
    }
}
