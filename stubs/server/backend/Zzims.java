/*
 * Part of the backend replacement (stubs/server): the wish list (zzim) of talents and help requests.
 */
package backend;

final class Zzims {

    private final Backend backend;

    Zzims(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }
}
