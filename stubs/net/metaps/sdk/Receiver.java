// Stand-in for the Metaps offer-wall SDK: what the app is told about finished offers.
package net.metaps.sdk;

public interface Receiver {

	boolean retrieve(int currencyAmount, Offer offer);

	boolean finalizeOnError(Offer offer);
}
