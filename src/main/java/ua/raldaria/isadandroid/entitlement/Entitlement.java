package ua.raldaria.isadandroid.entitlement;

/**
 * One entitlement as the entitlement server reports it: the product it covers and how the
 * account holds it (type "receipt", "subscription", "integrator", ...).
 */
public class Entitlement {
	/**
	 * Each field is null when the server leaves it out.
	 */
	public String productId = null;
	public String type = null;
	public String subscriberId = null;
	public String subscriberType = null;
}
