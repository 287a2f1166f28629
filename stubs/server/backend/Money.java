/*
 * Part of the backend replacement (stubs/server): hero money and point ledgers, refund requests, the payment pages (billing stand-in).
 */
package backend;

final class Money {

    private final Backend backend;

    Money(Backend backend) {
        this.backend = backend;
    }

    void routes(Api api) {
    }
}
