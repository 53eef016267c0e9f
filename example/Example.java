/*
 * Registers the command-line nickname if it is new, logs in with the given password, records one
 * session with the given hits and faults, then prints the user's sessions and every problem with
 * its answers, marking the valid ones.
 */
import java.io.FileInputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;

import javafx.scene.image.Image;

import model.Answer;
import model.Navigation;
import model.Problem;
import model.Session;
import model.User;

/* Usage: Example nickname password email yyyy-mm-dd [avatar-image-file] hits faults */
public class Example {
    public static void main(String[] args) throws Exception {
        int n = args.length;
        Navigation nav = Navigation.getInstance();
        if (!nav.exitsNickName(args[0])) {
            // Seven arguments mean the optional avatar file sits at index 4; with six, null is
            // passed as the avatar.
            Image avatar = n > 6 ? new Image(new FileInputStream(args[4])) : null;
            nav.registerUser(args[0], args[2], args[1], avatar, LocalDate.parse(args[3]));
            System.out.println("Registered " + args[0]);
        }
        User user = nav.authenticate(args[0], args[1]);
        if (user == null) {
            System.out.println("Login failed for " + args[0]);
            return;
        }
        // Hits and faults are read from the end, so their place does not depend on the avatar: six
        // arguments give indices 4 and 5, seven give 5 and 6.
        user.addSession(Integer.parseInt(args[n - 2]), Integer.parseInt(args[n - 1]), LocalDateTime.now());
        System.out.println("Logged in as " + user.getNickName() + ", born " + user.getBirthdate());
        for (Session s : user.getSessions()) {
            System.out.println("Session " + s.getTimeStamp() + ": " + s.getHits() + " hits, " + s.getFaults() + " faults");
        }
        for (Problem p : nav.getProblems()) {
            System.out.println(p.getText());
            for (Answer a : p.getAnswers()) {
                System.out.println("  " + a.getText() + (a.getValidity() ? " (valid)" : ""));
            }
        }
    }
}
