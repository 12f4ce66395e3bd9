package org.jalmeza.game.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;

import org.jalmeza.game.client.screen.CheckersScreen;
import org.jalmeza.game.client.screen.ChessScreen;
import org.jalmeza.game.client.screen.GameInvitationScreen;
import org.jalmeza.game.client.screen.GameMainScreen;
import org.jalmeza.game.client.screen.GameWalletScreen;
import org.jalmeza.game.client.screen.PassEditorScreen;
import org.jalmeza.game.client.screen.PassListScreen;
import org.jalmeza.game.client.screen.PokerScreen;
import org.jalmeza.game.client.screen.UnoScreen;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.core.GameType;

/** The only place packet handlers touch screens — everything here is client-side. */
public final class ClientHooks {
    private ClientHooks() {}

    /** mode: 0 nothing, 1 lobby, 2 wallet, 3 session (only while a game screen is open). */
    public static void route(int mode) {
        Minecraft mc = Minecraft.getInstance();
        Screen cur = mc.screen;
        if (mode == 2) {
            // The wallet opens even over another screen, and with no parent to return to.
            mc.setScreen(new GameWalletScreen(null));
            return;
        }
        if (mode == 0) return;
        // Session updates only take over the display while one of the game screens is already
        // open, so they never interrupt unrelated screens.
        if (mode == 3 && !(cur instanceof GameScreen)) return;
        CompoundTag s = ClientGameState.session;
        if (s != null) {
            // An unknown game id yields the hub; the null check only guards the call.
            Screen target = screenFor(s);
            if (target == null) return;
            // Keep an already open session screen of the same kind.
            if (cur == null || cur.getClass() != target.getClass()
                || !(cur instanceof SessionScreen) && !(cur instanceof ChessScreen)) {
                mc.setScreen(target);
            }
        } else if (mode == 1) {
            // A pending invite takes priority over the hub in lobby mode.
            mc.setScreen(ClientGameState.invite != null ? new GameInvitationScreen() : new GameMainScreen());
        }
    }

    /** Open the pass list (1), returning to the hub if it was open, or the editor (2). */
    public static void routePass(int open, String id) {
        Minecraft mc = Minecraft.getInstance();
        if (open == 1) {
            // Only the hub becomes the parent; from anywhere else closing the list leaves the game
            // screens.
            Screen parent = mc.screen instanceof GameMainScreen
                ? mc.screen : null;
            mc.setScreen(new PassListScreen(parent));
        } else if (open == 2) {
            mc.setScreen(new PassEditorScreen(id));
        }
    }

    private static Screen screenFor(CompoundTag session) {
        GameType type = GameType.byId(session.getString("game"));
        // An unknown or missing game id falls back to the hub.
        if (type == null) return new GameMainScreen();
        return switch (type) {
            case CHESS -> new ChessScreen();
            case UNO -> new UnoScreen();
            case CHECKERS -> new CheckersScreen();
            case POKER -> new PokerScreen();
            // Games without a session screen of their own, such as the solo games, land on the
            // hub.
            default -> new GameMainScreen();
        };
    }
}
