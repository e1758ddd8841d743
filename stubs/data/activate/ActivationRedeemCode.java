// Stand-in for the redeem-code activation client: every code is refused as incorrect.
package data.activate;

public class ActivationRedeemCode {

	public void migrate() {
	}

	/** Refuses the code: no product is activated (0), and getValid() answers INCORRECT. */
	public int activate(String serial, int prodId) {
		return 0;
	}

	public ActivationManager.STATUS getValid() {
		return ActivationManager.STATUS.INCORRECT;
	}
}
