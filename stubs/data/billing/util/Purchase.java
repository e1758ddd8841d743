// Stand-in for Google Play billing's Purchase (not served): no purchase is ever made.
package data.billing.util;

public class Purchase {
}
