/*
 * Caches the latest server state tag for each solo game, with one counter per game. Screens
 * remember a counter value and compare it on each tick. When it changes, they re-read the matching
 * tag, as BlackjackScreen does with blackjackSeq.
 */
package org.jalmeza.game.client;

/** Latest server state per solo game (client cache). Seq counters notify screens. */
public final class ClientSoloData {

    public static net.minecraft.nbt.CompoundTag tetris = new net.minecraft.nbt.CompoundTag();
    public static net.minecraft.nbt.CompoundTag roulette = new net.minecraft.nbt.CompoundTag();
    public static net.minecraft.nbt.CompoundTag blackjack = new net.minecraft.nbt.CompoundTag();
    public static net.minecraft.nbt.CompoundTag minesweeper = new net.minecraft.nbt.CompoundTag();
    public static net.minecraft.nbt.CompoundTag galaga = new net.minecraft.nbt.CompoundTag();
    public static int tetrisSeq, rouletteSeq, blackjackSeq, minesweeperSeq, galagaSeq;

    private ClientSoloData() {}

    public static void update(String game, net.minecraft.nbt.CompoundTag t) {
        switch (game) {
            // The tag is replaced wholesale and the counter bumped, even if the contents are
            // unchanged; unknown game names are ignored.
            case "tetris" -> { tetris = t; tetrisSeq++; }
            case "roulette" -> { roulette = t; rouletteSeq++; }
            case "blackjack" -> { blackjack = t; blackjackSeq++; }
            case "minesweeper" -> { minesweeper = t; minesweeperSeq++; }
            case "galaga" -> { galaga = t; galagaSeq++; }
            default -> {}
        }
    }
}
