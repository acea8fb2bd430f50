/*
 * Checks the high-score list and score sending against a local HTTP server, which both the
 * emulator and the test reach through the JVM's http proxy properties. ask adds entries as other
 * phones would. The game then lists them, turns down a blank name and a taken name, registers a
 * score and later sends another, leaves out a broken entry, and shows a network error once the
 * server has stopped.
 */
package veldato;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.*;

// the high-score list and score submission, against the stand-in score server
public class ScoreServerTest {

    /**
     * Queries are appended after the '?'. This host is reached only through the proxy that the
     * test sets.
     */
    static final String SERVER = "http://wap.example/cep/servlet/ScoreMaster1?";

    // another phone's submission
    static String ask(String query) throws Exception {
        InputStream in = new URL(SERVER + query).openStream();
        StringBuffer b = new StringBuffer();
        // Each byte becomes one char, so the name with ü compares equal only if the server sends
        // that letter as a single byte.
        for (int ch; (ch = in.read()) != -1; ) b.append((char) ch);
        in.close();
        return b.toString();
    }

    static void register(String name) {
        ((TextField) ((Form) Phone.current()).get(0)).setString(name);
        Phone.command(Phone.current(), "KAYIT");
    }

    // the SKORLAR list, once the score server has answered
    static List scoreList() {
        Phone.waitUntil("the score list shows", new Phone.Condition() {
            // The exact class is compared: MainMenu is also a List and must not count, only the
            // plain List that holds the scores.
            public boolean holds() { return Phone.current().getClass() == List.class; }
        });
        return (List) Phone.current();
    }

    @Test
    public void highScoresAndSubmission() throws Exception {
        // Port 0 picks a free port, which is read back for the proxy settings.
        HttpServer server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        Phone.start("veldato.GameMidlet");

        Phone.select(Phone.menu(), "En Iyiler Listesi");
        Phone.waitForText("Oyunda kayitli skor bulunmamaktadir.");
        Phone.command(Phone.current(), "Geri");

        assertEquals("OK:", ask("command=login&game=VELDATO1&nickname=Ayse&gsm=&score=300&id=7&model=n"));
        assertEquals("OK:", ask("command=login&game=VELDATO1&nickname=Baran&gsm=&score=700&id=8&model=n"));
        Phone.select((List) Phone.waitFor(MainMenu.class), "En Iyiler Listesi");
        List scores = scoreList();
        assertEquals(2, scores.size());
        // Entries are ranked highest first, each as rank, name, ' : ' and score.
        assertEquals("1.Baran : 700", scores.getString(0));
        assertEquals("2.Ayse : 300", scores.getString(1));
        Phone.command(scores, "Geri");

        // a game lost on time, then its score sent
        StoryCanvas c = Phone.newGame((List) Phone.waitFor(MainMenu.class));
        Phone.devam(c);
        Phone.timeRunsOut(c);
        Phone.devam(c);
        Phone.timeRunsOut(c);
        // Two time-outs end the game at dialogue 6 with a total of 0, the score registered below.
        assertEquals(6, c.dialogueIndex);
        Phone.devam(c);
        Phone.select(Phone.menu(), "Skor Gonder");

        Phone.waitFor(RegisterForm.class);
        register("  ");
        Phone.waitForText("Lutfen kullanici adinizi");
        Phone.command(Phone.current(), "Geri");
        Phone.waitFor(RegisterForm.class);
        register("Ayse");
        Phone.waitForText("Bu kullanici adi onceden kullanilmaktadir.");
        Phone.command(Phone.current(), "Geri");
        // Upper-case GERI on the register form leaves it, while Geri on the message forms goes
        // back to it.
        Phone.command(Phone.waitFor(RegisterForm.class), "GERI");
        Phone.select((List) Phone.waitFor(MainMenu.class), "Skor Gonder");
        Phone.waitFor(RegisterForm.class);
        register("Seymen G\u00fcl"); // a name with a letter of two bytes is kept whole
        Phone.waitForText("Skorunuz kaydedildi.");
        assertEquals("Baran:700;Ayse:300;Seymen G\u00fcl:0", ask("command=top10&game=VELDATO1"));

        c.totalScore = 900; // the next game's total
        Phone.command(Phone.current(), "Geri");
        Phone.select((List) Phone.waitFor(MainMenu.class), "Skor Gonder");
        // This second send needs no form, because the name is already registered, and it reports
        // the score as sent rather than saved.
        Phone.waitForText("Skorunuz gonderildi.");
        assertEquals("Seymen G\u00fcl:900;Baran:700;Ayse:300", ask("command=top10&game=VELDATO1"));

        // a name with a ';' splits into a piece with no score, which the list leaves out
        ask("command=login&game=VELDATO1&nickname=Ali%3BVeli&gsm=&score=100&id=9&model=n");
        Phone.command(Phone.current(), "Geri");
        Phone.select((List) Phone.waitFor(MainMenu.class), "En Iyiler Listesi");
        scores = scoreList();
        assertEquals("1.Seymen G\u00fcl : 900", scores.getString(0));
        assertEquals(4, scores.size());

        // With the server stopped, both sending and listing end in the same error form.
        server.stop(0); // no server to reach
        Phone.command(Phone.current(), "Geri");
        Phone.select((List) Phone.waitFor(MainMenu.class), "Skor Gonder");
        Phone.waitForText("Network Hatasi.");
        Phone.command(Phone.current(), "Geri");
        Phone.select((List) Phone.waitFor(MainMenu.class), "En Iyiler Listesi");
        Phone.waitForText("Network Hatasi.");
    }
}
