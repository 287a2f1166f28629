/*
 * Part of the backend replacement (stubs/server): guardian angels: requests between members, meetings and shared locations.
 */
package backend;

import com.google.gson.JsonObject;

final class Angels {

    private final Backend backend;

    Angels(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }

    /** The Angel tab's badge flags for the member. */
    JsonObject flags(Members.Member m) {
        return Api.obj("hasAngelOn", false, "hasInvite", false);
    }
}
