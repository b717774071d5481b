package unnamed;

/**
 * The choice of a round in the career screen: ChoiceMenuScreen makes one when an open league
 * is picked (not in the tutorial); it holds the screen and the lane (stage) of the profile's
 * round. Also gives the lanes' names.
 */
public final class ActionHandler {
    private static final int STR_LANE = 129;

    private final ChoiceMenuScreen screen;
    private final int stage;

    /**
     * Takes the round of the profile just picked (GameScreen2.getProfile()).
     */
    public ActionHandler(ChoiceMenuScreen screen) {
        this.screen = screen;
        this.stage = MatchRules.getStage(GameScreen2.getProfile());
    }

    /**
     * Name of lane stage (0-27): string 130 + stage; string 129 for any other value.
     */
    public static final String getStageName(int stage) {
        if (stage >= 0 && stage < GameModel.STAGE_COUNT) {
            return StringTable.getString(STR_LANE + 1 + stage);
        }
        return StringTable.getString(STR_LANE);
    }
}
