/*
 * Draws a chess match from the shared session tag in ClientGameState and turns left clicks into
 * move packets for the server. Each frame, renderBackground calls refresh, which reparses the
 * board and its legal move list only when the session FEN changes. It then draws the board, the
 * side panel and at most one overlay: the result, the withdraw confirmation or the promotion
 * picker. boardClick uses the cached legal moves to select pieces, send moves or open the picker
 * through promoFrom and promoTo. buildContent rebuilds the widgets when the withdraw confirmation
 * toggles, and again when tick sees the ended flag differ from builtEnded.
 */
package org.jalmeza.game.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.Game;
import org.jalmeza.game.chess.ChessBoard;
import org.jalmeza.game.client.ClientGameState;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.GameActionPayload;

/**
 * Tabuleiro de xadrez. Lê o session tag (fen, lf/lt, turn, idleLeft, wdLeft,
 * resultado, …) e renderiza por compostos de
 * - retângulos coloridos (casas + quadrados de destaque).
 * - sprites de peça em {@code textures/gui/chess/}.
 * - drawString para os cartões laterais que dizem o nome/cor/turno.
 * Cliques mapeiam para movimentos legais via {@link ChessBoard#legalMoves()}; promoção
 * abre um modal inline.
 */
public class ChessScreen extends GameScreen {

    /**
     * Square size in pixels, so the board spans 8 * 24 = 192 pixels each way, and each piece
     * sprite is drawn S wide and 2S tall.
     */
    private static final int S = 24;
    private static final int LIGHT = 0xFFEAF0D8;
    private static final int DARK = 0xFF596070;
    /**
     * The order matches the four picker slots from left to right, so slot index i from a click in
     * boardClick maps straight to PROMO[i].
     */
    private static final int[] PROMO = {ChessBoard.Q, ChessBoard.R, ChessBoard.B, ChessBoard.N};
    /**
     * Indexed by piece type 1 to 6 to build texture paths; index 0 is never used.
     */
    private static final String[] NAMES = {"", "pawn", "knight", "bishop", "rook", "queen", "king"};
    /** Texturas de peça: [lado(0=branca,1=preta)][tipo 1-6]. */
    private static final ResourceLocation[][] TEX = new ResourceLocation[2][7];
    static {
        for (int c = 0; c < 2; c++) {
            for (int t = 1; t <= 6; t++) {
                // For example, c = 1 and t = 5 gives the path textures/gui/chess/b_queen.png.
                TEX[c][t] = Game.id("textures/gui/chess/"
                        + (c == 0 ? "w" : "b") + "_" + NAMES[t] + ".png");
            }
        }
    }

    /**
     * Cache key for refresh: the board and legal moves are reparsed only when the session FEN
     * differs from this string.
     */
    private String fen = "";
    private ChessBoard board = ChessBoard.initial();
    /**
     * Encoded moves from ChessBoard, decoded only with ChessBoard.from, to and promo.
     */
    private int[] legal = new int[0];
    /**
     * Selected square index 0 to 63, or -1 when nothing is selected.
     */
    private int selected = -1;
    /**
     * A value of 0 or more means the promotion picker is open; promoTo holds the destination
     * square and is read only while promoFrom is set.
     */
    private int promoFrom = -1;
    private int promoTo = -1;
    /**
     * When true, buildContent shows the continue and confirm buttons, and renderBackground draws
     * the withdraw modal.
     */
    private boolean confirmWithdraw;
    /**
     * The ended flag the current widgets were built for; tick compares it with the session to know
     * when to rebuild.
     */
    private boolean builtEnded;

    private GameButton abandon;
    /**
     * Top-left corner of the board, set in buildContent and shared by drawing and click hit
     * testing.
     */
    private int bx;
    private int by;

    public ChessScreen() {
        super(Component.translatable("game.type.chess"), null, 340, 244);
    }

    @Override protected boolean hasRules() { return true; }

