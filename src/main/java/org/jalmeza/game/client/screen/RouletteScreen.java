/*
 * Runs a single-player roulette table on the client. Clicks on the grid of Cells add or remove
 * stakes in the bets map, keyed by key(type, value). spin() flattens those stakes into (type,
 * value, stake) triplets and sends them to the server. tick() then polls
 * ClientSoloData.rouletteSeq, and a new "spin" result starts an eased wheel animation in
 * beginSpin(). When the animation ends, showResult() pushes the number onto the static HISTORY and
 * writes the outcome line. busy() gates every input for the whole span from sending the bets until
 * the result is shown.
 */
package org.jalmeza.game.client.screen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jalmeza.game.client.ClientConfigData;
import org.jalmeza.game.client.ClientSoloData;
import org.jalmeza.game.client.ClientTokenData;
import org.jalmeza.game.client.ui.GameButton;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.UiTheme;
import org.jalmeza.game.network.SoloActionPayload;
import org.jalmeza.game.roulette.RouletteTable;

// European single-zero wheel. Pick a chip, then click cells to bet. Tracks
// the last 10 winning numbers.
public class RouletteScreen extends GameScreen {

	/**
	 * One clickable table area: a RouletteTable bet type, the number it covers (1-3 for dozens, 0
	 * for the even-money bets), its pixel bounds, and a label that is either a translation key or
	 * a literal number.
	 */
	private record Cell(int type, int value, int x, int y, int w, int h, String label, int color) {}

	private static final int[] CHIPS = {10, 50, 100, 500};
	private static final int RED = 0xffb02a2a, BLACK = 0xff1a1a22, GREEN = 0xff1e8a4a, FELT = 0xff14513a;
	// Newest first.
	private static final List<Integer> HISTORY = new ArrayList<>();
	/**
	 * Rebuilt by buildContent() and shared by rendering and click hit-testing, so the drawn cells
	 * and the clickable cells always match.
	 */
	private final List<Cell> cells = new ArrayList<>();
	/**
	 * Insertion order is kept, so the packet lists bets in the order they were first placed.
	 */
	private final Map<Integer, Integer> bets = new LinkedHashMap<>();
	/**
	 * Copy of the bets at the last sent spin, restored by the Repeat button.
	 */
	private final Map<Integer, Integer> lastBets = new LinkedHashMap<>();
	private int chip = 10;

	/**
	 * Last rouletteSeq seen; any change means the server has posted a new result.
	 */
	private int seq;
	private int animTick;
	private int awaitTicks;

	/**
	 * Angle of ORDER[0]; -PI/2 is straight up on screen, where the pointer sits.
	 */
	private double rot = -Math.PI / 2;
	private double startRot, endRot;
	/**
	 * resultShown starts true so busy() is false before any spin.
	 */
	private boolean awaiting, spinning, resultShown = true;
	private int spinStart, spinTicks;

	private int resN;
	private long resBet, resWin;

	private String status = "";
	private int statusColor = 0xff8ea0b8;

	public RouletteScreen(Screen parent) {
		super(Component.translatable("game.type.roulette"), parent, 340, 244);
		// Only spins that happen while the screen is open should animate, not a
		// stale `spin` result left over in ClientSoloData.
		this.seq = ClientSoloData.rouletteSeq;
	}

	@Override
	protected boolean hasRules() {
		return true;
	}

	@Override
	protected String rulesGame() {
		return "roulette";
	}

	/**
	 * value must stay below 100 so spin() can split it back with /100 and %100; for example type 3
	 * with value 17 gives 317.
	 */
	private static int key(int type, int value) {
		return type * 100 + value;
	}

