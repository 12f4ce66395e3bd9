/*
 * Edits one pass definition taken from the client's pass cache and sends it to the server as a
 * JSON string when Save is pressed, or sends a delete action after two clicks on Delete.
 * buildContent lays out widgets from def's current state, and each control changes def and then
 * calls rebuildWidgets so labels, enabled states and reward rows follow the change. renderContent
 * draws the labels, colour swatches, level list and the selected level's rewards on every frame.
 * sel and lvScroll index into def.levels and are shared by building, drawing, clicking and
 * scrolling, so each path that grows or shrinks the list resets or clamps them. If the pass is not
 * found, def stays null, nothing is built or drawn, and the next tick closes the screen.
 */
package org.jalmeza.game.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientPassData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.PassUi;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.PassActionPayload;
import org.jalmeza.game.pass.PassDef;
import org.jalmeza.game.pass.PassStacks;

/** Admin editor for a pass: definition fields, the level/day list with the selected level's reward
 *  list, and add/remove controls for both. Saved as one JSON blob. */
public class PassEditorScreen extends GameScreen {

    /**
     * Number of visible rows in the level list; with LIST_H at 14 pixels per row, the list's hit
     * area is 5 * 14 = 70 pixels tall.
     */
    private static final int LIST_ROWS = 5;
    private static final int LIST_H = 14;

    private final String id;
    private final PassDef def;
    /**
     * sel is the index in def.levels of the level whose rewards are shown and edited; lvScroll is
     * the index of the first visible list row.
     */
    private int sel;
    private int lvScroll;
    /**
     * The first click on Delete only sets this and relabels the button; the next click sends the
     * delete.
     */
    private boolean confirmDelete;
    /**
     * Item under the cursor in the current frame; it is reset at the start of each render and
     * drawn as a tooltip at the end.
     */
    private ItemStack hover = ItemStack.EMPTY;

    public PassEditorScreen(String id) {
        super(Component.translatable("game.pass.editor.title"), null, 360, 250);
        this.id = id;
        ClientPassData.View v = ClientPassData.find(id);
        // When the pass is missing, def is left null, and every entry point checks for null before
        // touching it.
        this.def = v == null ? null : v.def().copy();
    }

    /**
     * The stored accent has no alpha byte, so the top byte is forced opaque; for example 0x3A7BD5
     * becomes 0xFF3A7BD5.
     */
    @Override protected int accentColor() { return def == null ? super.accentColor() : 0xFF000000 | def.accent; }

    /**
     * Creates a 16-pixel-high text field whose responder writes each edit straight into def.
     */
    private EditBox box(int x, int y, int w, String value, int max, Consumer<String> onChange) {
        EditBox b = new EditBox(font, x, y, w, 16, Component.empty());
        b.setMaxLength(max); b.setValue(value); b.setResponder(onChange);
        addRenderableWidget(b);
        return b;
    }

    /**
     * The label and style show the current state; the widgets are rebuilt after the flip so that
     * the label changes.
     */
    private void toggle(int x, int y, int w, boolean state, String onKey, String offKey, Runnable flip) {
        addRenderableWidget(new GameButton(x, y, w, 16, Component.translatable(state ? onKey : offKey),
                state ? GameButton.Style.PRIMARY : GameButton.Style.GHOST, () -> { flip.run(); rebuildWidgets(); }));
    }

