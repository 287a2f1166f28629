/*
 * Part of the backend replacement (stubs/server): chat rooms and messages, and the trade cards that move a purchase on.
 */
package backend;

final class Chats {

    private final Backend backend;

    Chats(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }

    /** How many messages to the member are still unread. */
    int unread(Members.Member m) {
        return 0;
    }
}
