package app.truco.game;

/**
 * Shared state of a multiplayer table: the deal number, the seat that opens the hand and the seat
 * that played last, all starting at zero, plus the two players.
 */
public class Trick {

    private long dealNumber = 0;

    private long startingSeat = 0;

    private long lastSeat = 0;

    private Player playerOne;
    private Player playerTwo;

    public long getDealNumber() {
        return dealNumber;
    }

    public Player getPlayerOne() {
        return playerOne;
    }

    public Player getPlayerTwo() {
        return playerTwo;
    }

    public long getStartingSeat() {
        return startingSeat;
    }

    public long getLastSeat() {
        return lastSeat;
    }

    public void setDealNumber(long dealNumber) {
        this.dealNumber = dealNumber;
    }

    public void setPlayerOne(Player playerOne) {
        this.playerOne = playerOne;
    }

    public void setPlayerTwo(Player playerTwo) {
        this.playerTwo = playerTwo;
    }

    public void setStartingSeat(long startingSeat) {
        this.startingSeat = startingSeat;
    }

    public void setLastSeat(long lastSeat) {
        this.lastSeat = lastSeat;
    }

}
