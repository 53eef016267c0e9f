package model;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.image.Image;

/**
 * Holds a user's profile and sessions in memory. Once marked as stored, every setter and added
 * session is also written through the DAO.
 */
public class User {
    private String nickName;
    private String email;
    private String password;
    private Image avatar;
    private LocalDate birthdate;
    private ArrayList<Session> sessions = new ArrayList<>();

    /* true when the user is stored in the database; changes are then written through the DAO */
    private Boolean insertedDB = Boolean.FALSE;

    public User(String nickName, String email, String password, Image avatar, LocalDate birthdate) {
        this.nickName = nickName;
        this.email = email;
        this.password = password;
        this.avatar = avatar;
        this.birthdate = birthdate;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public Image getAvatar() {
        return avatar;
    }

    public LocalDate getBirthdate() {
        return birthdate;
    }

    /**
     * Get an inmutable list of the user's sessions, in the order they were added
     * @return list of Sessions
     */
    public List<Session> getSessions() {
        // A read-only view: later added sessions show up in it, but callers cannot add through it.
        return Collections.unmodifiableList(sessions);
    }

    void setInsertedDB(Boolean insertedDB) {
        this.insertedDB = insertedDB;
    }

    /**
     * Changes the email; a stored user is updated in the database
     * @param email
     * @throws NavDAOException
     */
    public void setEmail(String email) throws NavDAOException {
        // The field is set before the write so the DAO stores the new value. If the write throws,
        // the new value stays in memory.
        this.email = email;
        update();
    }

    /**
     * Changes the password; a stored user is updated in the database
     * @param password
     * @throws NavDAOException
     */
    public void setPassword(String password) throws NavDAOException {
        this.password = password;
        update();
    }

    /**
     * Changes the avatar; a stored user is updated in the database
     * @param avatar
     * @throws NavDAOException
     */
    public void setAvatar(Image avatar) throws NavDAOException {
        this.avatar = avatar;
        update();
    }

    /**
     * Changes the birthdate; a stored user is updated in the database
     * @param birthdate
     * @throws NavDAOException
     */
    public void setBirthdate(LocalDate birthdate) throws NavDAOException {
        this.birthdate = birthdate;
        update();
    }

    /**
     * Adds a session to the user; for a stored user the session is also stored in the database
     * @param hits
     * @param faults
     * @param timeStamp
     * @throws NavDAOException
     */
    public void addSession(int hits, int faults, LocalDateTime timeStamp) throws NavDAOException {
        Session session = new Session(timeStamp, hits, faults);
        // Added to the list before the database insert, so a failed insert still leaves the
        // session in memory.
        sessions.add(session);
        if (insertedDB) {
            Navigation.getInstance().getDAO().insertUserSession(session, this);
        }
    }

    /**
     * For a user not yet stored, changes stay in memory only.
     */
    private void update() throws NavDAOException {
        if (insertedDB) {
            Navigation.getInstance().getDAO().updateUser(this);
        }
    }
}
