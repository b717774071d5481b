package unnamed;

/**
 * A scene that asks the player something with the title music held: GameScreen2
 * does not start the music again over it, nor over a dialog that it hosts.
 */
public interface PromptScene extends ActionListener {
}
