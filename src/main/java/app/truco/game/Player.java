package app.truco.game;

/**
 * One seat of a shared table: the names of its three cards, the card it played and its last move.
 */
public class Player {

    /**
     * Cards are held by name only, since strength and view live on Card. Every field stays null
     * until it is set.
     */
    private String firstCard;

    private String secondCard;

    private String thirdCard;

    private String playedCard;

    /**
     * The seat's last move, which is null until one is set.
     */
    private TrucoMove move;

    public String getFirstCard() {
        return firstCard;
    }

    public String getSecondCard() {
        return secondCard;
    }

    public String getThirdCard() {
        return thirdCard;
    }

    public String getPlayedCard() {
        return playedCard;
    }

    public TrucoMove getMove() {
        return move;
    }

    public void setFirstCard(String firstCard) {
        this.firstCard = firstCard;
    }

    public void setSecondCard(String secondCard) {
        this.secondCard = secondCard;
    }

    public void setThirdCard(String thirdCard) {
        this.thirdCard = thirdCard;
    }

    public void setPlayedCard(String playedCard) {
        this.playedCard = playedCard;
    }

    public void setMove(TrucoMove move) {
        this.move = move;
    }
}