    @Override
    protected void buildContent() {
        if (def == null) return;
        // Fields are placed 20 pixels apart from top + 30, in line with the labels that
        // renderContent draws at top + 34 + i * 20, so the field order has to match its keys
        // array.
        int lx = left + 80, y = top + 30;
        box(lx, y, 100, def.name, 32, s -> def.name = s); y += 20;
        box(lx, y, 100, def.description, 80, s -> def.description = s); y += 20;
        box(lx, y, 60, PassDef.hex(def.accent), 7, s -> def.accent = PassDef.parseColor(s, def.accent)); y += 20;
        box(lx, y, 60, PassDef.hex(def.background), 7, s -> def.background = PassDef.parseColor(s, def.background)); y += 20;
        toggle(lx, y, 100, def.enabled, "game.pass.on", "game.pass.off", () -> def.enabled = !def.enabled); y += 20;
        if (def.isDaily()) {
            // Claim interval in hours for daily passes; the setter floors the value at 1.
            addAmountField(lx, y, 50, def.claimHours, 1, () -> 720, v -> def.claimHours = Math.max(1, v)); y += 20;
            toggle(lx, y, 100, def.cycle, "game.pass.cycle_on", "game.pass.cycle_off",
                    () -> def.cycle = !def.cycle);
        } else {
            addRenderableWidget(new GameButton(lx, y, 70, 16, Component.translatable("game.pass.hand_item"),
                    GameButton.Style.NORMAL, this::useHeldItem));
            y += 20;
            addAmountField(lx, y, 50, def.xpPerItem, 10, () -> 1000000, v -> def.xpPerItem = Math.max(1, v)); y += 20;
            // baseXp is a long, so it is capped at Integer.MAX_VALUE before it goes into the int
            // amount field.
            addAmountField(lx, y, 50, (int) Math.min(Integer.MAX_VALUE, def.baseXp), 10, () -> 1000000,
                    v -> def.baseXp = Math.max(1, v)); y += 20;
            EditBox gr = box(lx, y, 50, String.valueOf(def.growth), 5, s -> {
                try { def.growth = Math.max(1D, Double.parseDouble(s)); } catch (NumberFormatException ignored) {}
            });
            // The filter accepts up to two digits with an optional point and up to two decimals,
            // such as "1.25" or "12.". Text that does not parse, such as "" or ".", leaves growth
            // unchanged, and parsed values are floored at 1.0.
            gr.setFilter(s -> s.matches("\\d{0,2}(\\.\\d{0,2})?"));
        }

        // -- Right panel --
        int x1 = left + 200;
        addRenderableWidget(new GameButton(x1, top + 114, 74, 16, Component.translatable("game.pass.add_level"),
                GameButton.Style.NORMAL, () -> {
                    // Levels are capped at 100. A new level is selected and scrolled into view;
                    // for example, with 7 levels sel becomes 6 and lvScroll becomes 6 - 5 + 1 = 2,
                    // which shows rows 2 to 6.
                    if (def.levels.size() < 100) {
                        def.levels.add(new PassDef.Level());
                        sel = def.levels.size() - 1;
                        lvScroll = Math.max(0, sel - LIST_ROWS + 1);
                        rebuildWidgets();
                    }
                }));
        addRenderableWidget(new GameButton(x1 + 78, top + 114, 74, 16, Component.translatable("game.pass.del_level"),
                GameButton.Style.GHOST, () -> {
                    // At least one level is kept, so def.levels.get(sel) stays valid.
                    if (def.levels.size() > 1) {
                        def.levels.remove(sel);
                        // sel moves back only when the removed level was the last one. The scroll
                        // is then pulled back so no blank rows show; for example, 6 remaining
                        // levels allow a scroll of at most 1.
                        sel = Math.min(sel, def.levels.size() - 1);
                        lvScroll = Math.max(0, Math.min(lvScroll, def.levels.size() - LIST_ROWS));
                        rebuildWidgets();
                    }
                }));

        // The reward buttons belong to the selected level, so they are rebuilt whenever sel
        // changes.
        List<PassDef.Reward> rewards = def.levels.get(sel).rewards;
        // A level holds at most 4 rewards; once it does, both add buttons are disabled.
        boolean full = rewards.size() >= 4;
        GameButton addItem = new GameButton(x1, top + 134, 74, 16, Component.translatable("game.pass.add_item"),
                GameButton.Style.NORMAL, this::addHeldReward);
        GameButton addTk = new GameButton(x1 + 78, top + 134, 74, 16, Component.translatable("game.pass.add_tokens"),
                GameButton.Style.GOLD, () -> { rewards.add(PassDef.Reward.tokens(100)); rebuildWidgets(); });
        addItem.active = addTk.active = !full;
        addRenderableWidget(addItem);
        addRenderableWidget(addTk);

        // Each reward row gets -, + and x buttons at the same y where renderContent draws that
        // reward, top + 154 + k * 16. Removing a reward rebuilds the buttons so the captured
        // indices match again.
        for (int k = 0; k < rewards.size(); k++) {
            final int idx = k;
            int ry = top + 154 + k * 16;
            addRenderableWidget(new GameButton(x1 + 104, ry + 2, 12, 12, Component.literal("-"),
                    GameButton.Style.GHOST, () -> adjust(idx, -1)));
            addRenderableWidget(new GameButton(x1 + 118, ry + 2, 12, 12, Component.literal("+"),
                    GameButton.Style.GHOST, () -> adjust(idx, +1)));
            addRenderableWidget(new GameButton(x1 + 134, ry + 2, 12, 12, Component.literal("x"),
                    GameButton.Style.DANGER, () -> { rewards.remove(idx); rebuildWidgets(); }));
        }

        // -- Footer --
        int by = top + 230;
        addRenderableWidget(new GameButton(left + 10, by, 80, 16, Component.translatable("game.pass.save"),
                GameButton.Style.PRIMARY, this::save));
        addRenderableWidget(new GameButton(left + 96, by, 80, 16, Component.translatable("game.pass.cancel"),
                GameButton.Style.GHOST, () -> minecraft.setScreen(null)));
        addRenderableWidget(new GameButton(left + panelW - 100, by, 90, 16,
                Component.translatable(confirmDelete ? "game.pass.confirm_delete" : "game.pass.delete"),
                GameButton.Style.DANGER, () -> {
                    if (!confirmDelete) { confirmDelete = true; rebuildWidgets(); return; }
                    // Sends DELETE with this pass's id and closes the screen without waiting for a
                    // reply.
                    PacketDistributor.sendToServer(PassActionPayload.of(PassActionPayload.DELETE, id, 0));
                    minecraft.setScreen(null);
                }));
    }

