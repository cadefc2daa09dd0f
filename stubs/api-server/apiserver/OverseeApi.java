// Part of the REST stand-in (see ApiServer): supervision and instructions (督办 / 批示).
package apiserver;

class OverseeApi {
    static void register(final ApiServer s) {
    }
}