	@Override
	protected void buildContent() {
		// Cleared first so a rebuild doesn't append a second set of cells.
		cells.clear();

		// Grid: 0 on the left spanning all three rows, then 12 columns x 3 rows
		// (numbers rise bottom -> top within a column).
		int gx = left + 34, gy = top + 46;
		cells.add(new Cell(RouletteTable.NUMBER, 0, left + 16, gy, 16, 42, "0", GREEN));
		for (int n = 1; n <= 36; n++) {
			// n=1 gives col 0, row 2 (bottom); n=3 gives col 0, row 0 (top); n=4 starts col 1 at
			// the bottom again.
			int col = (n - 1) / 3, row = 2 - (n - 1) % 3;
			cells.add(new Cell(RouletteTable.NUMBER, n, gx + col * 14, gy + row * 14, 14, 14, String.valueOf(n),
					RouletteTable.red(n) ? RED : BLACK));
		}
		// Each dozen is 56 px wide, which spans four 14 px number columns; the row sits at gy+44,
		// just under the 42 px grid.
		for (int i = 0; i < 3; i++)
			cells.add(new Cell(RouletteTable.DOZEN, i + 1, gx + i * 56, gy + 44, 56, 14, "game.roulette.doz" + (i + 1), 0xff1b3556));

		int oy = gy + 60;
		String[] lbl = {"game.roulette.low", "game.roulette.even", "game.roulette.red",
				"game.roulette.black", "game.roulette.odd", "game.roulette.high"};
		int[] types = {RouletteTable.LOW, RouletteTable.EVEN, RouletteTable.RED, RouletteTable.BLACK, RouletteTable.ODD,
				RouletteTable.HIGH};
		int[] cols = {0xff1b3556, 0xff1b3556, RED, BLACK, 0xff1b3556, 0xff1b3556};
		// Six 28 px cells span the same 168 px as the twelve number columns; these bets carry
		// value 0.
		for (int i = 0; i < 6; i++)
			cells.add(new Cell(types[i], 0, gx + i * 28, oy, 28, 14, lbl[i], cols[i]));

		for (int i = 0; i < CHIPS.length; i++) {
			// Copied into a final local so each lambda sets its own chip size.
			final int v = CHIPS[i];
			addRenderableWidget(new GameButton(left + 14 + i * 44, top + 134, 40, 16,
					Component.literal(String.valueOf(v)), GameButton.Style.GOLD, () -> chip = v)
					.selected(chip == v));
		}
		addRenderableWidget(new GameButton(left + 14, top + 168, 110, 20,
				Component.translatable("game.roulette.spin"), GameButton.Style.PRIMARY, this::spin));
		addRenderableWidget(new GameButton(left + 128, top + 168, 56, 20,
				Component.translatable("game.roulette.clear"), GameButton.Style.GHOST, bets::clear));
		addRenderableWidget(new GameButton(left + 188, top + 168, 56, 20,
				Component.translatable("game.roulette.repeat"), GameButton.Style.GHOST, () -> {
					// Ignored while busy, so the layout can't change under a pending or animating
					// spin.
					if (!busy()) {
						bets.clear();
						bets.putAll(lastBets);
					}
				}));
	}

	private boolean busy() {
		// Covers the wait for the server reply, the wheel animation, and the moment before
		// showResult() runs.
		return awaiting || spinning || !resultShown;
	}

	/**
	 * Summed as a long so many large stakes can't overflow int.
	 */
	private long total() {
		long t = 0;
		for (int v : bets.values()) t += v;
		return t;
	}

	private void spin() {
		// Checks run in order: state, then every single stake against the configured range, then
		// the total against the balance.
		if (busy() || bets.isEmpty()) return;
		long total = total();
		boolean inRange = true;
		for (int v : bets.values()) if (!ClientConfigData.inRange(v)) inRange = false;
		if (!inRange) {
			say("game.roulette.range", 0xffd13a3a, ClientConfigData.minBet,
					ClientConfigData.maxBet > 0 ? ClientConfigData.maxBet : -1);
			return;
		}
		if (total > ClientTokenData.balance) {
			say("game.error.balance", 0xffd13a3a);
			return;
		}
		// Three ints per bet; a bet keyed 317 with stake 50 becomes [3, 17, 50].
		int[] flat = new int[bets.size() * 3];
		int i = 0;
		for (var e : bets.entrySet()) {
			flat[i++] = e.getKey() / 100;      // type
			flat[i++] = e.getKey() % 100;      // value
			flat[i++] = e.getValue();          // stake
		}
		CompoundTag t = new CompoundTag();
		t.putIntArray("b", flat);
		PacketDistributor.sendToServer(new SoloActionPayload("roulette", SoloActionPayload.SPIN, t));
		lastBets.clear();
		lastBets.putAll(bets);
		awaiting = true;
		awaitTicks = 0;
		status = "";
	}

