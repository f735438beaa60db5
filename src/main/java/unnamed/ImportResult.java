/*
 * Both codes are negative, so they can never be mistaken for a count of zero or more.
 */
package unnamed;

/** Result codes of ProfileImporter that are not a count of imported profiles (0 means imported). */
public final class ImportResult {
    public static final int parseError = -2;
    public static final int emptyError = -3;
}
