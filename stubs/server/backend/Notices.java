/*
 * Part of the backend replacement (stubs/server): notices, the member's notification inbox and the customer-centre inbox.
 */
package backend;

import com.google.gson.JsonArray;

final class Notices {

    private final Backend backend;

    Notices(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }

    /** Ids of the member's notifications newer than lastId (the home bell). */
    JsonArray newIds(Members.Member m, String lastId) {
        return new JsonArray();
    }
}
