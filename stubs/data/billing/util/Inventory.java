// Stand-in for Google Play billing's Inventory (not served): always empty, nothing is owned.
package data.billing.util;

public class Inventory {
}
