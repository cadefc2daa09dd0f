// Part of the REST stand-in (see ApiServer): statistics.
package apiserver;

class StatisticsApi {
    static void register(final ApiServer s) {
    }
}
