/*
 * Holds one answer option's text and whether it is correct; getValidity unboxes the stored Boolean
 * to a primitive.
 */
package model;

public class Answer {
    private String text;
    private Boolean validity;

    public Answer(String text, Boolean validity) {
        this.text = text;
        this.validity = validity;
    }

    public Answer() {
    }

    public boolean getValidity() {
        return validity;
    }

    public String getText() {
        return text;
    }

}