    @Override
    protected void buildContent() {
        CompoundTag s = ClientGameState.session;
        // With no session, no widgets are built; tick then leaves for the main screen.
        if (s == null) return;
        bx = left + 12;
        by = top + HEADER_H + 16;
        builtEnded = s.getBoolean("ended");
        int px = left + 216;

        abandon = new GameButton(px, top + 214, 58, 16, Component.translatable("game.button.withdraw"),
                GameButton.Style.DANGER, () -> { confirmWithdraw = true; rebuildWidgets(); });
        addRenderableWidget(abandon);
        addRenderableWidget(new GameButton(px + 62, top + 214, 50, 16, Component.translatable("game.button.menu"),
                GameButton.Style.GHOST, () -> minecraft.setScreen(new GameMainScreen())));

        // by + 112 puts these buttons inside the overlay box that box() frames from by + 48 to by
        // + 144.
        int by2 = by + 112;
        // ended is checked before confirmWithdraw, in the same order renderBackground uses to
        // choose the overlay.
        if (builtEnded) {
            addRenderableWidget(new GameButton(bx + 41, by2 + 8, 110, 16, Component.translatable("game.button.return"),
                    GameButton.Style.PRIMARY, () -> {
                // The session is cleared before leaving, so the finished match is not shown again.
                ClientGameState.session = null;
                minecraft.setScreen(new GameMainScreen());
            }));
        } else if (confirmWithdraw) {
            addRenderableWidget(new GameButton(bx + 16, by2 + 8, 78, 16, Component.translatable("game.button.continue"),
                    GameButton.Style.NORMAL, () -> { confirmWithdraw = false; rebuildWidgets(); }));
            addRenderableWidget(new GameButton(bx + 98, by2 + 8, 78, 16,
                    Component.translatable("game.button.confirm_withdraw"), GameButton.Style.DANGER, () -> {
                // Only the request is sent here; whether a withdrawal is pending is read later
                // from wdLeft, w0 and w1 in the session.
                PacketDistributor.sendToServer(GameActionPayload.of(GameActionPayload.WITHDRAW));
                confirmWithdraw = false; rebuildWidgets();
            }));
        }
    }

    @Override
    public void tick() {
        super.tick();
        CompoundTag s = ClientGameState.session;
        if (s == null) { minecraft.setScreen(new GameMainScreen()); return; }
        // Widgets are rebuilt only when the ended flag flips, which swaps in the return button at
        // game end.
        if (s.getBoolean("ended") != builtEnded) rebuildWidgets();
    }

    /** Sincroniza o tabuleiro local com o snapshot (reseta a seleção ao mudar a FEN). */
    private void refresh(CompoundTag s) {
        String nf = s.getString("fen");
        // A new position also clears the selection and closes the picker, since old squares may no
        // longer hold a legal move.
        if (!nf.equals(fen)) {
            fen = nf;
            board = ChessBoard.fromFen(nf);
            legal = board.legalMoves();
            selected = -1;
            promoFrom = -1;
        }
    }

    /** Agora posso jogar? */
    private boolean myTurn(CompoundTag s) {
        // Moves are allowed only while the game runs, the turn index equals this player's index
        // and no withdrawal countdown (wdLeft) is running.
        return !s.getBoolean("ended") && s.getInt("turn") == s.getInt("me") && s.getInt("wdLeft") == 0;
    }

    private String nameOf(CompoundTag s, int idx) {
        // Player index 1 is labelled as a bot with its difficulty when the bot flag is set.
        if (idx == 1 && s.getBoolean("bot")) {
            return Component.translatable("game.session.bot",
                    Component.translatable("game.difficulty." + s.getInt("diff"))).getString();
        }
        String n = s.getString(idx == 0 ? "n0" : "n1");
        return n.isEmpty() ? "?" : n;
    }

