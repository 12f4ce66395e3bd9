package org.jalmeza.game.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;

import org.jalmeza.game.client.screen.CheckersScreen;
import org.jalmeza.game.client.screen.ChessScreen;
import org.jalmeza.game.client.screen.GameInvitationScreen;
import org.jalmeza.game.client.screen.GameMainScreen;
import org.jalmeza.game.client.screen.GameWalletScreen;
import org.jalmeza.game.client.screen.PokerScreen;
import org.jalmeza.game.client.screen.UnoScreen;
import org.jalmeza.game.client.ui.GameScreen;
import org.jalmeza.game.client.ui.SessionScreen;
import org.jalmeza.game.core.GameType;

/** Client glue called from common-network handlers. */
public final class ClientHooks {
    private ClientHooks() {}

    /**
     * mode: 0 none, 1 to session, invite or main screen, 2 force wallet,
     * 3 to session only when a game screen is open.
     */
    public static void route(int mode) {
        Minecraft mc = Minecraft.getInstance();
        Screen cur = mc.screen;
        if (mode == 2) {
            mc.setScreen(new GameWalletScreen(null));
            return;
        }
        if (mode == 0) return;
        if (mode == 3 && !(cur instanceof GameScreen)) return;

        CompoundTag s = ClientGameState.session;
        if (s != null) {
            Screen target = screenFor(s);
            if (target == null) return;
            if (cur == null || cur.getClass() != target.getClass()
                    || !(cur instanceof SessionScreen || cur instanceof ChessScreen)) {
                mc.setScreen(target);
            }
        } else if (mode == 1) {
            mc.setScreen(ClientGameState.invite != null
                    ? new GameInvitationScreen() : new GameMainScreen());
        }
    }

    private static Screen screenFor(CompoundTag session) {
        GameType type = GameType.byId(session.getString("game"));
        if (type == null) return new GameMainScreen();
        return switch (type) {
            case CHESS -> new ChessScreen();
            case UNO -> new UnoScreen();
            case CHECKERS -> new CheckersScreen();
            case POKER -> new PokerScreen();
            default -> new GameMainScreen();
        };
    }
}
