/*
 * Stores users, their play sessions and quiz problems in the SQLite file data.db, and loads them
 * back for Navigation. The constructor creates the user, session and problem tables when they are
 * absent, so the reads that follow find them. Every database method opens its own connection
 * through SqliteConnection rather than sharing one. Users come back as a map keyed by nickname,
 * each with its sessions loaded by a second query per user. Problems come back as rows of four
 * answer and validity column pairs. SQLException and IOException are wrapped in NavDAOException
 * with a message naming the failing step.
 */
package model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import model.sub.SqliteConnection;

class NavigationDAO {
    /**
     * Set once in the constructor to a relative file name; each method below opens a fresh
     * connection to it.
     */
    private String dbFilePath;
    private Connection conn;
    /**
     * Prefix for some error messages, so they read like "IPCDAO: getUsersDB error...".
     */
    private String NAME = "IPC";
    private Navigation navigation;


    NavigationDAO(Navigation navigation) throws NavDAOException {
        this.navigation = navigation;
        this.dbFilePath = "data.db";
        // Runs during construction so that getUsersDB and getProblemsDB, which Navigation calls
        // right after, find the tables even in a new empty file; IF NOT EXISTS keeps existing rows
        // on later runs.
        createDatabaseTablesIfNoExist();
    }

    /**
     * Wraps a connection failure in a NavDAOException whose message names the path and suggests
     * checking that the file exists.
     */
    private Connection connect() throws NavDAOException {
        try {
            return SqliteConnection.connectSqlite(this.dbFilePath);
        } catch (SQLException e) {
            throw new NavDAOException(NAME + "DAO: error connecting database with path:  " + this.dbFilePath + "\nCheck if the file exists." + e.getMessage());
        }
    }

    // creation of the database tables is encapsulated here
    protected void createDatabaseTablesIfNoExist() throws NavDAOException {

        // The user table is created before session, whose foreign key names it; the first
        // SQLException stops the sequence and is rethrown as NavDAOException.
        try {
            createUserTable();
            createSessionTable();
            createProblemTable();
        } catch (SQLException ex) {
            throw new NavDAOException(NAME + "DAO: error connecting database with path:  " + this.dbFilePath + "\n" + ex.getMessage());
        }
    }

    private void createUserTable() throws SQLException {
        // nickName is the primary key of a WITHOUT ROWID table, so inserting an existing nickname
        // again fails with a constraint SQLException, which insertUser wraps.
        String sql = "CREATE TABLE IF NOT EXISTS user (" +
                "nickName\tTEXT," +
                "email        TEXT NOT NULL," +
                "password\tTEXT NOT NULL," +
                "avatar\tBLOB," +
                "birthdate    TEXT NOT NULL," +
                "PRIMARY KEY(nickName)" +
                ") WITHOUT ROWID;";
        Connection connection = SqliteConnection.connectSqlite(this.dbFilePath);
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.executeUpdate();
        connection.close();
    }

    private void createSessionTable() throws SQLException {
        // Sessions have no key of their own, so identical rows can repeat; timeStamp holds the US
        // short localized text written by insertUser and insertUserSession.
        String sql = "CREATE TABLE IF NOT EXISTS session (" +
                "userNickName\tTEXT," +
                "timeStamp TEXT," +
                "hits\t     INTEGER," +
                "faults    INTEGER," +
                "FOREIGN KEY(userNickName)" +
                "REFERENCES user (nickName )\t" +
                "  ON UPDATE CASCADE\t" +
                "  ON DELETE CASCADE" +
                ") ;";
        Connection connection = SqliteConnection.connectSqlite(this.dbFilePath);
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.executeUpdate();
        connection.close();
    }
    private void createProblemTable() throws SQLException {
        // No key column, so duplicate problems are allowed; the four answer and val pairs are the
        // columns getProblemsDB reads by name in its 1 to 4 loop.
        String sql = "CREATE TABLE IF NOT EXISTS problem (" +
                "text\tTEXT," +
                "answer1 TEXT," +
                "val1\t     BOOLEAN," +
                "answer2 TEXT," +
                "val2\t     BOOLEAN," +
                "answer3 TEXT," +
                "val3\t     BOOLEAN," +
                "answer4 TEXT," +
                "val4\t     BOOLEAN" +
                ");";
        Connection connection = SqliteConnection.connectSqlite(this.dbFilePath);
        PreparedStatement pstmt = connection.prepareStatement(sql);
        pstmt.executeUpdate();
        connection.close();
    }

