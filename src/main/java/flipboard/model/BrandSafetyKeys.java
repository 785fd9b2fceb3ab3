package flipboard.model;

/**
 * Brand safety keys that come with a placed ad.
 */
public class BrandSafetyKeys {
}
