/*
 * Shows one pass from ClientPassData and sends claim and XP-deposit actions for it to the server
 * as PassActionPayload packets. Every method re-reads the view by passId, so the screen follows
 * updates and tick returns to the parent once the pass is gone. A daily pass gets a page of day
 * cards and one claim button; any other pass gets level rows with per-row claim boxes, an XP bar
 * and a deposit row. The scroll field is moved freely by mouseClicked and mouseScrolled and
 * clamped each frame by drawDaily or drawLevels, which also toggle and relabel the buttons built
 * in buildContent.
 */
package org.jalmeza.game.client.screen;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientPassData;
import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.PassUi;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.PassActionPayload;
import org.jalmeza.game.pass.PassDef;
import org.jalmeza.game.pass.PassStacks;
import org.jalmeza.game.registry.ModItems;

/** One pass. Daily: a page of day cards + countdown. Levels: a scrolling reward list + the XP bar. */
public class PassScreen extends GameScreen {
    private static final int ROW_H = 24;
    /**
     * ROWS is not read here; PER_PAGE sets both the five day cards per page and the five visible
     * level rows.
     */
    private static final int ROWS = 5, PER_PAGE = 5;

    private final String passId;
    private int scroll;
    /**
     * Chosen deposit amount; kept across widget rebuilds because buildContent seeds the amount
     * field with it.
     */
    private int depositAmt = 1;
    private GameButton claimBtn, depositBtn;
    /**
     * Item whose tooltip is drawn at the end of the frame; reset at the start of each
     * renderContent.
     */
    private ItemStack hover = ItemStack.EMPTY;

    public PassScreen(@Nullable Screen parent, String passId) {
        // The title is fixed at construction and falls back to the raw id when the pass is not yet
        // known to the client.
        super(Component.literal(titleOf(passId)), parent, 340, 244);
        this.passId = passId;
    }

    private static String titleOf(String id) {
        ClientPassData.View v = ClientPassData.find(id);
        return v == null ? id : v.def().name;
    }

    private ClientPassData.View view() {
        return ClientPassData.find(passId);
    }

    // The pass's own colours tint the panel.
    @Override
    protected int panelColor() {
        ClientPassData.View v = view();
        // The definition's colour is treated as plain RGB; OR-ing in 0xFF000000 forces full
        // opacity.
        return v == null ? super.panelColor() : 0xFF000000 | v.def().background;
    }

    @Override
    protected int headerColor() {
        // The header is the panel colour pulled 45% toward black, so it follows the pass tint.
        return UiTheme.mix(panelColor(), 0xFF000000, 0.45f);
    }

    @Override
    protected int accentColor() {
        ClientPassData.View v = view();
        return v == null ? super.accentColor() : 0xFF000000 | v.def().accent;
    }

    @Override
    protected int titleColor() {
        return UiTheme.brighten(accentColor(), 40);
    }

    /** The next day to claim: 1-indexed, or -1 once a non-cycling pass is finished. */
    private int nextDay(ClientPassData.View v) {
        int n = v.def().levels.size(), c = v.claimed().size();
        // Example: 7 days with 3 claimed gives day 4; with all 7 claimed a cycling pass restarts
        // at 1, otherwise -1.
        return c >= n ? (v.def().cycle ? 1 : -1) : c + 1;
    }

    private long cooldownLeft(ClientPassData.View v) {
        // A last value of 0 or less means nothing claimed yet, so no wait. Otherwise, with
        // claimHours 24 and one hour elapsed, 23 × 3,600,000 remains; zero or negative means
        // ready.
        return v.last() <= 0 ? 0 : v.last() + v.def().claimHours * 3_600_000L - ClientPassData.now();
    }

    /** Deposit cap: matching items held, plus the token balance when the XP item is the plain game token. */
    private int available() {
        ClientPassData.View v = view();
        if (v == null || minecraft.player == null)
            return 0;
        // Non-empty xpData marks a customised item, which the count matches strictly and which
        // never draws on the token balance.
        boolean custom = !v.def().xpData.isEmpty();
        ItemStack tpl = PassStacks.template(minecraft.player.registryAccess(), v.def().xpItem, v.def().xpData);
        if (tpl == null)
            return 0;
        long n = PassStacks.count(minecraft.player, tpl, custom);
        if (!custom && tpl.getItem() == ModItems.GAME_TOKEN.get())
            n += ClientTokenData.balance;
        // Items plus token balance are summed as a long and capped at Integer.MAX_VALUE before
        // narrowing, so a large balance cannot wrap negative.
        return (int) Math.min(Integer.MAX_VALUE, n);
    }

