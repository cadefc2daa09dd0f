// Part of the REST stand-in (see ApiServer): registration, password reset and joining a project.
package apiserver;

class RegisterApi {
    static void register(final ApiServer s) {
    }
}
