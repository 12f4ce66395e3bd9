/*
 * Shows the games of one category as a scrollable list on the left and a detail panel for the
 * selected game on the right, with a play button that opens that game's screen. buildContent
 * derives all list and panel coordinates from the panel size, and every render, hit-test and input
 * handler reads them. The fields selected and scroll are shared by the mouse, wheel and keyboard
 * handlers. A row is always selected while the list is non-empty, and playing needs the game to be
 * both available and enabled in the client config.
 */
package org.jalmeza.game.client.screen;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import org.jalmeza.game.client.ClientConfigData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameIcons;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.core.GameType;

/** Lista de juegos de una categoría + panel de detalle con el botón "Jugar". */
public class GameCategoryScreen extends GameScreen {

    /**
     * Spacing between the list and the detail panel is GAP, and spacing between consecutive rows
     * is GAP_ROW, so one row step is rowH + GAP_ROW.
     */
    private static final int MARGIN = 12;
    private static final int GAP = 10;
    private static final int GAP_ROW = 4;

    private final GameType.Category category;
    private final List<GameType> games;
    /**
     * Index into games. It is clamped on read by current() and wrapped by select().
     */
    private int selected; // índice del juego seleccionado
    /**
     * Time and row of the previous left click, used to detect a double click on the same row.
     */
    private long lastClickMs;
    private int lastClickRow = -1;

    private GameButton play;
    private int listX, listY, listW, rowH, detX, detY, detW, detH;
    private int visibleRows;
    /**
     * Index of the first visible row. It stays between 0 and games.size() - visibleRows.
     */
    private int scroll;

    public GameCategoryScreen(Screen parent, GameType.Category category) {
        super(Component.translatable(category.nameKey()), parent, 440, 270);
        this.category = category;
        this.games = GameType.in(category);
    }

    @Override
    protected void computeSize() {
        this.panelW = fitW(440);
        this.panelH = fitH(270);
    }

    @Override protected boolean hasRules() { return !games.isEmpty(); }

    @Override protected String rulesGame() {
        // Returns null when the category has no games, so no rules are offered.
        return games.isEmpty() ? null : current().id;
    }

    @Override protected int rulesVariant() { return 0; }

    private GameType current() {
        // Clamps selected into range before reading. With an empty list the clamp still gives
        // index 0, so callers check isEmpty first.
        return games.get(Math.max(0, Math.min(selected, games.size() - 1)));
    }

    /**
     * A game can be played only when it is available and the client config has it enabled. The
     * list, the detail panel and the play button all use this same test.
     */
    private boolean playable(GameType t) { return t.available && ClientConfigData.enabled(t); }

    @Override
    protected void buildContent() {
        // With a 440 by 270 panel, h = 270 - 84 = 186, so visibleRows = (186 + 4) / 38 = 5 and
        // listW = max(140, 406 * 2 / 5) = 162.
        int contentTop = top + HEADER_H + 28; // bajo el título de categoría
        int contentBottom = top + panelH - 32;
        int h = contentBottom - contentTop;
        listX = left + MARGIN;
        listY = contentTop;
        listW = Math.max(140, (panelW - MARGIN * 2 - GAP) * 2 / 5);
        rowH = 34;
        // Adding GAP_ROW back counts the last row, which has no gap after it. The result is at
        // least 1.
        visibleRows = Math.max(1, (h + GAP_ROW) / (rowH + GAP_ROW));
        // Keeps a stored scroll within range for the current number of visible rows.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, games.size() - visibleRows)));
        detX = listX + listW + GAP;
        detY = contentTop;
        detW = left + panelW - MARGIN - detX;
        detH = h;
        // The play button is anchored 8 px inside the bottom-right corner of the detail panel.
        play = addRenderableWidget(new GameButton(detX + detW - 8 - 130, detY + detH - 8 - 22, 130, 22,
                Component.translatable("game.button.play"), GameButton.Style.PRIMARY, this::playSelected));
    }