    @Override
    protected void buildContent() {
        ClientPassData.View v = view();
        if (v == null)
            return;
        PassDef d = v.def();

        if (d.isDaily()) {
            claimBtn = new GameButton(left + panelW / 2 - 60, top + 170, 120, 18,
                    Component.translatable("game.pass.claim"), GameButton.Style.GOLD,
                    () -> {
                        ClientPassData.View cur = view();
                        if (cur != null)
                            PacketDistributor.sendToServer(PassActionPayload.of(PassActionPayload.CLAIM, passId, nextDay(cur)));
                    });
            addRenderableWidget(claimBtn);
        } else {
            // The amount field is capped by this::available and writes each change back into
            // depositAmt, which the deposit button sends.
            addAmountField(left + 148, top + 196, 44, depositAmt, 1, this::available, n -> depositAmt = n);
            depositBtn = new GameButton(left + 236, top + 196, 90, 16,
                    Component.translatable("game.pass.add_xp"), GameButton.Style.PRIMARY,
                    () -> PacketDistributor.sendToServer(PassActionPayload.of(PassActionPayload.ADD_XP, passId, depositAmt)));
            addRenderableWidget(depositBtn);
        }

        if (ClientPassData.admin) {
            addRenderableWidget(new GameButton(left + panelW - 70, top + panelH - 24, 62, 16,
                    Component.translatable("game.pass.edit"), GameButton.Style.GHOST,
                    () -> minecraft.setScreen(new PassEditorScreen(passId))));
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (view() == null)
            minecraft.setScreen(parent); // the pass vanished from under us
    }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        hover = ItemStack.EMPTY;
        ClientPassData.View v = view();
        if (v == null)
            return;
        PassDef d = v.def();

        // The description is cut to 200 pixels so it leaves room for the end countdown on the
        // right.
        g.drawString(font, font.plainSubstrByWidth(d.description, 200), left + 14, top + 30, 0xFF8EA0B8, false);
        if (d.endsAt > 0) {
            // endsAt is multiplied by 1000 to put it on the same scale as ClientPassData.now()
            // before the difference is formatted.
            Component end = Component.translatable("game.pass.ends_in",
                    PassUi.remaining(d.endsAt * 1000L - ClientPassData.now()));
            g.drawString(font, end, left + panelW - 14 - font.width(end), top + 30, 0xFF8EA0B8, false);
        }

        if (d.isDaily())
            drawDaily(g, v, mx, my);
        else
            drawLevels(g, v, mx, my);

        // The tooltip is drawn after all cards and rows so it sits on top of them.
        if (!hover.isEmpty())
            g.renderTooltip(font, hover, mx, my);
    }

