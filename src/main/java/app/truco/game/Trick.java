package app.truco.game;

/**
 * Two scores and a stake, all starting at zero, plus the two players involved.
 */
public class Trick {

    private long scoreOne = 0;

    private long scoreThree = 0;

    private long stake = 0;

    private Player playerOne;
    private Player playerTwo;

    public long getScoreOne() {
        return scoreOne;
    }

    public Player getPlayerOne() {
        return playerOne;
    }

    public Player getPlayerTwo() {
        return playerTwo;
    }

    public long getScoreThree() {
        return scoreThree;
    }

    public long getStake() {
        return stake;
    }

    public void setScoreOne(long scoreOne) {
        this.scoreOne = scoreOne;
    }

    public void setPlayerOne(Player playerOne) {
        this.playerOne = playerOne;
    }

    public void setPlayerTwo(Player playerTwo) {
        this.playerTwo = playerTwo;
    }

    public void setScoreThree(long scoreThree) {
        this.scoreThree = scoreThree;
    }

    public void setStake(long stake) {
        this.stake = stake;
    }

}
