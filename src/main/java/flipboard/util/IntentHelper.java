package flipboard.util;

/**
 * Builds the intents that open the app's screens.
 */
public class IntentHelper {
}
