// Part of the REST stand-in (see ApiServer): my page, profile, signature and settings.
package apiserver;

class MyApi {
    static void register(final ApiServer s) {
    }
}
