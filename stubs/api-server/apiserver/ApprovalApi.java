// Part of the REST stand-in (see ApiServer): key-project approval applications.
package apiserver;

class ApprovalApi {
    static void register(final ApiServer s) {
    }
}