    private void playSelected() {
        // Does nothing for an empty category or an unplayable game.
        if (games.isEmpty()) return;
        GameType t = current();
        if (!playable(t)) return;
        // Five game types have their own screens. Every other type opens the generic challenge
        // screen.
        minecraft.setScreen(switch (t) {
            case TETRIS -> new TetrisScreen(this);
            case ROULETTE -> new RouletteScreen(this);
            case BLACKJACK -> new BlackjackScreen(this);
            case MINESWEEPER -> new MinesweeperScreen(this);
            case GALAGA -> new GalagaScreen(this);
            default -> new GameChallengeScreen(this, t);
        });
    }

    /** Coordenada Y de una fila de la lista (compensada por el scroll). */
    private int rowY(int rowIndex) { return listY + (rowIndex - scroll) * (rowH + GAP_ROW); }

    /**
     * A row is visible when its index is in [scroll, scroll + visibleRows).
     */
    private boolean rowVisible(int idx) { return idx >= scroll && idx < scroll + visibleRows; }

    /** Índice de la fila bajo (mx,my), o -1. */
    private int rowAt(double mx, double my) {
        // Only visible rows are tested. For example, with scroll 2, row 3 starts at listY + 38.
        if (mx < listX || mx >= listX + listW) return -1;
        for (int i = scroll; i < Math.min(games.size(), scroll + visibleRows); i++) {
            if (my >= rowY(i) && my < rowY(i) + rowH) return i;
        }
        return -1;
    }

    private void select(int idx) {
        // floorMod wraps both ends of the list. With 8 games and 5 visible rows, selecting -1
        // gives 7, and scroll then becomes 7 - 5 + 1 = 3 so the row comes into view.
        selected = Math.floorMod(idx, games.size());
        if (selected < scroll) scroll = selected;
        else if (selected >= scroll + visibleRows) scroll = selected - visibleRows + 1;
    }

    @Override
    protected void renderContent(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Recomputed every frame, so the button follows the current selection and config.
        play.active = !games.isEmpty() && playable(current());

        UiTheme.scaledCentered(g, font, Component.translatable(category.descKey()),
                left + panelW / 2, top + HEADER_H + 10, 0.95f, 0xFF8EA0B8);

        // Lista de juegos
        int hover = rowAt(mouseX, mouseY);
        for (int i = scroll; i < Math.min(games.size(), scroll + visibleRows); i++) {
            renderRow(g, games.get(i), i, i == selected, i == hover);
        }
        // The scrollbar appears only when some rows cannot be shown.
        if (games.size() > visibleRows) {
            renderScrollbar(g);
        }

        // Detalle del seleccionado
        if (!games.isEmpty()) {
            renderDetail(g, current());
        }
    }

