/*
 * Part of the backend replacement (stubs/server): help requests and the applications (offers) made to them.
 */
package backend;

final class Helps {

    private final Backend backend;

    Helps(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }
}
