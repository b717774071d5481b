package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void languageListLeadsToPressFireScreen() throws Exception {
        Phone.start();
        GameScreen2.state = 0;
        Phone.screen.onResume();
        Dialog languages = (Dialog) Phone.current();
        assertEquals("ENGLISH", languages.answers.items.elementAt(0));
        Phone.key(5);
        assertEquals("S\u00e9lect.", BaseScreen.rightLabel);
        Phone.key(2);
        Phone.key(53);
        assertEquals(1, GameScreen2.state);
        assertEquals("Press fire to start", StringTable.getString(29));
    }

    @Test
    public void startUpReachesMainMenu() throws Exception {
        LanguageScreen menu = Phone.toMainMenu();
        assertEquals(6, GameScreen2.state);
        assertTrue(menu.lb.items.size() >= 5);
        assertEquals(StringTable.getString(78), menu.lb.items.elementAt(0));
        // resumed twice: the sound question comes back once and stays
        Phone.screen.onResume();
        Phone.screen.onResume();
        assertEquals(StringTable.getString(115), ((Dialog) Phone.current()).textBox.text);
    }

    @Test
    public void languageChangesTheGameTexts() throws Exception {
        Phone.start();
        GameScreen2.state = 0;
        Phone.screen.onResume();
        Phone.key(5);
        Phone.key(5);
        Phone.key(5);
        assertEquals("Auswahl", BaseScreen.rightLabel);
        Phone.key(53);
        assertEquals("OK dr\u00fccken zum Starten", StringTable.getString(29));
        Phone.key(53);
        assertEquals("Ton einschalten?", ((Dialog) Phone.current()).textBox.text);
        Phone.key(53);
        Phone.frames(4000);
        Phone.key(53);
        assertEquals("Spielen", ((LanguageScreen) Phone.current()).lb.items.elementAt(0));
        LanguageScreen.applyLanguage("en");
        assertEquals("Press fire to start", StringTable.getString(29));
    }
}
