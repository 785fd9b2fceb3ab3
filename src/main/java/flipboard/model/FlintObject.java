package flipboard.model;

import java.util.List;

/**
 * The ad server's answer to an ad request.
 */
public class FlintObject {
    public List<Ad> ads;
}
