/*
 * Holds a quiz question's text and its answer options, either four given one by one or a list
 * adopted as is, as the DAO does. getAnswers hands out a read-only view, and toString numbers the
 * options from 1.
 */
package model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Problem {
    private String text;
    private ArrayList<Answer> answers;

    public Problem(String text, Answer a1, Answer a2, Answer a3, Answer a4) {
        this.text = text;
        this.answers = new ArrayList<>();
        answers.add(a1);
        answers.add(a2);
        answers.add(a3);
        answers.add(a4);
    }

    public Problem(String text, ArrayList<Answer> ans) {
        this.text = text;
        this.answers = ans;
    }

    public List<Answer> getAnswers() {
        return Collections.unmodifiableList(this.answers);
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        String respuestas="";
        int i=1;
        for (Answer ans: this.answers) {
            // Builds lines such as "1- text" in list order, each ending with a newline.
            respuestas = respuestas.concat( i+ "- " +ans.getText()+"\n");
            i++;
        }
        return "Problem{" +
                this.text +
                "\nanswers =" + respuestas +
                '}';
    }
}