    /** Formatação "MM:SS" a partir de uma contagem de ticks e do tempo decorrido em ms. */
    private static String clock(long ticks, long elapsedMs) {
        // Each tick is 50 ms, and time elapsed since the snapshot is subtracted, clamped at zero.
        // For example, 1200 ticks with 1500 ms elapsed gives 58500 ms, which is 58 seconds and
        // shows as 00:58.
        int sec = (int) Math.max(0, (ticks * 50L - elapsedMs) / 1000);
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        CompoundTag s = ClientGameState.session;
        if (s == null) return;
        // Syncs with the latest snapshot every frame before anything is drawn.
        refresh(s);
        int me = s.getInt("me");
        boolean ended = s.getBoolean("ended");
        boolean flip = me == 1; // preto vê com o lado preto embaixo
        // Withdraw is disabled after the game ends, while confirming, and once this player's own
        // withdraw flag (w0 or w1) is set.
        abandon.active = !ended && !confirmWithdraw && !s.getBoolean(me == 0 ? "w0" : "w1");

        drawBoard(g, s, flip, ended);
        drawSidePanel(g, s, me, ended);

        if (ended) drawResult(g, s);
        else if (confirmWithdraw) drawWithdrawModal(g);
        else if (promoFrom >= 0) drawPromotion(g, me);
    }