	private void say(String key, int color, Object... args) {
		// Stored as a resolved string so showResult() can prepend the number line to it.
		status = Component.translatable(key, args).getString();
		statusColor = color;
	}

	@Override
	public void tick() {
		super.tick();
		animTick++;

		// Any new sequence is consumed, but only a "spin" result starts the animation.
		if (ClientSoloData.rouletteSeq != seq) {
			seq = ClientSoloData.rouletteSeq;
			CompoundTag t = ClientSoloData.roulette;
			if (t.getString("t").equals("spin")) beginSpin(t);
		}
		// Gives up waiting after 100 ticks, about five seconds at 20 ticks per second, so input
		// unlocks if no reply comes.
		if (awaiting && ++awaitTicks > 100) awaiting = false;

		if (!spinning) rot += 0.012; // slow idle

		// Snaps to the exact target so the idle drift continues from the landed pocket.
		if (spinning && animTick - spinStart >= spinTicks) {
			spinning = false;
			rot = endRot;
		}
		if (!spinning && !resultShown) showResult();
	}

	private void beginSpin(CompoundTag t) {
		resN = t.getInt("n");
		resBet = t.getLong("bet");
		resWin = t.getLong("win");
		// At least 20 ticks, so the eased animation never collapses to a jump.
		spinTicks = Math.max(20, t.getInt("ticks"));
		// Land the winning segment under the pointer (top, -PI/2), at least three turns ahead.
		int k = 0;
		// k is the wheel position of resN; if the number is not in ORDER, k stays 0.
		for (int i = 0; i < RouletteTable.ORDER.length; i++) if (RouletteTable.ORDER[i] == resN) k = i;
		startRot = rot;
		// Pocket k is drawn at rot + k*2PI/37, so this rot puts it at -PI/2. Full turns are added
		// until it is at least 6PI past the start. For k=0 from -PI/2, e goes -0.5PI, 1.5PI,
		// 3.5PI, 5.5PI, which is exactly three turns.
		double e = -Math.PI / 2 - k * 2 * Math.PI / 37;
		while (e < startRot + Math.PI * 6) e += 2 * Math.PI;
		endRot = e;
		spinStart = animTick;
		spinning = true;
		resultShown = false;
		awaiting = false;
		// Stakes leave the table once the result arrives; lastBets still holds them for Repeat.
		bets.clear();
		status = "";
	}

	private void showResult() {
		resultShown = true;
		// Newest first, trimmed to 10. The list is static, so all instances of the screen share
		// it.
		HISTORY.add(0, resN);
		while (HISTORY.size() > 10) HISTORY.remove(HISTORY.size() - 1);
		// For example, a bet of 100 paying 200 gives net 100 and the "won" line; equal amounts
		// give the even-money line.
		long net = resWin - resBet;
		String color = resN == 0 ? "game.roulette.green" : RouletteTable.red(resN) ? "game.roulette.red" : "game.roulette.black";
		String base = Component.translatable("game.roulette.came", resN, Component.translatable(color)).getString();
		if (net > 0) say("game.roulette.won", 0xff1fa463, UiTheme.fmt(net));
		else if (net == 0) say("game.roulette.even_money", 0xffe8eef7);
		else say("game.roulette.lost", 0xffd13a3a, UiTheme.fmt(-net));
		status = base + "  -  " + status;
	}

	// --- Wheel drawing ---