    private void drawDaily(GuiGraphics g, ClientPassData.View v, int mx, int my) {
        PassDef d = v.def();
        int n = d.levels.size();
        // The daily page clamps its start here and writes it back, as drawLevels does, so '>'
        // clicks and the wheel never carry scroll past the last page.
        int start = scroll = Math.max(0, Math.min(scroll, n - PER_PAGE));
        // A card is 56 wide at a 60 pitch, so five span 296 pixels; x0 centres that strip in the
        // panel.
        int x0 = left + (panelW - (PER_PAGE * 60 - 4)) / 2, y0 = top + 46, cw = 56, ch = 76;
        int accent = accentColor();
        int next = nextDay(v);

        for (int i = 0; i < PER_PAGE && start + i < n; i++) {
            int day = start + i + 1, x = x0 + i * 60;
            boolean claimed = v.claimed().contains(day), isNext = day == next;
            UiTheme.frame(g, x, y0, cw, ch,
                    claimed ? 0xFF10301F : UiTheme.mix(panelColor(), 0xFFFFFFFF, 0.06f),
                    claimed ? 0xFF1FA463 : (isNext ? accent : 0xFF2C5A8C));

            UiTheme.scaledCentered(g, font, Component.translatable("game.pass.day_n", day), x + cw / 2, y0 + 5, 0.9f,
                    isNext ? UiTheme.brighten(accent, 40) : 0xFFE8EEF7);

            List<PassDef.Reward> rewards = d.levels.get(day - 1).rewards;
            // At most two reward icons fit on a card; their 20-pixel pitch less the 4-pixel
            // trailing gap is centred, and any surplus shows as "+N".
            int shown = Math.min(2, rewards.size());
            int ix = x + cw / 2 - (shown * 20 - 4) / 2;
            ItemStack h = PassUi.icons(g, font, rewards.subList(0, shown), ix, y0 + 22, mx, my);
            if (!h.isEmpty())
                hover = h;
            if (rewards.size() > shown)
                UiTheme.scaledCentered(g, font, Component.literal("+" + (rewards.size() - shown)), x + cw / 2, y0 + 44, 0.8f, 0xFF8EA0B8);

            if (claimed)
                PassUi.check(g, x + cw / 2 - 4, y0 + ch - 18, 0xFF1FA463);
            else if (isNext)
                UiTheme.scaledCentered(g, font, Component.translatable("game.pass.today"), x + cw / 2, y0 + ch - 16, 0.8f, accent);
            else
                g.fill(x + 1, y0 + 1, x + cw - 1, y0 + ch - 1, 0x66000000); // upcoming — dimmed
        }

        int by = top + 132;
        // done is capped at n so a claimed set larger than the day list cannot overfill the bar.
        // Example: 3 of 7 days fills 296 × 3/7 = 126 pixels.
        int done = Math.min(v.claimed().size(), n);
        UiTheme.frame(g, x0, by, PER_PAGE * 60 - 4, 8, 0xFF0A1424, 0xFF2C5A8C);
        g.fill(x0, by, x0 + (int) ((PER_PAGE * 60 - 4) * (double) done / n), by + 8, accent);
        Component prog = Component.translatable("game.pass.day_progress", done, n);
        g.drawString(font, prog, x0 + PER_PAGE * 60 - 4 - font.width(prog), by + 11, 0xFF8EA0B8, false);

        // The claim button reflects where the player stands.
        long cd = cooldownLeft(v);
        // Claiming needs both a day still due and an elapsed cooldown; the label shows completion,
        // claim, or the remaining wait.
        boolean ready = next > 0 && cd <= 0;
        claimBtn.active = ready;
        claimBtn.setMessage(next < 0 ? Component.translatable("game.pass.completed")
                : ready ? Component.translatable("game.pass.claim")
                : Component.translatable("game.pass.next_in", PassUi.hms(cd)));

        // Paging arrows appear only when days exceed one page, brightened only when that direction
        // can still move.
        if (n > PER_PAGE) {
            g.drawString(font, "<", x0 - 10, y0 + ch / 2 - 4, start > 0 ? 0xFFE8EEF7 : 0xFF8EA0B8, false);
            g.drawString(font, ">", x0 + PER_PAGE * 60 - 4 + 4, y0 + ch / 2 - 4, start + PER_PAGE < n ? 0xFFE8EEF7 : 0xFF8EA0B8, false);
        }
    }

