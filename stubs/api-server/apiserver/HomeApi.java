// Part of the REST stand-in (see ApiServer): the home dashboard, project menu and push id.
package apiserver;

class HomeApi {
    static void register(final ApiServer s) {
    }
}