    private void drawBoard(GuiGraphics g, CompoundTag s, boolean flip, boolean ended) {
        UiTheme.frame(g, bx - 2, by - 2, S * 8 + 4, S * 8 + 4, 0xFF0A1424, 0xFF2C5A8C);
        int lf = s.getInt("lf");
        int lt = s.getInt("lt");
        // The king square is tinted only while the game is running.
        int checkSq = (!ended && board.inCheck(board.white)) ? board.kingSquare(board.white) : -1;

        // destinos da peça selecionada pré-calculados
        boolean[] target = new boolean[64];
        if (selected >= 0) {
            // Marks every destination of the selected piece, so the square loop below needs no
            // per-square search.
            for (int m : legal) if (ChessBoard.from(m) == selected) target[ChessBoard.to(m)] = true;
        }

        for (int r = 0; r < 8; r++) {          // r = rank (0→1 ... 7→8)
            for (int f = 0; f < 8; f++) {      // f = file (0→a ... 7→h)
                int sq = r * 8 + f;
                // Without flip, rank 0 is drawn on the bottom row. Flip mirrors both axes, so
                // square 0 lands at column 0, row 7 for white and at column 7, row 0 for black.
                int x = bx + (flip ? 7 - f : f) * S;
                int y = by + (flip ? r : 7 - r) * S;
                // An even rank plus file is dark, so square 0 (file a, rank 1) is dark.
                g.fill(x, y, x + S, y + S, ((r + f) & 1) == 0 ? DARK : LIGHT);
                // The highlights are translucent and painted in order: last move, check,
                // selection, then targets, so later layers tint over earlier ones.
                if (sq == lf || sq == lt) g.fill(x, y, x + S, y + S, 0x66F2B01E);
                if (sq == checkSq) g.fill(x, y, x + S, y + S, 0x99D13A3A);
                if (sq == selected) g.fill(x, y, x + S, y + S, 0x883FA0E8);
                if (target[sq]) {
                    // A move counts as a capture if the target is occupied, or if it is the en
                    // passant square and the selected piece is a pawn. Captures get a red tint;
                    // quiet moves get a small green dot.
                    boolean capture = board.sq[sq] != 0
                            || (sq == board.ep && Math.abs(board.sq[selected]) == ChessBoard.P);
                    if (capture) g.fill(x, y, x + S, y + S, 0x66D13A3A);
                    else g.fill(x + S / 2 - 3, y + S / 2 - 3, x + S / 2 + 3, y + S / 2 + 3, 0xCC1FA463);
                }
            }
        }

        // rótulos das colunas (a-h) e linhas (1-8) ao redor do tabuleiro
        for (int i = 0; i < 8; i++) {
            // Labels follow the flip so they match the squares beside them.
            char file = (char) ('a' + (flip ? 7 - i : i));
            char rank = (char) ('1' + (flip ? i : 7 - i));
            UiTheme.scaledCentered(g, font, Component.literal(String.valueOf(file)),
                    bx + i * S + S / 2, by + S * 8 + 4, 0.7F, 0xFF8EA0B8);
            UiTheme.scaledCentered(g, font, Component.literal(String.valueOf(rank)),
                    bx - 7, by + i * S + S / 2 - 2, 0.7F, 0xFF8EA0B8);
        }

        // peças: sprite 16x32 desenhado em 24x48, da base da casa para cima.
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                int f = flip ? 7 - col : col;
                int r = flip ? row : 7 - row;
                int p = board.sq[r * 8 + f];
                if (p == 0) continue;
                // Positive values use white textures. Each 16x32 source is stretched to S by 2S
                // and starts one square above the cell, and rows are drawn from top to bottom, so
                // lower pieces cover the tops of those behind them.
                g.blit(TEX[p > 0 ? 0 : 1][Math.abs(p)],
                        bx + col * S, by + row * S - S, S, S * 2, 0, 0, 16, 32, 16, 32);
            }
        }
    }

    private void drawCard(GuiGraphics g, CompoundTag s, int x, int y, int idx, int me, boolean ended) {
        // A gold border and dot mark the player to move, but only while the game runs.
        boolean turn = !ended && s.getInt("turn") == idx;
        UiTheme.frame(g, x, y, 112, 30, 0xFF10243F, turn ? 0xFFF2B01E : 0xFF2C5A8C);
        // Names are cut to 100 pixels to fit the 112-pixel card.
        String name = font.plainSubstrByWidth(nameOf(s, idx), 100);
        g.drawString(font, name, x + 6, y + 5, 0xFFE8EEF7, false);
        Component side = Component.translatable(idx == 0 ? "game.chess.white" : "game.chess.black");
        Component line = (idx == me)
                ? Component.translatable("game.session.you_side", side) : side;
        // scaledCentered centres on x. Adding width * 0.4, which is half of the 0.8-scaled width,
        // makes the text start at x + 6.
        UiTheme.scaledCentered(g, font, line, x + 6 + font.width(line) * 4 / 10, y + 18, 0.8F,
                0xFF8EA0B8);
        if (turn) g.fill(x + 104, y + 4, x + 108, y + 8, 0xFFF2B01E);
    }

    private void drawSidePanel(GuiGraphics g, CompoundTag s, int me, boolean ended) {
        int px = left + 216;
        // Elapsed time used to count down the tick-based idle and withdraw values between
        // snapshots.
        long el = ClientGameState.elapsedMillis();

        // Cards de nome (rival no topo, eu embaixo).
        drawCard(g, s, px, top + 40, 1 - me, me, ended);
        // The opponent card (index 1 - me) is drawn above, and this player's card below.
        drawCard(g, s, px, top + 176, me, me, ended);

        int bet = s.getInt("bet");
        g.drawString(font, Component.translatable("game.session.bet", UiTheme.fmt(bet)),
                px, top + 78, 0xFFF2B01E, false);
        // The prize shown is twice the bet.
        g.drawString(font, Component.translatable("game.session.prize", UiTheme.fmt(2L * bet)),
                px, top + 90, 0xFFE8EEF7, false);

        // After the game ends, the turn, idle and withdraw lines are hidden.
        if (ended) return;

        // A pending withdrawal replaces the turn and check lines.
        boolean pending = s.getInt("wdLeft") > 0;
        if (!pending) {
            boolean mine = myTurn(s);
            g.drawString(font,
                    Component.translatable(mine ? "game.session.turn_you" : "game.session.turn_rival"),
                    px, top + 106, mine ? 0xFF1FA463 : 0xFF8EA0B8, false);
            if (board.inCheck(board.white)) {
                g.drawString(font, Component.translatable("game.session.check"), px, top + 117,
                        0xFFD13A3A, false);
            }
        }

        // Countdown de inatividade: <60s vermelho (wall-clock estimado via elapsedMillis).
        long idle = s.getInt("idleLeft");
        // Uses the same arithmetic as clock, so the text turns red exactly when the shown time
        // drops under one minute.
        int idleSec = (int) Math.max(0, (idle * 50L - el) / 1000);
        g.drawString(font, Component.translatable("game.session.idle", clock(idle, el)),
                px, top + 130, idleSec < 60 ? 0xFFD13A3A : 0xFF8EA0B8, false);

        // Mensagem de withdraw (auto-quebra).
        if (pending) {
            // Rounded up so a partial second still shows; for example, wdLeft 100 with 300 ms
            // elapsed leaves 4700 ms, which shows as 5.
            int secs = (int) Math.ceil(Math.max(0, s.getInt("wdLeft") * 50L - el) / 1000.0D);
            boolean iWithdrew = s.getBoolean(me == 0 ? "w0" : "w1");
            Component msg = Component.translatable(iWithdrew
                    ? "game.session.wd_self" : "game.session.wd_rival", secs);
            List<FormattedCharSequence> lines = font.split(msg, 140);
            g.pose().pushPose();
            // Under the 0.8 scale, positions are divided by 0.8 so the text lands at px and top +
            // 144. At most five wrapped lines are drawn.
            g.pose().scale(0.8F, 0.8F, 1.0F);
            for (int i = 0; i < Math.min(5, lines.size()); i++) {
                g.drawString(font, lines.get(i), (int) (px / 0.8F),
                        (int) ((top + 144) / 0.8F) + i * 9,
                        iWithdrew ? 0xFF8EA0B8 : 0xFFF2B01E, false);
            }
            g.pose().popPose();
        }
    }

    private void box(GuiGraphics g, int h) {
        // Dims the whole board, then frames a centred box of the given height starting at by + 48.
        g.fill(bx, by, bx + 8 * S, by + 8 * S, 0xAA000000);
        UiTheme.frame(g, bx + 12, by + 48, 8 * S - 24, h, 0xFF0D1A2E, 0xFF3FA0E8);
    }

    private void drawResult(GuiGraphics g, CompoundTag s) {
        box(g, 96);
        // An out value of 1 means a win and 2 a loss; any other value is shown as a draw.
        int out = s.getInt("out");
        int cx = bx + 4 * S;
        String key = out == 1 ? "win" : out == 2 ? "loss" : "draw";
        int color = out == 1 ? 0xFFF2B01E : out == 2 ? 0xFFD13A3A : 0xFFE8EEF7;
        UiTheme.scaledCentered(g, font, Component.translatable("game.result." + key),
                cx, by + 58, 1.7F, color);

        // resign vira resign_win/resign_loss conforme o resultado
        String reason = s.getString("reason");
        // A resignation uses a separate text for the winner and the loser.
        if (reason.equals("resign")) reason = out == 1 ? "resign_win" : "resign_loss";
        UiTheme.scaledCentered(g, font, Component.translatable("game.reason." + reason),
                cx, by + 80, 0.9F, 0xFF8EA0B8);

        long net = s.getLong("net");
        // Only positive values get an explicit plus sign added here.
        String txt = (net > 0 ? "+" : "") + UiTheme.fmt(net);
        UiTheme.scaledCentered(g, font, Component.translatable("game.result.net", txt),
                cx, by + 94, 1.1F, net > 0 ? 0xFF1FA463 : net < 0 ? 0xFFD13A3A : 0xFF8EA0B8);
        long xp = s.getLong("xp");
        // The XP line appears only when XP is positive.
        if (xp > 0) {
            UiTheme.scaledCentered(g, font, Component.translatable("game.result.xp", UiTheme.fmt(xp)),
                    cx, by + 107, 0.9F, 0xFF3FA0E8);
        }
    }

    private void drawWithdrawModal(GuiGraphics g) {
        box(g, 96);
        int cx = bx + 4 * S;
        UiTheme.scaledCentered(g, font, Component.translatable("game.withdraw.title"),
                cx, by + 56, 1.4F, 0xFFD13A3A);
        // The body is wrapped to 150 pixels, and up to four lines are each centred on the board.
        List<FormattedCharSequence> lines = font.split(Component.translatable("game.withdraw.body"), 150);
        for (int i = 0; i < Math.min(4, lines.size()); i++) {
            int w = font.width(lines.get(i));
            g.drawString(font, lines.get(i), cx - w / 2, by + 76 + i * 9, 0xFFE8EEF7, false);
        }
    }

    private void drawPromotion(GuiGraphics g, int me) {
        g.fill(bx, by, bx + 8 * S, by + 8 * S, 0xAA000000);
        // The frame spans by + 68 to by + 124, the same vertical band that boardClick accepts as a
        // picker click.
        UiTheme.frame(g, bx + 44, by + 68, 104, 56, 0xFF0D1A2E, 0xFF3FA0E8);
        for (int i = 0; i < 4; i++) {
            // Each sprite is 2S tall, ending at by + 120, and the sprites step S pixels from bx +
            // 48 to match the slot math in boardClick.
            g.blit(TEX[me == 0 ? 0 : 1][PROMO[i]],
                    bx + 48 + i * S, by + 124 - 4 - S * 2, S, S * 2, 0, 0, 16, 32, 16, 32);
        }
    }

    // --- input ----------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks reach the board. When boardClick returns false, the click falls through
        // to the widgets.
        if (button == 0 && boardClick(mx, my)) return true;
        return super.mouseClicked(mx, my, button);
    }

    private boolean boardClick(double mx, double my) {
        CompoundTag s = ClientGameState.session;
        // Returning false here lets the buttons handle clicks when moving is not allowed.
        if (s == null || s.getBoolean("ended") || confirmWithdraw || !myTurn(s)) return false;
        int me = s.getInt("me");

        if (promoFrom >= 0) {
            // floor makes clicks left of bx + 48 negative, so the range check below rejects them.
            int i = (int) Math.floor((mx - (bx + 48)) / S);
            if (my >= by + 68 && my < by + 124 && i >= 0 && i < 4) {
                send(promoFrom, promoTo, PROMO[i]);
            }
            // Any click closes the picker, even one outside it, and the click is consumed.
            promoFrom = -1; // qualquer clique cancela a promoção
            return true;
        }

        // Clicks outside the board are not consumed, so the side panel buttons still work.
        if (mx < bx || my < by || mx >= bx + 8 * S || my >= by + 8 * S) return false;
        int col = (int) ((mx - bx) / S);
        int row = (int) ((my - by) / S);
        // The inverse of the drawBoard mapping, so a click hits the square drawn under the cursor.
        int f = me == 1 ? 7 - col : col;
        int r = me == 1 ? row : 7 - row;
        int sq = r * 8 + f;
        int p = board.sq[sq];
        // A piece is this player's when its sign matches the side: positive for white (me 0),
        // negative for black.
        boolean mine = p != 0 && (p > 0) == (me == 0);

        if (selected >= 0 && isTarget(selected, sq)) {
            // Promotions open the picker instead of sending, and the piece type is chosen on the
            // next click.
            if (isPromotion(selected, sq)) { promoFrom = selected; promoTo = sq; }
            else send(selected, sq, 0);
            selected = -1;
            return true;
        }
        // Clicking anything other than a legal target selects one of this player's pieces, or
        // clears the selection on empty or enemy squares.
        selected = mine ? sq : -1;
        return true;
    }

    private boolean isTarget(int from, int to) {
        for (int m : legal) if (ChessBoard.from(m) == from && ChessBoard.to(m) == to) return true;
        return false;
    }

    private boolean isPromotion(int from, int to) {
        for (int m : legal) {
            if (ChessBoard.from(m) == from && ChessBoard.to(m) == to && ChessBoard.promo(m) != 0) return true;
        }
        return false;
    }

    private void send(int from, int to, int promo) {
        // A promo of 0 means no promotion; the two string fields are sent empty for moves.
        PacketDistributor.sendToServer(new GameActionPayload(GameActionPayload.MOVE, "", "", from, to, promo));
    }
}