    private void adjust(int idx, int dir) {
        List<PassDef.Reward> rewards = def.levels.get(sel).rewards;
        PassDef.Reward r = rewards.get(idx);
        // Token rewards move by 50 and item rewards by 1, ten times as much with Shift held; for
        // example, Shift and + on a token reward adds 500. The count never drops below 1.
        int step = (r.tokens() ? 50 : 1) * (hasShiftDown() ? 10 : 1);
        rewards.set(idx, r.withCount(Math.max(1, r.count() + dir * step)));
    }

    /**
     * Stores the main-hand item's registry id and its encoded stack data as the pass's XP item.
     */
    private void useHeldItem() {
        ItemStack st = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getMainHandItem();
        if (st.isEmpty()) { minecraft.player.displayClientMessage(
                Component.translatable("game.pass.editor.no_item"), true); return; }
        def.xpItem = BuiltInRegistries.ITEM.getKey(st.getItem()).toString();
        def.xpData = PassStacks.encode(minecraft.player.registryAccess(), st);
    }

    /**
     * Adds the main-hand item as a reward to the selected level, storing only its registry id and
     * stack count, with the count at least 1.
     */
    private void addHeldReward() {
        ItemStack st = minecraft.player == null ? ItemStack.EMPTY : minecraft.player.getMainHandItem();
        if (st.isEmpty()) { minecraft.player.displayClientMessage(
                Component.translatable("game.pass.editor.no_item"), true); return; }
        def.levels.get(sel).rewards.add(PassDef.Reward.item(
                BuiltInRegistries.ITEM.getKey(st.getItem()).toString(),
                Math.max(1, st.getCount())));
        rebuildWidgets();
    }

    private void save() {
        // Sanitises def before serialising it; the whole definition goes to the server under the
        // "json" key, and the screen stays open.
        def.sanitize();
        CompoundTag t = new CompoundTag();
        t.putString("json", def.toJsonString());
        PacketDistributor.sendToServer(new PassActionPayload(PassActionPayload.SAVE, id, 0, 0, t));
    }

    @Override
    public void tick() { super.tick(); if (def == null) minecraft.setScreen(null); }