    private void renderRow(GuiGraphics g, GameType t, int idx, boolean sel, boolean hov) {
        int y = rowY(idx);
        boolean ok = playable(t);
        int fill = sel ? 0xFF16335A : (hov ? UiTheme.mix(0xFF10243F, 0xFF3FA0E8, 0.12f) : 0xFF10243F);
        UiTheme.frame(g, listX, y, listW, rowH, fill, sel ? 0xFFF2B01E : (hov ? 0xFF3FA0E8 : 0xFF2C5A8C));
        // Selected rows get a solid accent bar on their left edge.
        if (sel) g.fill(listX, y, listX + 3, y + rowH, 0xFFF2B01E); // barra de selección

        // Icono
        int iconPad = 8;
        int iconSize = rowH - 12;
        // The icon box is iconSize + 4 square and is centred vertically in the row.
        UiTheme.frame(g, listX + iconPad, y + (rowH - iconSize - 4) / 2, iconSize + 4, iconSize + 4,
                0xFF0A1424, 0xFF2C5A8C);
        GameIcons.draw(g, font, t, listX + iconPad + (iconSize + 4) / 2, y + (rowH - iconSize - 4) / 2 + 2, iconSize);

        // Nombre (+ recorte de descripción)
        int tx = listX + iconPad + iconSize + 12;
        g.drawString(font, Component.translatable(t.nameKey()), tx, y + rowH / 2 - 10,
                ok ? 0xFFE8EEF7 : 0xFF8EA0B8, false);
        // The description is drawn at 0.8 scale, so positions and the width limit are divided by
        // 0.8. After scaling they land on unscaled screen coordinates, and the text is cut to fit
        // before the status dot.
        g.pose().pushPose();
        g.pose().scale(0.8f, 0.8f, 1f);
        String descr = net.minecraft.client.resources.language.I18n.get(t.descKey());
        g.drawString(font, font.plainSubstrByWidth(descr, (int) ((listX + listW - 8 - tx) / 0.8f)),
                (int) (tx / 0.8f), (int) ((y + rowH / 2 + 2) / 0.8f), 0xFF8EA0B8, false);
        g.pose().popPose();

        // Insignia de estado (punto)
        int dot = ok ? 0xFF1FA463 : 0xFFD13A3A;
        // A 6 px status dot in the row's top-right corner shows whether the game is playable.
        g.fill(listX + listW - 12, y + 6, listX + listW - 6, y + 12, dot);
    }

    private void renderScrollbar(GuiGraphics g) {
        // trackH spans exactly the visible rows. The thumb height is proportional to visibleRows /
        // games.size(), but never less than 12.
        int trackH = visibleRows * (rowH + GAP_ROW) - GAP_ROW;
        int x = listX + listW + 3;
        g.fill(x, listY, x + 3, listY + trackH, 0xFF1B2B45);
        int thumbH = Math.max(12, trackH * visibleRows / games.size());
        int maxScroll = games.size() - visibleRows;
        // For example, with 8 games, trackH 186 and scroll 2, thumbH is 116, maxScroll is 3 and
        // the thumb offset is 70 * 2 / 3 = 46.
        int thumbY = listY + (maxScroll == 0 ? 0 : (trackH - thumbH) * scroll / maxScroll);
        g.fill(x, thumbY, x + 3, thumbY + thumbH, 0xFF3FA0E8);
    }

    private void renderDetail(GuiGraphics g, GameType t) {
        boolean ok = playable(t);
        UiTheme.frame(g, detX, detY, detW, detH, 0xFF10243F, 0xFF2C5A8C);
        // Franja de estado
        g.fill(detX, detY, detX + detW, detY + 3, ok ? 0xFF1FA463 : 0xFFD13A3A);

        // Cabecera: icono + nombre
        UiTheme.frame(g, detX + 8, detY + 10, 44, 44, 0xFF0A1424, 0xFF2C5A8C);
        GameIcons.draw(g, font, t, detX + 30, detY + 14, 36);
        g.pose().pushPose();
        // The name is drawn at 1.4 scale with coordinates divided by 1.4, as in renderRow.
        g.pose().scale(1.4f, 1.4f, 1f);
        g.drawString(font, Component.translatable(t.nameKey()), (int) ((detX + 60) / 1.4f),
                (int) ((detY + 12) / 1.4f), 0xFFF2B01E, false);
        g.pose().popPose();
        // An unavailable game shows the "soon" status first. Otherwise the config decides between
        // available and disabled.
        Component status = Component.translatable(!t.available ? "game.status.soon"
                : (ok ? "game.status.available" : "game.status.disabled"));
        g.drawString(font, status, detX + 60, detY + 32, ok ? 0xFF1FA463 : 0xFFD13A3A, false);

        g.drawString(font, Component.translatable(t.descKey()), detX + 60, detY + 44, 0xFF8EA0B8, false);

        // Datos
        int y = detY + 64;
        y = infoRow(g, y, "game.info.mode", Component.translatable(t.solo ? "game.info.mode_solo" : "game.info.mode_vs"));
        y = infoRow(g, y, "game.info.players", Component.literal(playersText(t)));
        if (t.variants > 1) y = infoRow(g, y, "game.info.variants", Component.literal(variantsText(t)));
        if (t.difficulties > 0)
            y = infoRow(g, y, "game.info.difficulty", Component.translatable("game.info.levels", t.difficulties));
        if (!t.hasBet())
            infoRow(g, y, "game.info.bet", Component.translatable("game.info.no_bet"));
        else {
            // A maxBet of 0 or less shows only the minimum bet.
            Component range = ClientConfigData.maxBet > 0
                    ? Component.translatable("game.challenge.range", UiTheme.fmt(ClientConfigData.minBet), UiTheme.fmt(ClientConfigData.maxBet))
                    : Component.translatable("game.challenge.range_min", UiTheme.fmt(ClientConfigData.minBet));
            infoRow(g, y, "game.info.bet", range);
        }
    }

