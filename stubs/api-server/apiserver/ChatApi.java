// Part of the REST stand-in (see ApiServer): contacts, friends and groups.
package apiserver;

class ChatApi {
    static void register(final ApiServer s) {
    }
}
