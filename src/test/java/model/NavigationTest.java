/*
 * Tests the Navigation singleton against the data.db file, covering table creation, registration,
 * login, problem loading, and whether sessions and field changes reach storage. Each test
 * registers its own fresh nickname. reread looks that nickname up again through the DAO's user
 * collection instead of reusing the object register returned.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javafx.scene.image.Image;
import javax.imageio.ImageIO;

import model.sub.SqliteConnection;
import org.junit.jupiter.api.Test;

class NavigationTest {
    /**
     * JUnit makes a new instance for each test method, so the nanoTime suffix gives every test its
     * own nickname and keeps repeated runs from colliding with rows already in the file.
     */
    private final String nick = "test" + System.nanoTime();

    private User register(Image avatar) throws Exception {
        return Navigation.getInstance().registerUser(nick, nick + "@mail.com", "secret", avatar, LocalDate.of(1990, 5, 1));
    }

    private User reread() throws Exception {
        return Navigation.getInstance().getDAO().getUsersDB().get(nick);
    }

    @Test
    void openingMakesTheThreeTables() throws Exception {
        // getInstance is called before the file is opened, so the tables the test counts are in
        // place before the query runs.
        Navigation.getInstance();
        try (Connection c = SqliteConnection.connectSqlite("data.db")) {
            ResultSet rs = c.prepareStatement("SELECT count(*) FROM sqlite_master WHERE type='table' AND name IN ('user','session','problem')").executeQuery();
            assertEquals(3, rs.getInt(1));
        }
    }

    @Test
    void registeredUserIsStored() throws Exception {
        // A 3 by 2 PNG is used so the width and height checks below show the avatar came back as a
        // decoded image.
        BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        assertFalse(Navigation.getInstance().exitsNickName(nick));
        register(new Image(new ByteArrayInputStream(png.toByteArray())));
        assertTrue(Navigation.getInstance().exitsNickName(nick));
        User u = reread();
        assertEquals(nick + "@mail.com", u.getEmail());
        assertEquals(LocalDate.of(1990, 5, 1), u.getBirthdate());
        assertEquals(3, u.getAvatar().getWidth());
        assertEquals(2, u.getAvatar().getHeight());
    }

    @Test
    void authenticateChecksNickNameAndPassword() throws Exception {
        User u = register(null);
        Navigation nav = Navigation.getInstance();
        assertSame(u, nav.authenticate(nick, "secret"));
        // Both a wrong password and an unknown nickname must give null.
        assertNull(nav.authenticate(nick, "wrong"));
        assertNull(nav.authenticate(nick + "x", "secret"));
    }

    @Test
    void problemsComeBackWithTheirAnswers() throws Exception {
        // The nine placeholders are the text followed by four answer and validity pairs; the loop
        // fills columns 2i and 2i+1, so i = 3 writes "a3" to column 6 and "true" to column 7.
        String sql = "INSERT INTO problem VALUES(?,?,?,?,?,?,?,?,?)";
        Navigation nav = Navigation.getInstance();
        try (Connection c = SqliteConnection.connectSqlite("data.db")) {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, nick);
            for (int i = 1; i <= 4; i++) {
                ps.setString(2 * i, "a" + i);
                ps.setString(2 * i + 1, i == 3 ? "true" : "false");
            }
            ps.executeUpdate();
            try {
                Problem p = nav.getDAO().getProblemsDB().stream()
                        .filter(q -> q.getText().equals(nick)).findFirst().orElseThrow();
                List<Answer> answers = p.getAnswers();
                assertEquals(4, answers.size());
                for (int i = 1; i <= 4; i++) {
                    assertEquals("a" + i, answers.get(i - 1).getText());
                    // Only the third answer is valid, matching the single "true" written above.
                    assertEquals(i == 3, answers.get(i - 1).getValidity());
                }
            } finally {
                // The inserted problem is deleted even when an assertion fails, so later tests and
                // runs do not see it.
                ps = c.prepareStatement("DELETE FROM problem WHERE text=?");
                ps.setString(1, nick);
                ps.executeUpdate();
            }
        }
    }

    @Test
    void sessionOfStoredUserIsStoredOnce() throws Exception {
        // The session is added to the registered user, so exactly one stored session shows it was
        // written once.
        register(null).addSession(7, 2, LocalDateTime.now());
        List<Session> sessions = reread().getSessions();
        assertEquals(1, sessions.size());
        assertEquals(7, sessions.get(0).getHits());
        assertEquals(2, sessions.get(0).getFaults());
    }

    @Test
    void changedEmailAndPasswordAreStored() throws Exception {
        User u = register(null);
        u.setEmail("new@mail.com");
        u.setPassword("other");
        User read = reread();
        assertEquals("new@mail.com", read.getEmail());
        assertEquals("other", read.getPassword());
    }

    @Test
    void storedUserWithoutAvatarCanBeChanged() throws Exception {
        register(null);
        // The change is made on a reread copy whose avatar is null, and the second reread checks
        // that the update keeps the null avatar.
        reread().setBirthdate(LocalDate.of(1950, 6, 7));
        User read = reread();
        assertEquals(LocalDate.of(1950, 6, 7), read.getBirthdate());
        assertNull(read.getAvatar());
    }
}