    /*  Users loading and update -------------------------------------------------------------------*/
    protected HashMap<String, User> getUsersDB() throws NavDAOException {
        HashMap<String, User> users = new HashMap<>();
        String sql = "SELECT * FROM user";
        try {
            Connection  connection = SqliteConnection.connectSqlite(this.dbFilePath);
            PreparedStatement pstmt = connection.prepareStatement(sql);
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                User user = buildUserFromResultSet(resultSet);
                // Marks loaded users as already stored, the same flag insertUser sets after a
                // successful insert.
                user.setInsertedDB(Boolean.TRUE);
                users.put(user.getNickName(), user);
            }
            connection.close();
            return users;
        } catch (SQLException ex) {
            throw new NavDAOException(NAME + "DAO: getUsersDB error. No users retrieved from DB\n" + ex.getMessage());
        }
    }

    private User buildUserFromResultSet(ResultSet resultSet) throws NavDAOException, SQLException {
        InputStream inputStream = resultSet.getBinaryStream("avatar");
        Image avatar = new Image(inputStream);
        if (avatar.isError()) { // stored without an avatar: an empty blob
            avatar = null;
        }
        // Expects the yyyy-MM-dd text that insertUser and updateUser write; any other text throws
        // the unchecked DateTimeParseException, which is not wrapped in NavDAOException.
        LocalDate birthdate = LocalDate.parse(resultSet.getString("birthdate"), DateTimeFormatter.ISO_LOCAL_DATE);
        User member = new User(resultSet.getString("nickName"), resultSet.getString("email")
                , resultSet.getString("password"), avatar, birthdate);
        // Runs one more query on a separate connection per user while the outer getUsersDB result
        // set is still open, so loading N users costs N+1 queries.
        internalLoadSessions(member);
        return member;
    }

    private void internalLoadSessions(User u) throws NavDAOException {
        String sql = "SELECT timestamp,hits,faults FROM session WHERE userNickName=?";
        try {
            Connection  connection = SqliteConnection.connectSqlite(this.dbFilePath);
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, u.getNickName());
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                // Must use the same US SHORT localized pattern as the insert methods; that pattern
                // has minute precision only, so a session started at 15:07:42 comes back as
                // 15:07:00.
                LocalDateTime ts = LocalDateTime.parse(resultSet.getString("timestamp"), DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).localizedBy(Locale.US));
                // The insert methods bind hits and faults as strings; SQLite's INTEGER affinity
                // stores numeric text such as "3" as the integer 3, and getInt reads it back.
                int h = resultSet.getInt("hits");
                int f = resultSet.getInt("faults");
                u.addSession(h, f, ts);
            }
            connection.close();
        } catch (SQLException ex) {
            throw new NavDAOException(NAME + "DAO: getUsersDB error. No users retrieved from DB\n" + ex.getMessage());
        }
    }

    /**
     * update user  (by nickname) in database. User has been modified on memory and
     * database must be updated
     *
     * @param u
     * @throws NavDAOException
     */
    protected void updateUser(User u) throws NavDAOException {

        // Connecting outside the try-with-resources lets a failure here carry its own message and
        // skip the update statement.
        Connection connection = null;
        try {
            connection = SqliteConnection.connectSqlite(this.dbFilePath);
        } catch (SQLException e) {
            throw new NavDAOException("Navegacion. DAO: error connecting database with path:  " + this.dbFilePath + "\nCheck if the file exists." + e.getMessage());
        }
        // Rows are matched by nickName, which is never changed here; if no row matches,
        // executeUpdate changes nothing and the method returns without error.
        String sql = "UPDATE user SET email=?,password=?,avatar=?,birthdate=? WHERE nickName=?";
        try (Connection c = connection) {
            PreparedStatement ps = connection.prepareStatement(sql);
            ps.setString(1, u.getEmail());
            ps.setString(2, u.getPassword());
            // A user without avatar is stored as an empty byte array, which buildUserFromResultSet
            // later turns back into a null avatar.
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            if (u.getAvatar() != null) {
                // Converts the JavaFX image to an AWT BufferedImage and encodes it as PNG; an
                // encoding failure surfaces as the IOException caught below.
                ImageIO.write(SwingFXUtils.fromFXImage(u.getAvatar(), null), "png", byteOutput);
            }
            ps.setBytes(3, byteOutput.toByteArray());
            ps.setString(4, u.getBirthdate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            ps.setString(5, u.getNickName());
            ps.executeUpdate();
        } catch (IOException ex) {
            throw new NavDAOException("Navegacion. DAO: insert user " + u.getNickName() + " error \n" + ex.getMessage());
        } catch (SQLException e) {
            throw new NavDAOException(NAME + "DAO: getUsersDB error. No users retrieved from DB\n" + e.getMessage());
        }
    }


    /**
     * insert user into database
     * @param user
     * @throws NavDAOException
     */
    protected  boolean insertUser(User user) throws NavDAOException {

        Connection connection = null;
        try {
            connection = SqliteConnection.connectSqlite(this.dbFilePath);
        } catch (SQLException e) {
            throw new NavDAOException("Navegacion. DAO: error connecting database with path:  " + this.dbFilePath + "\nCheck if the file exists." + e.getMessage());
        }
        // The column list puts password before email, unlike the table, and the indexes bound
        // below follow this list.
        String sql = "INSERT INTO user(nickName, password, email, birthDate, avatar) VALUES(?,?,?,?,?)";
        try (Connection c = connection) {
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, user.getNickName());
            pstmt.setString(2, user.getPassword());
            pstmt.setString(3, user.getEmail());
            pstmt.setString(4, user.getBirthdate().format(DateTimeFormatter.ISO_LOCAL_DATE));
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
            if (user.getAvatar() != null) {
                ImageIO.write(SwingFXUtils.fromFXImage(user.getAvatar(), null), "png", byteOutput);
            }
            pstmt.setBytes(5, byteOutput.toByteArray());
            int rowCount = pstmt.executeUpdate();
            // Only a stored row marks the in-memory user as inserted; a duplicate nickname never
            // reaches this point because executeUpdate throws.
            if (rowCount > 0 ) {
                user.setInsertedDB(Boolean.TRUE);
            }
            // insert all sessions
            if (user.getSessions().size() > 0) {
                // Sessions the new user already holds are written on the same connection, one
                // statement per session, in the text format internalLoadSessions parses.
                String sql2 = "INSERT INTO session(userNickName, timeStamp, hits, faults) VALUES(?,?,?,?)";
                for (Session session : user.getSessions()) {
                    PreparedStatement pstmt2 = connection.prepareStatement(sql2);
                    pstmt2.setString(1, user.getNickName());
                    pstmt2.setString(2, session.getTimeStamp().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).localizedBy(Locale.US)));
                    pstmt2.setString(3, String.valueOf(session.getHits()));
                    pstmt2.setString(4, String.valueOf(session.getFaults()));
                    pstmt2.executeUpdate();
                }
            }
            connection.close();
            // True when the user row was written; a count of 0 makes registerUser return null.
            return (rowCount > 0);
        } catch (IOException ex) {
            throw new NavDAOException("Navegacion. DAO: insert user " + user.getNickName() + " error \n" + ex.getMessage());
        } catch (SQLException ex) {
            throw new NavDAOException("Navegacion. DAO: insert user " + user.getNickName() + " error\n " + ex.getMessage());
        }
    }

    /**
     * Add a session to database
     *
     * @param sesion
     * @param user
     * @throws NavDAOException
     */
    protected boolean insertUserSession(Session sesion, User user) throws NavDAOException {
        // Appends one session row under the user's nickname without touching the user row or the
        // user's in-memory session list.
        Connection connection = null;
        try {
            connection = SqliteConnection.connectSqlite(this.dbFilePath);
        } catch (SQLException e) {
            throw new NavDAOException("Navegacion. DAO: error connecting database with path:  " + this.dbFilePath + "\nCheck if the file exists." + e.getMessage());
        }
        String sql = "INSERT INTO session(userNickName, timeStamp, hits, faults) VALUES(?,?,?,?)";
        try (Connection c = connection) {
            PreparedStatement pstmt = connection.prepareStatement(sql);
            pstmt.setString(1, user.getNickName());
            // Same timestamp format that internalLoadSessions parses, so seconds are dropped on
            // the way in.
            pstmt.setString(2, sesion.getTimeStamp().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).localizedBy(Locale.US)));
            pstmt.setString(3, String.valueOf(sesion.getHits()));
            pstmt.setString(4, String.valueOf(sesion.getFaults()));
            int rowCount = pstmt.executeUpdate();

            connection.close();
            return (rowCount > 0);
        } catch (SQLException ex) {
            throw new NavDAOException("Navegacion. DAO: insert session of user " + user.getNickName() + " error\n " + ex.getMessage());
        }
    }

    public ArrayList<Problem> getProblemsDB () throws NavDAOException {
        Connection connection = null;
        try {
            connection = SqliteConnection.connectSqlite(this.dbFilePath);
        } catch (SQLException e) {
            throw new NavDAOException("Navegacion. DAO: error connecting database with path:  " + this.dbFilePath + "\nCheck if the file exists." + e.getMessage());
        }
        ArrayList<Problem> list = new ArrayList<>();
        String sql = "SELECT * FROM problem";
        // The resource block closes the connection whether the query succeeds or throws.
        try (Connection c = connection) {
            PreparedStatement stmt  = connection.prepareStatement(sql);

            ResultSet rs    = stmt.executeQuery();

            // loop through the result set
            while (rs.next()) {
                String text = rs.getString("text");
                ArrayList<Answer> ans = new ArrayList<>();
                // i runs 1 to 4, building the column names answer1/val1 through answer4/val4, so
                // answer i lands at list index i-1.
                for (int i=1;i<5;i++) {
                     // Boolean.valueOf(String) is true only for "true" in any letter case: "TRUE"
                     // gives true, but "1", null or any other text gives false.
                     ans.add(new Answer(rs.getString("answer" + i), Boolean.valueOf(rs.getString("val" + i))));
                }
                Problem p=new Problem(text,ans);
                list.add(p);
            }

        } catch (SQLException e) {
            throw new NavDAOException(NAME + "DAO: getUsersDB error. No users retrieved from DB\n" + e.getMessage());
        }
        // Returns an empty list when the problem table has no rows.
        return  list;
    }


}