	// Filled circle drawn as horizontal spans (no GuiGraphics circle primitive).
	private static void disc(GuiGraphics g, int cx, int cy, int r, int color) {
		for (int dy = -r; dy <= r; dy++) {
			// Half-width of the row from Pythagoras; with r=4, dy=0 gives 4 and dy=4 gives
			// round(sqrt(0.5))=1, and each row spans 2*half+1 pixels.
			int half = (int) Math.round(Math.sqrt(r * r - dy * dy + 0.5));
			g.fill(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
		}
	}

	private static int numColor(int n) {
		return n == 0 ? GREEN : (RouletteTable.red(n) ? RED : BLACK);
	}

	private static String shortAmount(int v) {
		// Integer division truncates, so 1500 shows as "1k".
		return v >= 1000 ? (v / 1000) + "k" : String.valueOf(v);
	}

	@Override
	public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
		super.renderBackground(g, mx, my, pt);

		// Recent-number history strip.
		g.drawString(font, Component.translatable("game.roulette.last"), left + 14, top + 30, 0xff8ea0b8, false);
		for (int i = 0; i < HISTORY.size(); i++) {
			int n = HISTORY.get(i);
			int x = left + 62 + i * 17;
			g.fill(x, top + 28, x + 15, top + 40, numColor(n));
			UiTheme.scaledCentered(g, font, Component.literal(String.valueOf(n)), x + 8, top + 31, 0.7f, 0xffffffff);
		}

		// Table felt.
		UiTheme.frame(g, left + 12, top + 44, 188, 78, FELT, 0xff0b2c20);
		for (Cell c : cells) {
			// Same half-open bounds test as mouseClicked, so the highlighted cell is the one a
			// click hits.
			boolean hov = mx >= c.x() && mx < c.x() + c.w() && my >= c.y() && my < c.y() + c.h();
			g.fill(c.x(), c.y(), c.x() + c.w(), c.y() + c.h(), 0xffefefef);
			g.fill(c.x() + 1, c.y() + 1, c.x() + c.w() - 1, c.y() + c.h() - 1, c.color());
			// Transparent fill with a gold border draws only an outline.
			if (hov) UiTheme.frame(g, c.x(), c.y(), c.w(), c.h(), 0x00000000, 0xfff2b01e);
			// Labels are translation keys for the category cells and literal
			// numbers for the 0-36 grid, so resolve only the keyed ones.
			Component label = c.label().startsWith("game.")
					? Component.translatable(c.label()) : Component.literal(c.label());
			// Cells 28 px or wider use 0.75 scale instead of 0.8.
			UiTheme.scaledCentered(g, font, label, c.x() + c.w() / 2, c.y() + (c.h() - 6) / 2,
					c.w() >= 28 ? 0.75f : 0.8f, 0xffffffff);
			int b = bets.getOrDefault(key(c.type(), c.value()), 0);
			if (b > 0) {
				// Gold chip marker in the cell's top-right corner, showing the stake on that cell.
				disc(g, c.x() + c.w() - 5, c.y() + 5, 4, 0xfff2b01e);
				UiTheme.scaledCentered(g, font, Component.literal(shortAmount(b)), c.x() + c.w() - 5, c.y() + 3, 0.55f, 0xff000000);
			}
		}

		drawWheel(g, pt);

		g.drawString(font, Component.translatable("game.roulette.total", UiTheme.fmt(total())),
				left + 14, top + 154, 0xfff2b01e, false);

		if (!status.isEmpty())
			g.drawString(font, font.plainSubstrByWidth(status, 312), left + 14, top + 194, statusColor, false);
		else if (awaiting)
			g.drawString(font, Component.translatable("game.roulette.spinning"), left + 14, top + 194, 0xff8ea0b8, false);
		else
			g.drawString(font, Component.translatable("game.roulette.hint"), left + 14, top + 194, 0xff8ea0b8, false);
		Component range = ClientConfigData.maxBet > 0
				? Component.translatable("game.challenge.range", UiTheme.fmt(ClientConfigData.minBet), UiTheme.fmt(ClientConfigData.maxBet))
				: Component.translatable("game.challenge.range_min", UiTheme.fmt(ClientConfigData.minBet));
		g.drawString(font, range, left + 14, top + 206, 0xff8ea0b8, false);
	}

