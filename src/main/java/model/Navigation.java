package model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.scene.image.Image;

/**
 * Singleton holding the logged-in user and in-memory caches of users and problems, both loaded
 * once from the database when the instance is built.
 */
public class Navigation {
    /* stores the current active user*/
    private User activeUser;


    /* users cached in ram, keyed by nickname */
    private HashMap<String, User> users;
  
    private ArrayList<Problem> problems;

    /* singleton pattern */
    private static Navigation instance;

    /**
     * Static and shared by the single instance; it is assigned in initDAO before either cache is
     * filled.
     */
    private static NavigationDAO dao;

    private void initDAO() throws NavDAOException {
        // The DAO must exist before the loads below. Its constructor creates any missing tables,
        // so a new database yields empty collections rather than an error.
        dao = new NavigationDAO(this);
        users = dao.getUsersDB();
        problems = dao.getProblemsDB();
    }

    private Navigation() throws NavDAOException {
        initDAO();
    }

    /**
     * If construction throws, instance stays null and the next call tries the whole load again.
     */
    public static synchronized Navigation getInstance() throws NavDAOException {
        if (Navigation.instance == null) {
            synchronized (Navigation.class) {
                if (Navigation.instance == null) {
                    instance = new Navigation();
                }
            }
        }
        return Navigation.instance;
    }


    /**
     * User logins in app
     *
     * @param nick User nickname
     * @param pass Password
     * @return object User if nick  is correct and the password matches
     */
    public User authenticate(String nick, String pass) {
        // if no user with nick exists in Navigation, then login error
        User u = this.users.get(nick);
        // if user with nick exists and provided password is correct, then OK. Return user
        return (u != null && u.getPassword().equals(pass)) ? u : null;
    }

    /**
     * Checks the in-memory cache only, not the database.
     */
    public Boolean exitsNickName(String nickName) {
        return this.users.containsKey(nickName);
    }

    /**
     * Registra un nuevo usuario con los datos proporcionados
     * @param nickName
     * @param email
     * @param password
     * @param avatar
     * @param birthdate
     * @return un User con los datos del usuario registrado
     * @throws NavDAOException
     */
    public User registerUser(String nickName, String email, String password, Image avatar, LocalDate birthdate) throws NavDAOException {
        User user = new User(nickName, email, password, avatar, birthdate);
        Boolean userAdded = dao.insertUser(user);
        // The user is cached even when no row was inserted; the caller then gets null while the
        // cache keeps the entry.
        this.users.put(nickName, user);
        return userAdded ? user : null;
    }

    /**
     * Get a inmutable list of problems
     * @return list of Problems.
     */
    public List<Problem> getProblems() {
        // Read-only view over the cached list, not a copy.
        return Collections.unmodifiableList(problems);
    }





    /*DAO access -------------------------------------------------------------*/
    protected NavigationDAO getDAO() {
        return dao;
    }


}
