package unnamed;

/**
 * The dialog at the end of a game, shown alone after it: type 0 the bowling game
 * (score and time), type 1 the pin-order challenge (points, bonus, total, with the
 * hits as caption), type 3 a match (the winner and both scores). Closing it leads
 * back to the menus.
 */
public final class ResultDialog extends Dialog {
    public GameModel owner = null;
    private final byte type;
    private final GameModel winner;

    public ResultDialog(byte type, GameModel winner, GameModel other) {
        super(null, "", 33);
        this.type = type;
        this.winner = winner;
        setPosition(Layout.centerX, Layout.bottom - Metrics.bottomMargin);
        addItem(StringTable.getString(55));
    }

    /* The three figures of the result; for a match the loser's score, the winner's and the answer. */
    public final void setScores(String first, String second, String third) {
        String text;
        if (this.type == 0) {
            text = StringTable.getFormattedString(218, new String[] { first, second });
        } else if (this.type == 1) {
            text = StringTable.getFormattedString(219, new String[] { first, second, third });
        } else {
            text = StringTable.getFormattedString(220, new String[] { this.winner.getName(), second, first });
        }
        this.textBox.setText(text);
    }

    public final void setCaption(String caption) {
        this.title = caption;
    }
}
