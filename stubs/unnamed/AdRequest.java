package unnamed;

/**
 * Stand-in for the ad service's ad request: there is no ad network here, so it carries nothing.
 */
public class AdRequest {
}
