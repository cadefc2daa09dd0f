// Part of the REST stand-in (see ApiServer): requests (ui/request).
package apiserver;

class RequestApi {
    static void register(final ApiServer s) {
    }
}
