/*
 * Holds a titled link that the bot attaches to an answer. Both fields are fixed by the constructor
 * and cannot change afterwards.
 */
package net.garrimex.data.model.rpa.msg.bot;

/**
 * A link the bot offers under its answer.
 */
public class ExternalUrl {

    private final String title;
    private final String link;

    public ExternalUrl(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
