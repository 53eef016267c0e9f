package model;

/* Specific Exceptions related with the navigation DAO*/
@SuppressWarnings("serial")
public class NavDAOException extends Exception {
    /**
     * Checked exception, so every DAO failure must be handled or declared by the caller.
     */
    public NavDAOException(String message) {
        super(message);
    }
}
