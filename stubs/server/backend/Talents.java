/*
 * Part of the backend replacement (stubs/server): talents (help requests' offers too), their prices, images, comments and the purchase records.
 */
package backend;

import com.google.gson.JsonArray;

final class Talents {

    private final Backend backend;

    Talents(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }

    /** The talents on sale nearest the caller first (the home feed). */
    JsonArray nearby(Api.Call c) {
        return new JsonArray();
    }
}
