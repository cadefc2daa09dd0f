// Part of the REST stand-in (see ApiServer): files and PDF marks.
package apiserver;

class FileApi {
    static void register(final ApiServer s) {
    }
}
