/*
 * Holds a session's user identity, service ticket, counters and timestamps as package-private
 * fields with no behaviour.
 */
package pl.elnefen.migration;

@SuppressWarnings("FieldCanBeLocal")
public class SessionResponse {
    long modified, created;
    String username, userEmail, id, serviceTicket;
    int counter, userId;
}
