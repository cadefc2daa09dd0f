// Part of the REST stand-in (see ApiServer): request items (请示事项).
package apiserver;

class InstructionApi {
    static void register(final ApiServer s) {
    }
}