	private void drawWheel(GuiGraphics g, float pt) {
		int wx = left + 270, wy = top + 84, R = 38;
		double r = rot;
		if (spinning) {
			// pt adds the partial tick for smooth frames; with cubic ease-out, t=0.5 has already
			// covered 87.5% of the travel.
			double t = Math.min(1.0, (animTick + pt - spinStart) / spinTicks);
			double ease = 1 - Math.pow(1 - t, 3);
			r = startRot + (endRot - startRot) * ease;
		} else if (!resultShown || !spinning) {
			// Outside a spin, adds the fraction of the 0.012 per-tick idle step so the drift is
			// smooth between ticks.
			r = rot + (spinning ? 0 : pt * 0.012);
		}

		disc(g, wx, wy, R + 9, 0xff3a2410);   // rim
		disc(g, wx, wy, R + 7, 0xff1a0f06);   // channel
		// Pocket i shows ORDER[i] at angle r + i*2PI/37 on a circle of radius R around the hub.
		for (int i = 0; i < 37; i++) {
			double a = r + i * 2 * Math.PI / 37;
			int px = wx + (int) Math.round(R * Math.cos(a));
			int py = wy + (int) Math.round(R * Math.sin(a));
			int n = RouletteTable.ORDER[i];
			g.fill(px - 4, py - 4, px + 4, py + 4, 0xffd8c080);              // pocket ring
			g.fill(px - 3, py - 3, px + 3, py + 3, numColor(n));             // pocket
		}
		disc(g, wx, wy, R - 10, 0xff2a1a0c);  // hub
		disc(g, wx, wy, 8, 0xfff2b01e);
		// The ball sits straight above the center, at the -PI/2 angle that beginSpin() aims the
		// result at.
		disc(g, wx, wy - R - 7, 3, 0xffffffff); // pointer ball
		g.fill(wx - 1, wy - R - 3, wx + 2, wy - R - 1, 0xffffffff);

		// Once the result is shown, the newest history entry is printed large in the hub.
		if (!spinning && resultShown && !HISTORY.isEmpty()) {
			int n = HISTORY.get(0);
			UiTheme.scaledCentered(g, font, Component.literal(String.valueOf(n)), wx, wy - 6, 2.0f, 0xffffffff);
		}
	}

	@Override
	public boolean mouseClicked(double mx, double my, int button) {
		if (rulesBlocks(mx, my)) return super.mouseClicked(mx, my, button);
		// Only the left button (adds a chip) and the right button (removes a chip) change bets.
		if (busy() || (button != 0 && button != 1)) return super.mouseClicked(mx, my, button);
		for (Cell c : cells) {
			if (mx >= c.x() && mx < c.x() + c.w() && my >= c.y() && my < c.y() + c.h()) {
				int k = key(c.type(), c.value());
				int cur = bets.getOrDefault(k, 0);
				if (button == 0) {
					int max = ClientConfigData.maxBet > 0 ? ClientConfigData.maxBet : Integer.MAX_VALUE;
					// The per-cell stake is capped at maxBet and at most 40 distinct cells can
					// hold bets. With maxBet 500, a stake of 450 plus a 100 chip (550) is refused.
					if (cur + chip <= max && (cur > 0 || bets.size() < 40)) bets.put(k, cur + chip);
				} else if (cur > 0) {
					// A stake that would reach zero or below is removed, so it shows no marker and
					// frees one of the 40 slots; 50 minus a 100 chip removes the bet.
					if (cur - chip <= 0) bets.remove(k);
					else bets.put(k, cur - chip);
				}
				// Clears the last message so the hint line returns.
				status = "";
				return true;
			}
		}
		return super.mouseClicked(mx, my, button);
	}
}
