/*
 * Part of the backend replacement (stubs/server): what a member changes about their own account
 * (picture, nickname, password, payout account, company papers, withdrawal) and what others see
 * of them (profile, talents and help requests, reviews).
 */
package backend;

final class Profiles {

    private final Backend backend;

    Profiles(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }
}