    private void drawLevels(GuiGraphics g, ClientPassData.View v, int mx, int my) {
        PassDef d = v.def();
        int n = d.levels.size();
        // levelOf's result is read as current level at index 0 and, at indexes 1 and 2, XP within
        // the level and XP needed for the next.
        long[] lv = d.levelOf(v.xp());
        int cur = (int) lv[0], accent = accentColor();
        // The inner max keeps the upper bound at 0 when there are five or fewer levels, so scroll
        // never goes negative.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, n - PER_PAGE)));

        int rx = left + 14, ry = top + 44, rw = 312;
        for (int i = 0; i < PER_PAGE && scroll + i < n; i++) {
            int level = scroll + i + 1, y = ry + i * ROW_H;
            // A row counts as reached when its level is at or below the current level; reached but
            // unclaimed rows get a claim box.
            boolean claimed = v.claimed().contains(level), reached = level <= cur;
            UiTheme.frame(g, rx, y, rw, ROW_H - 2,
                    claimed ? 0xFF10301F : UiTheme.mix(panelColor(), 0xFFFFFFFF, 0.06f),
                    claimed ? 0xFF1FA463 : (reached ? accent : 0xFF2C5A8C));

            UiTheme.frame(g, rx + 3, y + 2, 20, ROW_H - 2 - 4, headerColor(), accent);
            UiTheme.scaledCentered(g, font, Component.literal(String.valueOf(level)), rx + 13, y + 7, 1.0f, 0xFFE8EEF7);

            ItemStack h = PassUi.icons(g, font, d.levels.get(level - 1).rewards, rx + 30, y + 3, mx, my);
            if (!h.isEmpty())
                hover = h;

            if (claimed) {
                PassUi.check(g, rx + rw - 18, y + 7, 0xFF1FA463);
            } else if (reached) {
                // These bounds match the hit test in mouseClicked, so the hover highlight and the
                // clickable area coincide.
                boolean over = mx >= rx + rw - 60 && mx < rx + rw - 4 && my >= y + 3 && my < y + ROW_H - 5;
                UiTheme.frame(g, rx + rw - 60, y + 3, 56, 16, over ? UiTheme.brighten(0xFFC98E10, 30) : 0xFFC98E10, 0xFFF2B01E);
                UiTheme.scaledCentered(g, font, Component.translatable("game.pass.claim_short"), rx + rw - 32, y + 7, 0.9f, 0xFFFFFFFF);
            } else {
                g.fill(rx, y, rx + rw, y + ROW_H - 2, 0x66000000);
            }
        }

        // Progress + the deposit row.
        g.drawString(font, Component.translatable("game.pass.level", cur), left + 14, top + 172, UiTheme.brighten(accent, 40), false);
        int bx = left + 78, bw = 248;
        UiTheme.frame(g, bx, top + 171, bw, 10, 0xFF0A1424, 0xFF2C5A8C);
        // A needed value of 0 or less is the max-level case: the bar fills completely and shows
        // the max label instead of XP.
        boolean max = lv[2] <= 0;
        // Example: with bw 248, 30 of 120 XP fills 62 pixels; min(1.0, …) stops overflow past the
        // frame.
        int fill = max ? bw : (int) (bw * Math.min(1.0, lv[1] / (double) lv[2]));
        if (fill > 0)
            g.fill(bx, top + 171, bx + fill, top + 181, accent);
        UiTheme.scaledCentered(g, font, max ? Component.translatable("game.profile.max")
                        : Component.translatable("game.profile.xp", UiTheme.fmt(lv[1]), UiTheme.fmt(lv[2])),
                bx + bw / 2, top + 173, 0.8f, 0xFFFFFFFF);

        ItemStack icon = PassStacks.template(minecraft.player.registryAccess(), d.xpItem, d.xpData);
        // A barrier icon stands in when the XP item cannot be built from its id and data.
        if (icon == null)
            icon = new ItemStack(Items.BARRIER);
        g.renderItem(icon, left + 14, top + 196);
        if (mx >= left + 14 && mx < left + 30 && my >= top + 196 && my < top + 212)
            hover = icon;
        g.drawString(font, Component.translatable("game.pass.xp_each", d.xpPerItem), left + 34, top + 200, 0xFF8EA0B8, false);
        // Depositing is offered only below max level and while at least one unit is available.
        depositBtn.active = !max && available() > 0;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        ClientPassData.View v = view();
        if (button == 0 && v != null && !v.def().isDaily()) {
            int rx = left + 14, ry = top + 44, rw = 312;
            long cur = v.def().levelOf(v.xp())[0];
            // Uses the scroll value last clamped by drawLevels, so the rows tested are the rows on
            // screen.
            for (int i = 0; i < PER_PAGE && scroll + i < v.def().levels.size(); i++) {
                int level = scroll + i + 1, y = ry + i * ROW_H;
                // Only reached, unclaimed levels respond, and the level number is sent so the
                // server knows which reward to grant.
                if (level <= cur && !v.claimed().contains(level)
                        && mx >= rx + rw - 60 && mx < rx + rw - 4 && my >= y + 3 && my < y + ROW_H - 5) {
                    PacketDistributor.sendToServer(PassActionPayload.of(PassActionPayload.CLAIM, passId, level));
                    return true;
                }
            }
        }
        // Daily paging clicks are handled only when there are more days than fit on one page.
        if (button == 0 && v != null && v.def().isDaily() && v.def().levels.size() > PER_PAGE) {
            int x0 = left + (panelW - (PER_PAGE * 60 - 4)) / 2, y0 = top + 46;
            // The 30-pixel band around the arrow glyphs, drawn at y0 + 34, is the clickable height
            // for both arrows.
            if (my >= y0 + 24 && my < y0 + 54) {
                if (mx >= x0 - 12 && mx < x0) {
                    scroll = Math.max(0, scroll - 1);
                    return true;
                }
                // This 12-pixel strip covers the '>' glyph drawn 4 pixels past the 296-wide card
                // strip.
                if (mx >= x0 + PER_PAGE * 60 - 2 && mx < x0 + PER_PAGE * 60 + 10) {
                    // There is no upper bound here; drawDaily clamps it on the next frame.
                    scroll++;
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Wheel up (positive sy) lowers scroll, wheel down raises it; only the lower bound is
        // applied here and the event is always consumed.
        scroll -= (int) Math.signum(sy);
        if (scroll < 0)
            scroll = 0;
        return true;
    }
}
