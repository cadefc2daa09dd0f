// Part of the REST stand-in (see ApiServer): supervise items (/supervise).
package apiserver;

class SuperviseApi {
    static void register(final ApiServer s) {
    }
}
