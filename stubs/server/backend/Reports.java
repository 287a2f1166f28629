/*
 * Part of the backend replacement (stubs/server): reports against members, reviews of purchases.
 */
package backend;

final class Reports {

    private final Backend backend;

    Reports(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }
}
