/*
 * Decides which client screen to open when the server acknowledges an action. It switches between
 * the wallet, the main or invitation menu and the active session's game screen, based on
 * ClientGameState.session and ClientGameState.invite. screenFor maps the session tag's game id to
 * a screen, so route can avoid swapping in a duplicate of the screen already open. routePass opens
 * the board-pass list or editor.
 */
package org.jalmeza.game.client;

import net.minecraft.client.Minecraft;

import org.jalmeza.game.client.screen.CheckersScreen;
import org.jalmeza.game.client.screen.ChessScreen;
import org.jalmeza.game.client.screen.DominoScreen;
import org.jalmeza.game.client.screen.GameInvitationScreen;
import org.jalmeza.game.client.screen.GameMainScreen;
import org.jalmeza.game.client.screen.GameWalletScreen;
import org.jalmeza.game.client.screen.PassEditorScreen;
import org.jalmeza.game.client.screen.PassListScreen;
import org.jalmeza.game.client.screen.PokerScreen;
import org.jalmeza.game.client.screen.PongScreen;
import org.jalmeza.game.client.screen.UnoScreen;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.core.GameType;

/**
 * Client-only routing targets for screens and client packet handlers.
 */
public final class ClientHooks {

    private ClientHooks() {}

    /**
     * Route after an ACK. mode 0 = stay, 1 = main menu (respecting an active
     * session/invite), 2 = the game-token wallet, 3 = stay unless already in a
     * game screen.
     */
    public static void route(int mode) {
        Minecraft mc = Minecraft.getInstance();
        // Later checks compare against the screen that was showing when the acknowledgement
        // arrived.
        var cur = mc.screen; // capture BEFORE any opens
        if (mode == 2) {
            mc.setScreen(new GameWalletScreen(null));
            return;
        }
        if (mode == 0) return;
        // Mode 3 only goes on to session routing when a GameScreen is already open; otherwise
        // nothing changes.
        if (mode == 3 && !(cur instanceof GameScreen)) return;
        // Only modes 1 and 3 reach here. An active session always takes priority over the menu,
        // and mode 3 with no session opens nothing.
        var s = ClientGameState.session;
        if (s != null) {
            var target = screenFor(s);
            if (target == null) return;
            // already on this session's screen → no-swap
            if (cur != null && cur.getClass() == target.getClass()
                    && (cur instanceof SessionScreen
                    || cur instanceof ChessScreen)) return;
            // Reached when no screen is open, when the classes differ, or when the matching screen
            // is neither a SessionScreen nor a ChessScreen, so those are replaced by a new
            // instance.
            mc.setScreen(target);
        } else if (mode == 1) {
            // A pending invite takes precedence over the plain main menu.
            mc.setScreen(ClientGameState.invite != null
                    ? new GameInvitationScreen()
                    : new GameMainScreen());
        }
    }

    /**
     * Open the board-pass screens. mode 1 = pass list, 2 = editor for the
     * code in {@code id}; other values do nothing.
     */
    public static void routePass(int mode, String id) {
        Minecraft mc = Minecraft.getInstance();
        if (mode == 1) {
            // Only a GameMainScreen is kept as parent; from any other screen the list opens with
            // no parent.
            net.minecraft.client.gui.screens.Screen parent =
                    mc.screen instanceof GameMainScreen m ? m : null;
            mc.setScreen(new PassListScreen(parent));
        } else if (mode == 2) {
            mc.setScreen(new PassEditorScreen(id));
        }
    }

    private static net.minecraft.client.gui.screens.Screen screenFor(net.minecraft.nbt.CompoundTag s) {
        // The session tag's "game" string picks the screen; an id with no dedicated screen also
        // falls back to the main menu through the default branch.
        var t = GameType.byId(s.getString("game"));
        if (t == null) return new GameMainScreen(); // unknown id — fall back to the main menu
        return switch (t) {
            case CHESS -> new ChessScreen();
            case UNO -> new UnoScreen();
            case CHECKERS -> new CheckersScreen();
            case POKER -> new PokerScreen();
            case DOMINO -> new DominoScreen();
            case PONG -> new PongScreen();
            default -> new GameMainScreen();
        };
    }
}
