// Part of the REST stand-in (see ApiServer): key projects and pending items.
package apiserver;

class KeyProjectApi {
    static void register(final ApiServer s) {
    }
}