    @Override
    protected void renderContent(GuiGraphics g, int mx, int my, float pt) {
        if (def == null) return;
        hover = ItemStack.EMPTY;
        int x0 = left + 10;
        // Label keys line up row for row with the widgets in buildContent: 7 rows for daily passes
        // and 9 for XP passes, where "xp_item" sits beside the hand-item button.
        String[] keys = def.isDaily()
                ? new String[] { "name", "desc", "accent", "bg", "state", "hours", "cycle" }
                : new String[] { "name", "desc", "accent", "bg", "state", "xp_item", "xp_each", "xp_base", "growth" };
        for (int i = 0; i < keys.length; i++)
            g.drawString(font, Component.translatable("game.pass.editor." + keys[i]), x0, top + 34 + i * 20,
                    0xFF8EA0B8, false);
        // Colour swatches beside the accent and background fields, at y offsets 70 and 90, the
        // third and fourth field rows.
        UiTheme.frame(g, left + 144, top + 70, 14, 14, 0xFF000000 | def.accent, 0xFFE8EEF7);
        UiTheme.frame(g, left + 144, top + 90, 14, 14, 0xFF000000 | def.background, 0xFFE8EEF7);
        if (!def.isDaily()) {
            // Previews the XP item from its stored data. When no template comes back, it falls
            // back to a plain stack of the item id.
            ItemStack xp = PassStacks.template(minecraft.player.registryAccess(), def.xpItem, def.xpData);
            if (xp == null) xp = new ItemStack(PassUi.itemOf(def.xpItem));
            g.renderItem(xp, left + 156, top + 129);
            if (mx >= left + 156 && mx < left + 172 && my >= top + 129 && my < top + 145) hover = xp;
        }

        int x1 = left + 200;
        g.drawString(font, Component.translatable(def.isDaily() ? "game.pass.editor.days" : "game.pass.editor.levels"),
                x1, top + 30, 0xFFF2B01E, false);
        // Draws up to LIST_ROWS levels starting at lvScroll. The selected row is filled with the
        // accent mixed halfway to black, and each row's reward count is right-aligned.
        for (int i = 0; i < LIST_ROWS && lvScroll + i < def.levels.size(); i++) {
            int idx = lvScroll + i;
            int y = top + 42 + i * LIST_H;
            boolean isSel = idx == sel;
            if (isSel) g.fill(x1, y, x1 + 154, y + LIST_H - 1, UiTheme.mix(accentColor(), 0xFF000000, 0.5f));
            g.drawString(font,
                    Component.translatable(def.isDaily() ? "game.pass.day_n" : "game.pass.level_n", idx + 1),
                    x1 + 4, y + 3, isSel ? 0xFFE8EEF7 : 0xFF8EA0B8, false);
            String cnt = String.valueOf(def.levels.get(idx).rewards.size());
            g.drawString(font, cnt, x1 + 148 - font.width(cnt), y + 3, 0xFF8EA0B8, false);
        }

        List<PassDef.Reward> rewards = def.levels.get(sel).rewards;
        for (int k = 0; k < rewards.size(); k++) {
            int ry = top + 154 + k * 16;
            ItemStack st = PassUi.stack(rewards.get(k));
            g.renderItem(st, x1, ry);
            if (mx >= x1 && mx < x1 + 16 && my >= ry && my < ry + 16) hover = st;
            // Names are cut to 82 pixels so they end before the row's buttons at x1 + 104.
            g.drawString(font, font.plainSubstrByWidth(PassUi.name(rewards.get(k)).getString(), 82), x1 + 19,
                    ry + 4, 0xFFE8EEF7, false);
        }
        if (!hover.isEmpty()) g.renderTooltip(font, hover, mx, my);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0 && def != null) {
            int x1 = left + 200;
            // Uses the same row geometry as renderContent; picking a row rebuilds the widgets so
            // the reward buttons belong to the new level.
            for (int i = 0; i < LIST_ROWS && lvScroll + i < def.levels.size(); i++) {
                int y = top + 42 + i * LIST_H;
                if (mx >= x1 && mx < x1 + 154 && my >= y && my < y + LIST_H) {
                    sel = lvScroll + i;
                    rebuildWidgets();
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolls only while the cursor is over the list (154 by 70 pixels). signum makes one
        // notch move one row, and the result is clamped to 0 through size - 5, so 8 levels allow a
        // scroll of at most 3.
        if (def != null && mx >= left + 200 && mx < left + 354 && my >= top + 42 && my < top + 42 + LIST_ROWS * LIST_H) {
            lvScroll = Math.max(0, Math.min(lvScroll - (int) Math.signum(sy),
                    Math.max(0, def.levels.size() - LIST_ROWS)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