    private int infoRow(GuiGraphics g, int y, String labelKey, Component value) {
        int lw = 70;
        g.drawString(font, Component.translatable(labelKey), detX + 10, y, 0xFF8EA0B8, false);
        // The value wraps into the width left after the 70 px label column.
        List<net.minecraft.util.FormattedCharSequence> lines = font.split(value, detW - 20 - lw);
        int yy = y;
        for (net.minecraft.util.FormattedCharSequence line : lines) {
            g.drawString(font, line, detX + 10 + lw, yy, 0xFFE8EEF7, false);
            yy += 10;
        }
        return Math.max(yy, y + 10) + 4;
    }

    private static String playersText(GameType t) {
        int[] s = t.seatOptions;
        // Shows a single seat count, or the first and last entries as a range, for example [2, 3,
        // 4] gives "2 - 4".
        return s.length == 1 ? String.valueOf(s[0]) : s[0] + " - " + s[s.length - 1];
    }

    private static String variantsText(GameType t) {
        StringBuilder sb = new StringBuilder();
        for (int v = 0; v < t.variants; v++) {
            if (v > 0) sb.append(", ");
            sb.append(net.minecraft.client.resources.language.I18n.get(t.variantKey(v)));
        }
        return sb.toString();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // When rulesBlocks is true, the click goes to the superclass instead of the list.
        if (rulesBlocks(mouseX, mouseY)) return super.mouseClicked(mouseX, mouseY, button);
        if (button == 0) {
            int row = rowAt(mouseX, mouseY);
            if (row >= 0) {
                long now = net.minecraft.Util.getMillis();
                // A double click is a second left click on the same row within 400 ms. It selects
                // the row and plays it.
                boolean dbl = row == lastClickRow && now - lastClickMs < 400;
                selected = row;
                lastClickRow = row;
                lastClickMs = now;
                if (dbl) playSelected();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (games.isEmpty()) return super.keyPressed(keyCode, scanCode, modifiers);
        if (keyCode == GLFW.GLFW_KEY_DOWN) { select(selected + 1); return true; }
        if (keyCode == GLFW.GLFW_KEY_UP) { select(selected - 1); return true; }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) { playSelected(); return true; }
        // Number keys 1 to 9 select rows 0 to 8, but only when that row exists.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9 && keyCode - GLFW.GLFW_KEY_1 < games.size()) {
            select(keyCode - GLFW.GLFW_KEY_1);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (rulesBlocks(mouseX, mouseY)) return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        // The hit area reaches 8 px past the list so it includes the scrollbar, and ends below the
        // last visible row. Each wheel event moves one row in the direction of scrollY's sign,
        // clamped to the valid scroll range.
        if (mouseX >= listX && mouseX < listX + listW + 8 && mouseY >= listY
                && mouseY < listY + visibleRows * (rowH + GAP_ROW) && games.size() > visibleRows) {
            scroll = Math.max(0, Math.min(games.size() - visibleRows,
                    scroll - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
