/*
 * Plain holder for one chat line: avatar URL, display name and message text, all public and
 * mutable.
 */
package tv.ixtavik.publisher;

public class ChatMessage {
    public String avatar;
    public String name;
    public String msg;

    public ChatMessage(String avatar, String name, String msg) {
        this.avatar = avatar;
        this.name = name;
        this.msg = msg;
    }
}
